/*
 * Reads the "mobile_data" system setting for debugging and returns the results as one text line.
 * Settings.Secure is always tried, while Settings.Global is tried only on API 17 (JELLY_BEAN_MR1)
 * and later. Each read has its own catch, so a failure in one still leaves the other in the
 * result.
 */
package com.garnovan.taxi.android.lib.os_tools_impl;

import android.os.Build;
import android.provider.Settings;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.OmgApplication;
import com.garnovan.taxi.android.lib.os_tools.IOSTools;

public class OSToolsImpl implements IOSTools {
    public OSToolsImpl() {
    }

    public String getVersion() {
        return "42";
    }

    public String isMobileNetworkDebugInfo1() {

        String resp = "";
        {
            try {
                resp += "Settings.Secure";

                // 99 is returned when the key is absent, and res is true only for exactly 1; a
                // full result looks like "Settings.Secure - nn: 1, res: true, Settings.Global -
                // nn: 0, res: false".
                int nn = Settings.Secure.getInt(OmgApplication.getApplication().getContentResolver(), "mobile_data", 99);
                resp += " - nn: " + nn;
                resp += ", res: " + (nn == 1);
            }
            catch (Throwable th) {
                // A read that fails leaves its label in resp with no value after it.
                L.warn("    ** x in isMobileNetworkDebugInfo1", th);
            }
        }

        // Settings.Global first appeared in API 17; older systems get a fixed marker in the text
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                resp += ", Settings.Global";

                int nn = Settings.Global.getInt(OmgApplication.getApplication().getContentResolver(), "mobile_data", 99);
                resp += " - nn: " + nn;
                resp += ", res: " + (nn == 1);
            }
            catch (Throwable th) {
                L.warn("    ** x in isMobileNetworkDebugInfo1", th);
            }
        }
        else {
            resp += ", Settings.Global - N/A (old os)";
        }

        return resp;
    }
}
