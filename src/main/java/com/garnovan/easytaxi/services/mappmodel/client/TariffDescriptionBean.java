/*
 * Describes a tariff: whether its price is fixed or calculated, which server-side price steps it
 * supports, and the allowed ranges and recommended values for an extra fee and a price
 * multiplication factor. Enum values are stored as their name strings, so the bean itself holds
 * only strings, a list of strings and primitives. DEFAULT_TARIFF_DESCRIPTION supplies a
 * calculated-price tariff named "default" with no support list.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

import java.util.ArrayList;
import java.util.List;

/** 
 * Tariff description model.
 *
 */
public class TariffDescriptionBean {
	/**
	 * Arguments in order: calculated type, null support list, name "default", extra fee minimum,
	 * maximum and recommended all 0, and all three multiplication factors 1. This one shared
	 * instance is mutable, so a setter or addTariffServerSupport call on it changes it for every
	 * user.
	 */
	public static final TariffDescriptionBean DEFAULT_TARIFF_DESCRIPTION = new TariffDescriptionBean(
			TariffType.CALCUALTED_PRICE, 
			null,
			"default",
			0,
			0,
			0,
			1,
			1,
			1);
	/**
	 * Each constant's name string equals the constant's own name, so getName returns the same text
	 * as name().
	 */
	public enum TariffServerSupport{ 
		PRETRIP_PRICE_ESTIMATION("PRETRIP_PRICE_ESTIMATION"),
		PRETRIP_PRICE_CALCULATION("PRETRIP_PRICE_CALCULATION"),
		DURING_TRIP_ESTIMATION("DURING_TRIP_ESTIMATION"),
		DURING_TRIP_CALCULATION("DURING_TRIP_CALCULATION"),
		END_TRIP_CALCULATION("END_TRIP_CALCULATION");	
		private String name;
		TariffServerSupport(String name){
			this.name=name;
		}
		public String getName() {
			return name;
		}
	}
	
	public enum TariffType{ 
		FIXED_PRICE("FIXED_PRICE"),
		CALCUALTED_PRICE("CALCUALTED_PRICE");		
		private String name;
		TariffType(String name){
			this.name=name;
		}
		public String getName() {
			return name;
		}
	}
	
	private String tariffType;
	private List<String> tariffServerSupport;
	private String tariffName;
	/**
	 * Min, max and recommended values are stored independently; nothing here checks that the
	 * recommended value lies between min and max.
	 */
	private int minExtraFee;
	private int maxExtraFee;
	private int recomendedExtraFee;
	private float minPriceMultiplicationFactor;
	private float maxPriceMultiplicationFactor;
	private float recomendedPriceMultiplicationFactor;
	
	public TariffDescriptionBean(){		
	}
	
	
	/**
	 * tariffType is converted with getName, so a null tariffType throws NullPointerException; the
	 * support list is kept as passed, not copied.
	 */
	public TariffDescriptionBean(TariffType tariffType, List<String> tariffServerSupport, String tariffName, int minExtraFee, int maxExtraFee,
			int recomendedExtraFee, float minPriceMultiplicationFactor, float maxPriceMultiplicationFactor, float recomendedPriceMultiplicationFactor) {
		super();
		this.tariffName = tariffName;
		this.tariffType = tariffType.getName();
		this.tariffServerSupport = tariffServerSupport;
		this.minExtraFee = minExtraFee;
		this.maxExtraFee = maxExtraFee;
		this.recomendedExtraFee = recomendedExtraFee;
		this.minPriceMultiplicationFactor = minPriceMultiplicationFactor;
		this.maxPriceMultiplicationFactor = maxPriceMultiplicationFactor;
		this.recomendedPriceMultiplicationFactor = recomendedPriceMultiplicationFactor;
	}

	/**
	 * Creates the list on first use when it is null, as for the default tariff, then appends the
	 * constant's name, allowing duplicates; a list that came from the constructor or setter is
	 * changed in place for its owner.
	 */
	public void addTariffServerSupport(TariffServerSupport tariffServerSupport){
		if(this.tariffServerSupport==null){
			this.tariffServerSupport=new ArrayList<String>();
		}		
		this.tariffServerSupport.add(tariffServerSupport.getName());
	}
	public int getMaxExtraFee() {
		return maxExtraFee;
	}
	public float getMaxPriceMultiplicationFactor() {
		return maxPriceMultiplicationFactor;
	}
	public int getMinExtraFee() {
		return minExtraFee;
	}
	public float getMinPriceMultiplicationFactor() {
		return minPriceMultiplicationFactor;
	}
	public int getRecomendedExtraFee() {
		return recomendedExtraFee;
	}
	public float getRecomendedPriceMultiplicationFactor() {
		return recomendedPriceMultiplicationFactor;
	}
	public String getTariffName() {
		return tariffName;
	}
	public List<String> getTariffServerSupport() {
		return tariffServerSupport;
	}
	public void setMaxExtraFee(int maxExtraFee) {
		this.maxExtraFee = maxExtraFee;
	}
	public void setMaxPriceMultiplicationFactor(float maxPriceMultiplicationFactor) {
		this.maxPriceMultiplicationFactor = maxPriceMultiplicationFactor;
	}
	public void setMinExtraFee(int minExtraFee) {
		this.minExtraFee = minExtraFee;
	}
	public void setMinPriceMultiplicationFactor(float minPriceMultiplicationFactor) {
		this.minPriceMultiplicationFactor = minPriceMultiplicationFactor;
	}
	public void setRecomendedExtraFee(int recomendedExtraFee) {
		this.recomendedExtraFee = recomendedExtraFee;
	}
	public void setRecomendedPriceMultiplicationFactor(float recomendedPriceMultiplicationFactor) {
		this.recomendedPriceMultiplicationFactor = recomendedPriceMultiplicationFactor;
	}
	public void setTariffName(String tariffName) {
		this.tariffName = tariffName;
	}
	public void setTariffServerSupport(List<String> tariffServerSupport) {
		this.tariffServerSupport = tariffServerSupport;
	}
	@Override
	public String toString() {
		return "TariffDescriptionBean [tariffType=" + tariffType + ", tariffServerSupport=" + tariffServerSupport + ", tariffName=" + tariffName
				+ ", minExtraFee=" + minExtraFee + ", maxExtraFee=" + maxExtraFee + ", recomendedExtraFee=" + recomendedExtraFee
				+ ", minPriceMultiplicationFactor=" + minPriceMultiplicationFactor + ", maxPriceMultiplicationFactor=" + maxPriceMultiplicationFactor
				+ ", recomendedPriceMultiplicationFactor=" + recomendedPriceMultiplicationFactor + "]";
	}

}
