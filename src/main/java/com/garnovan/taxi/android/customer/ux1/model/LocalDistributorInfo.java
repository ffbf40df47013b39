/*
 * Flattens global operator records into one distributor entry per promo code. Each entry copies
 * the operator's id, country, currency and language. createDummyDistributorInfo instead builds a
 * placeholder with operator id -1.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import java.util.ArrayList;

public class LocalDistributorInfo {
    public final String distributorPromoCode;
    public final int operator_id;
    public final String country_code;
    public final String country_name;
    public final String currency_code;
    public final String language_code;

    public static LocalDistributorInfo createDummyDistributorInfo(String distributorPromoCode) {
        return new LocalDistributorInfo(distributorPromoCode);
    }

    /**
     * The chained assignments leave every text field holding the promo code itself.
     */
    private LocalDistributorInfo(String distributorPromoCode) {
        this.distributorPromoCode = distributorPromoCode;
        this.operator_id = -1;
        this.country_code = this.distributorPromoCode;
        this.country_name = this.country_code;
        this.currency_code = this.country_name;
        this.language_code = this.currency_code;
    }

    private LocalDistributorInfo(ServerConfig._GlobalOperatorInfo ginfo, String distributorPromoCode) {
        this.distributorPromoCode = distributorPromoCode;
        this.operator_id = ginfo.id;
        this.country_code = ginfo.country_code;
        this.country_name = ginfo.country_name;
        this.currency_code = ginfo.currency_code;
        this.language_code = ginfo.language_code;
    }

    /**
     * An operator with three promo codes yields three entries that share its data, and an operator
     * with an empty code array adds none. Entries are ordered by operator, then by code.
     */
    public static ArrayList<LocalDistributorInfo> extract(ServerConfig._GlobalOperatorInfo[] gInfos) {
        ArrayList<LocalDistributorInfo> ld = new ArrayList<>();
        for (int i = 0; i < gInfos.length; i++) {
            for (int x = 0; x < gInfos[i].distributor_promo_codes.length; x++) {
                ld.add(new LocalDistributorInfo(gInfos[i], gInfos[i].distributor_promo_codes[x]));
            }
        }
        return ld;
    }
}
