/*
 * Holds the resolver module's version code, 11, and builds a display string joining "def", that
 * code, the app version, the fixed 124 and the publisher code with " / ".
 */
package com.garnovan.taxi.android.lib.resolver_v2.impl;

import com.garnovan.core.lib.utils.DevConstants;

class ImplConstants {

    public static int env_version_code_IAddressLocResolveProvider = 11;
    
    public static int getExModuleVersionCode() {
        return env_version_code_IAddressLocResolveProvider;
    }
    
    public static String getExModuleVisualVersionInfo() {
        return "def"
            + " / " + 
              env_version_code_IAddressLocResolveProvider
            + " / " + 
              DevConstants.env_app_version
              + " / " + 124
            + " / " + 
              DevConstants.env_app_publisher_code
            ;
    }

}
