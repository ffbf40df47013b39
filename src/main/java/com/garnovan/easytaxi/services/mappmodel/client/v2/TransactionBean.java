/*
 * Carries one transaction record: its date, description, amount, issuer links, type and external
 * references. It is built either through the twelve-argument constructor or field by field with
 * setters. The constructor also derives stamp_create_at_gmt from the date, which is the only
 * computed value in the bean. TransactionReportBean holds a list of these.
 */
package com.garnovan.easytaxi.services.mappmodel.client.v2;

import java.util.Date;

public class TransactionBean
{
    private String          id;
    private Date            date;
    private String          description;
    private Long            amount;

    /**
     * curency and currency are separate fields, each with its own getter and setter, so setting
     * one leaves the other unchanged.
     */
    private String          curency;

    /**
     * Boxed Boolean, so it can be null as well as true or false, and callers that unbox it must
     * handle null.
     */
    private Boolean         reverse;

    private String          issuerUrl;

    private String          issuerLogoUrl;

    private String          advertisingInfo;

    /**
     * transactionType takes one of the TransactionType constants, while transactionTypeExt is a
     * free-form string stored beside it; nothing ties the two together.
     */
    private TransactionType transactionType;
    private String          transactionTypeExt;
    /**
     * Neither external field is a constructor parameter, so both stay null unless
     * setExternalReference or setExternalInsitution is called.
     */
    private String          externalReference;
    private String          externalInsitution;
    private String          currency;

    /**
     * Milliseconds since the epoch, as Date.getTime returns them; for example, a Date one and a
     * half seconds after the epoch gives 1500.
     */
    private Long            stamp_create_at_gmt;

    public TransactionBean()
    {

    }

    /**
     * The arguments are positional and several share the String type, so swapping curency and
     * currency, or issuerUrl and issuerLogoUrl, compiles without complaint.
     */
    public TransactionBean(String id, Date date, String description, Long amount, String curency, Boolean reverse, String issuerUrl,
            String issuerLogoUrl, String advertisingInfo, TransactionType transactionType, String transactionTypeExt, String currency)
    {
        super();
        this.id = id;
        this.date = date;
        this.description = description;
        this.amount = amount;
        this.curency = curency;
        this.reverse = reverse;
        this.issuerUrl = issuerUrl;
        this.issuerLogoUrl = issuerLogoUrl;
        this.advertisingInfo = advertisingInfo;
        this.transactionType = transactionType;
        this.transactionTypeExt = transactionTypeExt;

        this.currency = currency;
        // A null date gives a null stamp instead of a NullPointerException; a non-null date is
        // read once, here.
        this.stamp_create_at_gmt = date != null ? date.getTime() : null;
    }

    public String getAdvertisingInfo()
    {
        return advertisingInfo;
    }

    public Long getAmount()
    {
        return amount;
    }

    public String getCurency()
    {
        return curency;
    }

    public String getCurrency()
    {
        return currency;
    }

    public Date getDate()
    {
        return date;
    }

    public String getDescription()
    {
        return description;
    }

    public String getExternalInsitution()
    {
        return externalInsitution;
    }

    public String getExternalReference()
    {
        return externalReference;
    }

    public String getId()
    {
        return id;
    }

    public String getIssuerLogoUrl()
    {
        return issuerLogoUrl;
    }

    public String getIssuerUrl()
    {
        return issuerUrl;
    }

    public Boolean getReverse()
    {
        return reverse;
    }

    public Long getStamp_create_at_gmt()
    {
        return stamp_create_at_gmt;
    }

    public TransactionType getTransactionType()
    {
        return transactionType;
    }

    public String getTransactionTypeExt()
    {
        return transactionTypeExt;
    }

    public void setAdvertisingInfo(String advertisingInfo)
    {
        this.advertisingInfo = advertisingInfo;
    }

    public void setAmount(Long amount)
    {
        this.amount = amount;
    }

    public void setCurency(String curency)
    {
        this.curency = curency;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    /**
     * Only the date changes here, and stamp_create_at_gmt keeps its old value, so the two may
     * disagree unless setStamp_create_at_gmt is also called.
     */
    public void setDate(Date date)
    {
        this.date = date;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setExternalInsitution(String externalInsitution)
    {
        this.externalInsitution = externalInsitution;
    }

    public void setExternalReference(String externalReference)
    {
        this.externalReference = externalReference;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setIssuerLogoUrl(String issuerLogoUrl)
    {
        this.issuerLogoUrl = issuerLogoUrl;
    }

    public void setIssuerUrl(String issuerUrl)
    {
        this.issuerUrl = issuerUrl;
    }

    public void setReverse(Boolean reverse)
    {
        this.reverse = reverse;
    }

    public void setStamp_create_at_gmt(Long stamp_create_at_gmt)
    {
        this.stamp_create_at_gmt = stamp_create_at_gmt;
    }

    public void setTransactionType(TransactionType transactionType)
    {
        this.transactionType = transactionType;
    }

    public void setTransactionTypeExt(String transactionTypeExt)
    {
        this.transactionTypeExt = transactionTypeExt;
    }

    /**
     * The output leaves out stamp_create_at_gmt, transactionTypeExt, externalReference and
     * externalInsitution, so those fields never appear in the printed text.
     */
    public String toString()
    {
        return "TransactionBean [id=" + id + ", date=" + date + ", description=" + description + ", amount=" + amount + ", curency="
                + curency + ", reverse=" + reverse + ", issuerUrl=" + issuerUrl + ", issuerLogoUrl=" + issuerLogoUrl + ", advertisingInfo="
                + advertisingInfo + ", transactionType=" + transactionType + ", currency=" + currency + "]";
    }
}
