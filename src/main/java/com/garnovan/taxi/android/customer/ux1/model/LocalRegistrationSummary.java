/*
 * Wraps a server ResponseBean and answers questions about its reason string; every check compares
 * getResponseReason with a fixed constant placed on the left, so a null response or null reason
 * yields false. An optional nested summary holds the result of a separate distributor
 * registration-state check.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.easytaxi.services.mappmodel.ResponseBean;

public class LocalRegistrationSummary {

	public final ResponseBean response;
	
    /**
     * Is NULL when created with the single-argument constructor.
     */
    public final LocalRegistrationSummary checkDistributorRegistrationStateSummary;
	
	public LocalRegistrationSummary(ResponseBean response) {
        this(response, null);
    }
    
    public LocalRegistrationSummary(ResponseBean response, LocalRegistrationSummary checkDistributorRegistrationStateSummary) {
        super();
        this.response = response;
        this.checkDistributorRegistrationStateSummary = checkDistributorRegistrationStateSummary;
    }
    
    /**
     * Gives the same result as is_OK.
     */
    public boolean isResponseOk() {
        return "OK".equals(getResponseReason());
    }
    
    /**
     * True when the reason is INVALID_USERNAME, CANNOT_OBTAIN_EMAIL or EMAIL_BUSY.
     */
    public boolean isResponseForEmailWhichCannotBeUsed() {
    	String auxResponseReason = getResponseReason();
    	return "INVALID_USERNAME".equals(auxResponseReason) || "CANNOT_OBTAIN_EMAIL".equals(auxResponseReason) || "EMAIL_BUSY".equals(auxResponseReason);
    }
    
    public boolean is_OK() {
        return "OK".equals(getResponseReason());
    }
    
    public boolean is_ALREADY_REGISTERED() {
        return "ALREADY_REGISTERED".equals(getResponseReason());
    }
    
    public boolean is_INVALID_PROMO_CODE() {
        return "INVALID_PROMO_CODE".equals(getResponseReason());
    }
    
    public boolean is_INVALID_USERNAME() {
        return "INVALID_USERNAME".equals(getResponseReason());
    }
    
    public boolean is_THROW_AWAY_EMAILS_NOT_ALLOWED() {
        return "THROW_AWAY_EMAILS_NOT_ALLOWED".equals(getResponseReason());
    }
    
    /**
     * Looks only at the nested summary; false when it is null, as after the single-argument
     * constructor.
     */
    public boolean is_checkDistributorRegistrationStateSummary_INVALID_PROMO_CODE() {
    	return (checkDistributorRegistrationStateSummary != null) && ("INVALID_PROMO_CODE".equals(checkDistributorRegistrationStateSummary.getResponseReason()));
    }
    
    /**
     * Null when no response was given; otherwise whatever getReasonEx returns.
     */
    public String getResponseReason() {
        return response != null ? response.getReasonEx() : null;
    }
}
