package com.garnovan.easytaxi.services.mappmodel;

/**
 * Tariff of an area service (AreaServiceMBean.tariff). No field of it is read by the app.
 */
public class TariffOrderBean {
}
