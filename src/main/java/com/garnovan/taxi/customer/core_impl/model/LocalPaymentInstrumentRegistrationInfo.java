/*
 * Wraps the bean for a payment-instrument registration and requires a non-null key and URL when it
 * is built. The getters then pass those values through.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.easytaxi.services.mappmodel.client.PINRegistrationBean;

public class LocalPaymentInstrumentRegistrationInfo {
    
    public final PINRegistrationBean data;
    
    public LocalPaymentInstrumentRegistrationInfo(PINRegistrationBean piRegistrationBean) {
        this.data = piRegistrationBean;
        validate();
    }
    
    /**
     * A null bean fails with NullPointerException on the first check, not with these messages.
     */
    private void validate() {
        if (data.getKey() == null) {
            throw new RuntimeException("(data.getKey() == null)");
        }
        if (data.getUrl() == null) {
            throw new RuntimeException("(data.getUrl() == null)");
        }
    }
    
    public String getKey() {
        return data.getKey();
    }
    
    public String getUrl() {
        return data.getUrl();
    }
    
    
}
