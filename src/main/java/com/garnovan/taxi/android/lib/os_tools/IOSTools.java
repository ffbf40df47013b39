package com.garnovan.taxi.android.lib.os_tools;

/**
 * OS details for debug info; the implementation is loaded by name in OSToolsHelper.
 */
public interface IOSTools {

    String getVersion();

    String isMobileNetworkDebugInfo1();
}
