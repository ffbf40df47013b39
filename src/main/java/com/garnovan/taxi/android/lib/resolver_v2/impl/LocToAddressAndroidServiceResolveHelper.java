/*
 * Resolves coordinates to addresses with the platform Geocoder, in the app language or a fixed
 * override, and passes the raw list to CommonResolveUtil.fillInAddress under source code 101. The
 * Geocoder is kept between calls and rebuilt only when the chosen language changes.
 */
package com.garnovan.taxi.android.lib.resolver_v2.impl;

import android.location.Address;
import android.location.Geocoder;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;

import java.util.List;
import java.util.Locale;

public class LocToAddressAndroidServiceResolveHelper extends AbstractResolveHelper {

    private Geocoder geocoder;
    /**
     * The language the cached geocoder was built with.
     */
    private String getcoderSearchLang;

    LocToAddressAndroidServiceResolveHelper() {
        this.errorChannel = "[geo_ltoa_and]"; 
    }
    
    @Override
    protected void resolveImpl(LocAddressBeanImpl lab) throws Exception {
        String searchLanguage = DevConstants.env_app_lang;

        if (DevConstants.env_def_fixed_geosearch_lang != null) {
            searchLanguage = DevConstants.env_def_fixed_geosearch_lang;
        }
        
        // Recreating only on first use or on a language change avoids building a Geocoder per
        // request while still following a language switch.
        if (this.geocoder == null || (! searchLanguage.equals(this.getcoderSearchLang)) ) {
            Locale curLocale = new Locale(searchLanguage);
            this.getcoderSearchLang = searchLanguage;
            this.geocoder = new Geocoder(lab.lar.context, curLocale);
        }

        if (DevConstants.debugGeoResultsDetails) {
            L.log("[geocode] resolveLocToAddress - enter ["+searchLanguage+" / "+lab.getLatitude()+" / " + lab.getLongitude() + "]");
        }

        // Asks for at most the bean's result limit (30 unless changed); Geocoder.getFromLocation
        // blocks during the lookup and can throw IOException, which leaves this method.
        List<Address> addresses = this.geocoder.getFromLocation(lab.getLatitude(), lab.getLongitude(), lab.getRestrictionMaxResults());
        if (DevConstants.debugGeoResultsDetails && addresses != null) {
            L.log(errorChannel + " addresses.length: " + addresses.size());
            for (int i = 0; i < addresses.size(); i++) {
                L.log(errorChannel + " addresses["+i+"] => " + addresses.get(i));
            }
        }
        
        // Null and empty answers are only logged; both still go on to fillInAddress.
        if (addresses == null) {
            L.warn(" [zz_ltoa_android] (addresses == null) for ["+lab.getLatitude()+" / " + lab.getLongitude() + " / " + lab.getRestrictionMaxResults() +"]");
        } else if (addresses.size() == 0) {
            L.warn(" [zz_ltoa_android] (addresses.size() == 0) for ["+lab.getLatitude()+" / " + lab.getLongitude() + " / " + lab.getRestrictionMaxResults() +"]");
        }
        
        
        
        CommonResolveUtil.fillInAddress(lab, addresses, false, 101);
    }

}
