package com.garnovan.taxi.android.lib.resolver_v2.impl;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Resolves an address to a location with the Google geocoding web API,
 * either directly (proxyMode 0) or through a proxy (any other proxyMode).
 */

class AddressToLocWebGoogleMapsAPIResolveHelperProxy extends AbstractResolveHelper {

    private int proxyMode;

    /**
     * proxyMode 0 means direct, any other value means proxy. It also picks the error channel tag
     * that is used in logs and request names.
     */
    AddressToLocWebGoogleMapsAPIResolveHelperProxy(int proxyMode) {
        this.proxyMode = proxyMode;

        if (this.proxyMode == 0) {
            errorChannel = "[geo_atol_web_d]";
        } else {
            errorChannel = "[geo_atol_web_p]";
        }

    }

    @Override
    protected void resolveImpl(LocAddressBeanImpl lab) throws Exception {
        String lang = DevConstants.env_app_lang;
        if (DevConstants.env_def_fixed_geosearch_lang != null) {
            lang = DevConstants.env_def_fixed_geosearch_lang;
        }

        String addressStr = lab.getLocationName();

        // Debug fault injection: depending on UC.randomInt(3), the call throws a quota-style or a
        // connection-style IOException before any request is made.
        if (DevConstants.inject_OVER_QUERY_LIMIT) {
            if (UC.randomInt(3) == 0) {
                throw new IOException("OVER_QUERY_LIMIT - dummy");
            } else if (UC.randomInt(3) == 0) {
                throw new IOException("Cannot connect - dummy");
            }
        }

        String url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(addressStr, "UTF-8") + "&language=" + lang;
        // url with the key masked, for logs and error messages
        String urlForLog = url;
        int sourceCode;

        // fill in content value:
        String content;
        // Only direct requests carry the key. sourceCode records the path: 80301 is direct without
        // key, 80302 is direct with key, 80309 is proxy.
        if (proxyMode == 0) {
            // mode without proxy
            sourceCode = 80301;
            if (DevConstants.googleGeocodingKey != null) {
                sourceCode = 80302;
                urlForLog = url + "&key=***";
                url = url + "&key=" + DevConstants.googleGeocodingKey;
            }
            content = CommonResolveUtil.loadContentAsString("loadContentAsString_" + errorChannel, lab.lar.communicator, url);
        } else {
            // mode with proxy
            sourceCode = 80309;
            content = CommonResolveUtil.loadContentAsString("loadContentAsString_" + errorChannel, lab.lar.communicator, url, true);
        }
        
        if (DevConstants.debugGeoResultsDetails) {
            L.log(errorChannel + " url: " + urlForLog);
            L.log(errorChannel + " content: \r\n" + content);
        }
        
        // tryAgain is false here, so a quota error is labelled OVER__NO_KEY_QUERY_LIMIT. urlForLog
        // is passed so the key never ends up in exception text.
        JSONObject jsonObject = new JSONObject(content);
        // get status; fails if it is missing
        jsonObject.getString("status");

        // fill in address and location info:
        CommonResolveUtil.fillInAddress(false, lab, jsonObject, true, urlForLog, sourceCode);
    }
}
