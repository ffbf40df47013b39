/*
 * Describes a country at the top of a nested tree: its city list, telecom carriers, two currency
 * name fields, mcc, local language code and decimalPlace. Cities lead on to taxi companies and
 * their phones, so one CountryBean can carry every nested bean for a country. The bean only stores
 * and returns values and derives nothing from them.
 */
package com.garnovan.easytaxi.services.mappmodel.taxidir;

import java.util.List;

/**
 * <p>
 * DTO describing the Country element
 */
public class CountryBean
{
    private String           nameL;
    private String           countryNameDefault;
    private List<CityBean>   cities;

    private List<TelecomBean> telcos;
    private String           currencyNameL;
    private String           currencyNameD;
    /**
     * Held as a String, so its text, including any leading zeros, is kept exactly as given.
     */
    private String           mcc;
    private String           localLanguageISOCode;
    /**
     * A primitive int that starts at 2, so a bean built with the no-arg constructor, or filled
     * only through setters that skip it, reports 2. The full constructor overwrites it with the
     * passed value, including 0.
     */
    private int              decimalPlace           = 2;

    public CountryBean()
    {
    }

    /**
     * Nine positional arguments, six of them Strings, so mixing up currencyNameL and
     * currencyNameD, or mcc and localLanguageISOCode, compiles silently.
     */
    public CountryBean(String nameL, String countryNameDefault, List<CityBean> cities, List<TelecomBean> telcos, String currencyNameL,
            String currencyNameD, String mcc, String localLanguageISOCode, int decimalPlace)
    {
        super();
        this.nameL = nameL;
        this.countryNameDefault = countryNameDefault;
        this.cities = cities;
        this.telcos = telcos;
        this.currencyNameL = currencyNameL;
        this.currencyNameD = currencyNameD;
        this.mcc = mcc;
        this.localLanguageISOCode = localLanguageISOCode;
        this.decimalPlace = decimalPlace;
    }

    public List<CityBean> getCities()
    {
        return cities;
    }

    public String getCountryNameDefault()
    {
        return countryNameDefault;
    }

    public String getCurrencyNameD()
    {
        return currencyNameD;
    }

    public String getCurrencyNameL()
    {
        return currencyNameL;
    }

    public int getDecimalPlace()
    {
        return decimalPlace;
    }

    /**
     * @return the localLanguageISOCode
     */
    public String getLocalLanguageISOCode()
    {
        return localLanguageISOCode;
    }

    public String getMcc()
    {
        return mcc;
    }

    public String getNameL()
    {
        return nameL;
    }

    public List<TelecomBean> getTelcos()
    {
        return telcos;
    }

    public void setCities(List<CityBean> cities)
    {
        this.cities = cities;
    }

    public void setCountryNameDefault(String countryNameDefault)
    {
        this.countryNameDefault = countryNameDefault;
    }

    public void setCurrencyNameD(String currencyNameD)
    {
        this.currencyNameD = currencyNameD;
    }

    public void setCurrencyNameL(String currencyNameL)
    {
        this.currencyNameL = currencyNameL;
    }

    public void setDecimalPlace(int decimalPlace)
    {
        this.decimalPlace = decimalPlace;
    }

    /**
     * @param localLanguageISOCode the localLanguageISOCode to set
     */
    public void setLocalLanguageISOCode(String localLanguageISOCode)
    {
        this.localLanguageISOCode = localLanguageISOCode;
    }

    public void setMcc(String mcc)
    {
        this.mcc = mcc;
    }

    public void setNameL(String nameL)
    {
        this.nameL = nameL;
    }

    public void setTelcos(List<TelecomBean> telcos)
    {
        this.telcos = telcos;
    }

    /**
     * mcc is printed with the upper-case label MCC, and the nested cities and telcos lists expand
     * fully through their own toString methods.
     */
    public String toString()
    {
        return "CountryBean [nameL=" + nameL + ", countryNameDefault=" + countryNameDefault + ", cities=" + cities + ", telcos=" + telcos
                + ", currencyNameL=" + currencyNameL + ", currencyNameD=" + currencyNameD + ", MCC=" + mcc + ", localLanguageISOCode="
                + localLanguageISOCode + ", decimalPlace=" + decimalPlace + "]";
    }
}
