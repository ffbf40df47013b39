/*
 * Describes one measured quantity in a tariff: a name, a unit, the source that supplies the
 * amount, a price per unit and lower and upper amount bounds. The constructors that take no bounds
 * or null bounds use 0.0 and Double.MAX_VALUE, which leaves the upper end effectively open. Every
 * field can be replaced later through setters, and the class is Serializable with a fixed version
 * id.
 */
package com.garnovan.easytaxi.services.mappmodel;

import com.garnovan.easytaxi.services.mappmodel.TariffMeasurableRequisites.AmountProviderSrc;
import com.garnovan.easytaxi.services.mappmodel.TariffMeasurableRequisites.Unit;

import java.io.Serializable;

/**
 * Controller tariff plan single measurable requisites
 *
 */
public final class TariffMeasurableBean implements Serializable {
    /**
     * Fixed serialization version, so serialized forms read back only while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private Unit unit;
    private AmountProviderSrc amountProvider;
    private long pricePerUnit;
    private double minAmount;
    private double maxAmount;
	
    /**
     * Leaves both bounds at the primitive default 0.0, unlike the other constructors, which set
     * the maximum to Double.MAX_VALUE.
     */
    public TariffMeasurableBean() {
    }

    public TariffMeasurableBean(String name, Unit unit,
			AmountProviderSrc amountProvider, long pricePerUnit) {
    	// Delegates with the widest range, 0.0 up to Double.MAX_VALUE.
    	this(name, unit, amountProvider, pricePerUnit, 0.0, Double.MAX_VALUE);
	}

	public TariffMeasurableBean(String name, Unit unit,
			AmountProviderSrc amountProvider, long pricePerUnit,
			Double minAmount, Double maxAmount) {
		super();
		this.name = name;
		this.unit = unit;
		this.amountProvider = amountProvider;
		this.pricePerUnit = pricePerUnit;
		// The bounds arrive as boxed Double but are stored as primitives, so null is replaced with
		// a default instead of being unboxed, which would throw NullPointerException.
		this.minAmount = minAmount == null ? 0.0 : minAmount.doubleValue();
		this.maxAmount = maxAmount == null ? Double.MAX_VALUE : maxAmount.doubleValue();
	}

	public AmountProviderSrc getAmountProvider() {
		return amountProvider;
	}

	public double getMaxAmount() {
		return maxAmount;
	}

	public double getMinAmount() {
		return minAmount;
	}

	public String getName() {
		return name;
	}

	public long getPricePerUnit() {
		return pricePerUnit;
	}

	public Unit getUnit() {
		return unit;
	}

	public void setAmountProvider(AmountProviderSrc amountProvider) {
		this.amountProvider = amountProvider;
	}

	public void setMaxAmount(double maxAmount) {
		this.maxAmount = maxAmount;
	}

	public void setMinAmount(double minAmount) {
		this.minAmount = minAmount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPricePerUnit(long pricePerUnit) {
		this.pricePerUnit = pricePerUnit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	@Override
	public String toString() {
		return "MeasurableBean [name=" + name + ", unit=" + unit
				+ ", amountProvider=" + amountProvider + ", pricePerUnit="
				+ pricePerUnit + ", minAmount=" + minAmount + ", maxAmount="
				+ maxAmount + "]";
	}
}
