/*
 * Loads the IOSTools implementation by class name through reflection and falls back to
 * DummyOSTools if loading or construction throws. Each call stores the chosen instance in a static
 * field of NetworkMonitorHelper as well as returning it.
 */
package com.garnovan.taxi.android.lib.os_tools;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.utils.NetworkMonitorHelper;

public class OSToolsHelper {

    public static IOSTools getIOSTools() {
        return NetworkMonitorHelper.hack_static_osTools = getIOSToolsImpl();
    }

    private static IOSTools getIOSToolsImpl() {

        try {
            Class clz = Class.forName("com.garnovan.taxi.android.lib.os_tools_impl.OSToolsImpl");
            // Needs a public no-argument constructor; any failure, including a missing class,
            // lands in the catch below.
            return (IOSTools) clz.newInstance();
        }
        catch (Throwable th) {
            L.warn("     ** x in getIOSTools", th);
            return new DummyOSTools();
        }
    }


    /**
     * Both methods return "N/A", so callers get a usable object when no real implementation loads.
     */
    public static class DummyOSTools implements IOSTools {

        public String getVersion() {
            return "N/A";
        }

        public String isMobileNetworkDebugInfo1() {
            return "N/A";
        }
    }
}
