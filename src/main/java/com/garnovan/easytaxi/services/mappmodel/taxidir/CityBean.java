/*
 * Describes a city with two name fields, a LocationBean center and the TaxiCompanyBean list that
 * belongs to it. CountryBean holds a list of these, which forms a country, city and company tree.
 * Values are stored as given, with no checking or copying.
 */
package com.garnovan.easytaxi.services.mappmodel.taxidir;

import com.garnovan.easytaxi.services.mappmodel.LocationBean;

import java.util.List;

/**
 * <p>
 * DTO describing the City element
 */
public class CityBean
{
    private String               nameL;
    private String               nameD;
    private LocationBean         center;
    /**
     * Stored by reference, so a caller that edits the list after passing it in also changes this
     * city's companies.
     */
    private List<TaxiCompanyBean> taxiCompanies;

    public CityBean()
    {
    }

    public CityBean(String nameL, String nameD, LocationBean center, List<TaxiCompanyBean> taxiCompanies)
    {
        super();
        this.nameL = nameL;
        this.nameD = nameD;
        this.center = center;
        this.taxiCompanies = taxiCompanies;
    }

    public LocationBean getCenter()
    {
        return center;
    }

    public String getNameD()
    {
        return nameD;
    }

    public String getNameL()
    {
        return nameL;
    }

    public List<TaxiCompanyBean> getTaxiCompanies()
    {
        return taxiCompanies;
    }

    public void setCenter(LocationBean center)
    {
        this.center = center;
    }

    public void setNameD(String nameD)
    {
        this.nameD = nameD;
    }

    public void setNameL(String nameL)
    {
        this.nameL = nameL;
    }

    public void setTaxiCompanies(List<TaxiCompanyBean> taxiCompanies)
    {
        this.taxiCompanies = taxiCompanies;
    }

    /**
     * Printing a city also prints each company and its phones through their toString methods, so
     * the output grows with the lists.
     */
    public String toString()
    {
        return "CityBean [nameL=" + nameL + ", nameD=" + nameD + ", center=" + center + ", taxiCompanies=" + taxiCompanies + "]";
    }
}
