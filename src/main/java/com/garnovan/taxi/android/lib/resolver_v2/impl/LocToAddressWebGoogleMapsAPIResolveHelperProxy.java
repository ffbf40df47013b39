/*
 * Reverse-geocodes a bean's latitude and longitude through the Google Maps geocoding JSON
 * endpoint, either as a direct load or through the proxy variant of the loader, and passes the
 * parsed response to CommonResolveUtil.fillInAddress. In direct mode an installed key that is not
 * older than 180000 ms switches the request to https and appends the key. A keyed request sets a
 * flag, so resolveLab can count its outcome in StatsHelper once the base resolve finishes. The key
 * fields are volatile, so an install or reset from another thread is seen by the resolving thread.
 */
package com.garnovan.taxi.android.lib.resolver_v2.impl;

import android.os.SystemClock;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;

import org.json.JSONObject;
import com.garnovan.core.lib.LocAddressBean;

class LocToAddressWebGoogleMapsAPIResolveHelperProxy extends AbstractResolveHelper
{

    /**
     * 0 selects the direct load, which is the only mode that can add the key; any other value uses
     * the proxy load and never sends a key.
     */
    private int proxyMode = 0;
    private volatile String googleGeocodingKey;
    /**
     * Measured with elapsedRealtime, so changes to the wall clock cannot lengthen or shorten the
     * key's lifetime.
     */
    private volatile long googleGeocodingKeyInstallRealtime;

    void installGoogleGeocodingKey(String key) {
        googleGeocodingKey = key;
        googleGeocodingKeyInstallRealtime = SystemClock.elapsedRealtime();
    }
    
    void resetGoogleGeocodingKey() {
        googleGeocodingKey = null;
        googleGeocodingKeyInstallRealtime = 0L;
    }
    
    String getGoogleGeocodingKey() {
        return googleGeocodingKey;
    }
    
    /**
     * Clears the key once more than 180000 ms (three minutes) have passed since install; for
     * example, installed at 1000000 and checked at 1180001 gives a span of 180001, so the key is
     * reset.
     */
    void verifyGoogleGeocodingKeyExpired() {
        if( googleGeocodingKey != null && "".length() == 0 ) {
            long keySpanInRealtime = SystemClock.elapsedRealtime() - googleGeocodingKeyInstallRealtime;
            if( keySpanInRealtime > 180000 ) {
                L.warn("[geo_ltoa_workaround] reset key [***] after "+(SystemClock.elapsedRealtime() - googleGeocodingKeyInstallRealtime)+" millis");
                if( "".length() == 0 ) {
                    googleGeocodingKey = null;
                    googleGeocodingKeyInstallRealtime = 0L;
                }
            }
        }
    }

    LocToAddressWebGoogleMapsAPIResolveHelperProxy(int proxyMode) {
        this.proxyMode = proxyMode;
        // The channel tag is both the log prefix and part of the tag passed to the loader.
        errorChannel = (proxyMode == 0 ? "[geo_ltoa_web_d]" : "[geo_ltoa_web_p]");
    }

    @Override
    protected void resolveImpl(LocAddressBeanImpl impl) throws Exception
    {
        // Runs first, so an expired key is cleared before keyAvailable is checked below.
        verifyGoogleGeocodingKeyExpired();
        String content = null;
        String reportUrl = null;
        String googleGeoLang = DevConstants.env_app_lang;
        // A fixed geosearch language, when set, overrides the app language.
        if( DevConstants.env_def_fixed_geosearch_lang != null )
            googleGeoLang = DevConstants.env_def_fixed_geosearch_lang;
        // For example, latitude 55.75, longitude 37.61 and language "en" give
        // "...json?latlng=55.75,37.61&language=en".
        String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + impl.getLatitude() + "," + impl.getLongitude() + "&language=" + googleGeoLang;
        int v2_status = 90301;
        if( proxyMode == 0 )
        {
            boolean keyAvailable = (googleGeocodingKey != null && "".length() == 0);
            if( keyAvailable ) {
                v2_status = 90302;
                url = url.replace("http://", "https://");
                url += "&key=" + googleGeocodingKey;
                // Sets the flag that makes resolveLab record this request's outcome afterwards.
                logStatsForKeyRequestStart(impl);
            }
            content = CommonResolveUtil.loadContentAsString("loadContentAsString_" + errorChannel + "_"+impl.lar.useProxyIfNeeded, impl.lar.communicator, url);
            if( DevConstants.debugGeoResultsDetails ) {
                L.log(errorChannel + " url: " + url);
                L.log(errorChannel + " content: \r\n" + content);
            }
            reportUrl = url;
            // new JSONObject throws if the content is not valid JSON, and getString throws if
            // "status" is absent; either exception leaves resolveImpl.
            JSONObject obj = new JSONObject(content);
            String status = obj.getString("status");
            // keyAvailable tells fillInAddress whether the response came from a keyed request.
            CommonResolveUtil.fillInAddress(keyAvailable, impl, obj, false, reportUrl, v2_status);
        } else
        {
            v2_status = 90309;
            // The extra true argument selects the proxy variant of the load.
            content = CommonResolveUtil.loadContentAsString("loadContentAsString_" + errorChannel + "_"+impl.lar.useProxyIfNeeded, impl.lar.communicator, url, true);
            if( DevConstants.debugGeoResultsDetails ) {
                L.log(errorChannel + " url: " + url);
                L.log(errorChannel + " content: \r\n" + content);
            }
            JSONObject obj = new JSONObject(content);
            String status = obj.getString("status");
            CommonResolveUtil.fillInAddress(false, impl, obj, false, url, v2_status);
        }
    }

    /**
     * Runs the base resolve and, if a keyed request was started, records its outcome in the stats.
     *
     * @param impl bean
     */
    @Override
    public void resolveLab(LocAddressBeanImpl impl) {
        // Cleared before each run so an earlier keyed request is not counted again for this one.
        temp_hack_wasResolveStartLogged = false;
        super.resolveLab(impl);
        if( temp_hack_wasResolveStartLogged )
            logStatsForKeyRequestEnd(impl);
    }

    private volatile boolean temp_hack_wasResolveStartLogged;

    private void logStatsForKeyRequestStart(LocAddressBeanImpl impl) {
        temp_hack_wasResolveStartLogged = true;
        StatsHelper.incRequestsWithKeyTotal();
    }

    /**
     * DONE counts as OK and OVER_QUERY_LIMIT as out of quota; every other final status counts as
     * another error.
     */
    private void logStatsForKeyRequestEnd(LocAddressBeanImpl impl) {
        if( impl.getResolveStatus() == LocAddressBean.RESOLVE_STATUS_DONE )
            StatsHelper.incRequestsWithKeyOK();
        else if( impl.getResolveStatus() == LocAddressBean.RESOLVE_STATUS_ERROR_OVER_QUERY_LIMIT )
            StatsHelper.incRequestsWithKeyOutOfQuotaError();
        else
            StatsHelper.incRequestsWithKeyOtherError();
    }

}
