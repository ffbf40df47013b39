/*
 * Holds the pricing parameters of one service tariff and turns them into a final price. The
 * parameters are a name, an optional fixed price, an extra fee and a multiplication factor, plus
 * route, TTL, ID and context values. from(PriceBean) builds an instance by copying a PriceBean's
 * fields. The static calcPrice then combines either the tariff's fixed price or a base price from
 * the caller with the factor and the fee. When a tariff is passed, exactly one of those two prices
 * must be non-null; with no tariff, the base price is returned unchanged.
 */
package com.garnovan.easytaxi.services.mappmodel;

public class ServiceTariffParametersBean {
    /**
     * Shared mutable instance with fixed price 0, extra fee 0 and factor 1.0. Any setter called on
     * it changes it for every holder of the reference. calcPrice with it and a null base price
     * gives round(0 * 1.0) + 0 = 0.
     */
    public static final ServiceTariffParametersBean DEFAULT_SERVICE_TARIF_PARAMETERS = new ServiceTariffParametersBean(
            "default", 0L, 0, 1.0f);

    /**
     * Calculates price using tarif parameters or uses purely base price as
     * default value
     * 
     * @throws Exception
     *             if neither or both of fixed price and base price are given
     */
    public static Integer calcPrice(ServiceTariffParametersBean tarif,
            Integer basePrice) throws Exception {
        // Without a tariff, no fee or factor applies, so the base price is the whole result and
        // only a null base price fails.
        if (tarif == null) {
            if (basePrice == null) {
                throw new Exception("Both tarif and base price are not supplied");
            }
            return basePrice;
        } else {
            // These two checks ensure that exactly one price source reaches the arithmetic below.
            // They also ensure basePrice is unboxed there only when fixedPrice is null, which is
            // exactly when it is non-null.
            if (tarif.fixedPrice != null && basePrice != null) {
                throw new Exception(
                        "Both fixed price and base price are suplied");
            } else if (tarif.fixedPrice == null && basePrice == null) {
                throw new Exception("Both fixed price and base price are null");
            }
        }

        Integer extraFee0 = tarif.extraFee;
        // A missing fee counts as 0 and a missing factor as 1.0, so a tariff holding only a price
        // leaves that price unchanged.
        int extraFee = extraFee0 == null ? 0 : extraFee0.intValue();

        Float priceMultiplicationFactor0 = tarif.priceMultiplicationFactor;
        float priceMultiplicationFactor = priceMultiplicationFactor0 == null ? 1.0f
                : priceMultiplicationFactor0.floatValue();

        Long fixedPrice0 = tarif.fixedPrice;
        // The fixed price takes precedence and falls back to the base price. Either one is widened
        // to float before it is multiplied.
        float fixedPrice = fixedPrice0 == null ? basePrice.floatValue()
                : fixedPrice0;

        // Math.round on a float gives an int, and the fee is added after rounding. For example,
        // fixed price 1000, factor 1.5 and fee 50 give round(1500.0) + 50 = 1550.
        return Math.round(fixedPrice * priceMultiplicationFactor)
                + extraFee;
    }

    /**
     * Copies the PriceBean field by field: its price becomes the fixed price, its tariff ID also
     * becomes the name as text, and its customer coefficient becomes the factor. calcPrice on the
     * result therefore needs a null base price whenever the PriceBean's price is set. A null
     * priceBean throws NullPointerException on the first getter call.
     */
    public static ServiceTariffParametersBean from(PriceBean priceBean) {
        ServiceTariffParametersBean serviceTariffParametersBean = new ServiceTariffParametersBean();
        serviceTariffParametersBean.setFixedPrice(priceBean.getPrice());
        serviceTariffParametersBean.setTariffID(priceBean.getTariffID());
        serviceTariffParametersBean.setServiceTariffName(""
                + priceBean.getTariffID());
        serviceTariffParametersBean.setEncodedPolyline(priceBean
                .getEncodedPolyline());
        serviceTariffParametersBean.setTtl(priceBean.getTtl());
        serviceTariffParametersBean
                .setMeasurableContext(priceBean.getMeasurableContext());
        serviceTariffParametersBean
                .setFareAlteringContext(priceBean.getFareAlteringContext());
        serviceTariffParametersBean.setExtraFee(priceBean.getExtraFee());
        serviceTariffParametersBean
                .setPriceMultiplicationFactor(priceBean
                        .getCustomerFareAlteringCoef());

        return serviceTariffParametersBean;
    }

    private String serviceTariffName;

    private Long fixedPrice;
    private Integer extraFee;
    private Float priceMultiplicationFactor;
    private String encodedPolyline;
    private Long ttl;
    private Long tariffID;
    private String measurableContext;
    private String fareAlteringContext;

    public ServiceTariffParametersBean() {
        super();
    }

    /**
     * Sets only the four pricing fields; polyline, TTL, tariff ID and both contexts stay null.
     */
    public ServiceTariffParametersBean(String serviceTariffName,
            Long fixedPrice, Integer extraFee, Float priceMultiplicationFactor) {
        super();
        this.serviceTariffName = serviceTariffName;
        this.fixedPrice = fixedPrice;
        this.extraFee = extraFee;
        this.priceMultiplicationFactor = priceMultiplicationFactor;
    }

    public String getEncodedPolyline() {
        return encodedPolyline;
    }

    public Integer getExtraFee() {
        return extraFee;
    }

    public String getFareAlteringContext() {
        return fareAlteringContext;
    }

    public Long getFixedPrice() {
        return fixedPrice;
    }

    public String getMeasurableContext() {
        return measurableContext;
    }

    public Float getPriceMultiplicationFactor() {
        return priceMultiplicationFactor;
    }

    public String getServiceTariffName() {
        return serviceTariffName;
    }

    public Long getTariffID() {
        return tariffID;
    }

    public Long getTtl() {
        return ttl;
    }

    public void setEncodedPolyline(String encodedPolyline) {
        this.encodedPolyline = encodedPolyline;
    }

    public void setExtraFee(Integer extraFee) {
        this.extraFee = extraFee;
    }

    public void setFareAlteringContext(String fareAlteringContext) {
        this.fareAlteringContext = fareAlteringContext;
    }

    public void setFixedPrice(Long fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public void setMeasurableContext(String measurableContext) {
        this.measurableContext = measurableContext;
    }

    public void setPriceMultiplicationFactor(Float priceMultiplicationFactor) {
        this.priceMultiplicationFactor = priceMultiplicationFactor;
    }

    public void setServiceTariffName(String serviceTariffName) {
        this.serviceTariffName = serviceTariffName;
    }

    public void setTariffID(Long tariffID) {
        this.tariffID = tariffID;
    }

    public void setTtl(Long ttl) {
        this.ttl = ttl;
    }

    @Override
    public String toString() {
        // Prints five fields only; TTL, tariff ID and the two context strings are left out.
        return "ServiceTariffParametersBean [serviceTariffName="
                + serviceTariffName + ", fixedPrice=" + fixedPrice
                + ", extraFee=" + extraFee + ", priceMultiplicationFactor="
                + priceMultiplicationFactor + ", encodedPolyline="
                + encodedPolyline + "]";
    }
}
