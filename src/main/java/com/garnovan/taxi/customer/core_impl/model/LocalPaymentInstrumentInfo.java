/*
 * Turns a server payment-instrument bean into final fields, failing early if the bean, its id or
 * its type is missing. Optional values get defaults. Ordering, equality and hashing all use the id
 * only, so two instances with the same id count as one instrument in sets and sorting, even if
 * their other fields differ.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.easytaxi.services.mappmodel.client.PINInfoBean;

public class LocalPaymentInstrumentInfo implements Comparable<LocalPaymentInstrumentInfo> {

    public static final int TYPE_UKNOWN = 999;
    public static final int TYPE_EPAYBG_CARD = 1;
    public static final int TYPE_EPAYBG_MICRO_ACCOUNT = 2;
    
    private PINInfoBean data;
    public final String id;
    public final int type;
    public final String name;
    public final long expiresGMTStamp;
    public final boolean isDefault;
    public final String issuer;
    public final boolean isIssuedByMasterCard;
    
    public LocalPaymentInstrumentInfo(PINInfoBean piInfo) {
        this.data = piInfo;
        // Runs before any field is read, so a missing id or type throws a RuntimeException with a
        // clear message instead of failing when the Integer type is unboxed.
        validate();
        this.id = data.getId();
        this.type = data.getType();
        // Defaults: a null name becomes "N/A", a null expiry becomes 0, and a null default flag
        // becomes false.
        this.name = data.getName() != null ? (data.getName()) : ("N/A");
        this.expiresGMTStamp = data.getExpires() != null ? (data.getExpires()) : (0);
        this.isDefault = data.getIsDefault() != null && data.getIsDefault();
        this.issuer = data.getIssuer();
        // Case-sensitive exact match; a null issuer gives false.
        this.isIssuedByMasterCard = "MASTERCARD".equals(issuer);
    }
    
    private void validate() {
        if (data == null) {
            throw new RuntimeException("(data == null)");
        }
        if (data.getId() == null) {
            throw new RuntimeException("(data.getId() == null)");
        }
        if (data.getType() == null) {
            throw new RuntimeException("(data.getType() == null)");
        }
    }
    
    @Override
    public int compareTo(LocalPaymentInstrumentInfo other) {
        return this.id.compareTo(other.id);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof LocalPaymentInstrumentInfo == false) {
            return false;
        }
        LocalPaymentInstrumentInfo other = (LocalPaymentInstrumentInfo)o;
        return this.id.equals(other.id);
    }
    
    @Override
    public int hashCode() {
        return this.id.hashCode();
    }
    
    @Override
    public String toString() {
        return "[" + (isDefault ? "(def) " : "") + "type: " + type + ", issuer: " + issuer + ", name: " + name + ", id: " + id + "]";
    }
    
}
