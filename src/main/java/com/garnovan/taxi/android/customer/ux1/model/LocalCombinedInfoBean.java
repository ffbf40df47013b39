/*
 * Wraps the server's combined info bean and normalises its lists in place, so callers can iterate
 * them without null checks. Null POI, template and last-trip lists are replaced by empty lists
 * first, and a list holding a single null item is then also replaced by an empty one. The PIN
 * holder gets the same treatment, and every getter reads through to the modified bean.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.easytaxi.services.mappmodel.POIBean;
import com.garnovan.easytaxi.services.mappmodel.client.AppVersionBean;
import com.garnovan.easytaxi.services.mappmodel.client.CombinedInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderTemplateBean;
import com.garnovan.easytaxi.services.mappmodel.client.PINInfoListBean;
import com.garnovan.easytaxi.services.mappmodel.client.TripHistoryBean;
import com.garnovan.easytaxi.services.mappmodel.client.TripStatusBean;
import com.garnovan.taxi.customer.core_impl.model.LocalAccountBalanceInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalCombinedInfoBean {
    private CombinedInfoBean originalBean;


    public LocalCombinedInfoBean(CombinedInfoBean originalBean) {
        super();
        this.originalBean = originalBean;

        //for easy parse at caller side (providing empty lists instead null)

        {
            // This changes the wrapped bean itself, so other holders of the same CombinedInfoBean
            // also see the empty lists.
            if (null == this.originalBean.getPois()) {
                this.originalBean.setPois(new ArrayList<POIBean>());
            }
            if (null == this.originalBean.getTemplates()) {
                this.originalBean.setTemplates(new ArrayList<OrderTemplateBean>());
            }
            if (null == this.originalBean.getLastTrips()) {
                this.originalBean.setLastTrips(new ArrayList<TripHistoryBean>());
            }
        }

        {   //a list holding only a single 'null' item is treated as empty
            // This runs after the null checks above, so size() cannot meet a null list; example: a
            // server reply of [null] becomes [].
            if (1 == this.originalBean.getPois() .size() && null == this.originalBean.getPois() .get(0)) {
                this.originalBean.setPois(new ArrayList<POIBean>());
            }
            if (1 == this.originalBean.getTemplates().size() && null == this.originalBean.getTemplates().get(0)) {
                this.originalBean.setTemplates(new ArrayList<OrderTemplateBean>());
            }
            if (1 == this.originalBean.getLastTrips().size() && null == this.originalBean.getLastTrips().get(0)) {
                this.originalBean.setLastTrips(new ArrayList<TripHistoryBean>());
            }
        }


        {   //same for the PIN list
            // Null pins or a pin list of exactly one null item are both replaced by a fresh
            // PINInfoListBean.
            if (null == getPins()) {
                this.originalBean.setPins(new PINInfoListBean());
            }else if (1 == getPins().getPinList().size() && null == getPins().getPinList().get(0)) {
                this.originalBean.setPins(new PINInfoListBean());
            }
        }
    }


    public List<POIBean> getPois()
    {
        return originalBean.getPois();
    }


    public List<OrderTemplateBean> getTemplates()
    {
        return originalBean.getTemplates();
    }


    public PINInfoListBean getPins()
    {
        return originalBean.getPins();
    }


    public List<TripHistoryBean> getLastTrips()
    {
        return originalBean.getLastTrips();
    }

    public List<TripStatusBean> getLastTripsStatus()
    {
        return originalBean.getLastTripsStatus();
    }


    public LocalAccountBalanceInfo getBalance()
    {
        // Builds a new LocalAccountBalanceInfo on every call.
        return new LocalAccountBalanceInfo(originalBean.getBalance());
    }


    public AppVersionBean getVersion()
    {
        return originalBean.getVersion();
    }


    public String getSrvCfg2Content() {
        return originalBean.getSrvCfg2Content();
    }
}
