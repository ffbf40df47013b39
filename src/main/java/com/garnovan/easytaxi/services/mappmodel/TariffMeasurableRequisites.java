package com.garnovan.easytaxi.services.mappmodel;

/**
 * Types of the requisites of a measurable tariff item (TariffMeasurableBean). The app reads none
 * of their values.
 */
public class TariffMeasurableRequisites {

	public enum Unit {
	}

	public enum AmountProviderSrc {
	}
}
