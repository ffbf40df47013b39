/*
 * Wraps the server's app version data and compares the hard-coded build number with its minimum
 * supported and minimum recommended builds, reporting an upgrade need by throwing
 * AppServiceRequestFailed with a matching local error code.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.easytaxi.services.mappmodel.client.AppVersionBean;

public class LocalAppVersionBean {

    public final AppVersionBean data;

    public LocalAppVersionBean(AppVersionBean data){
        this.data = data;
    }


    public void verifyAgainstCurrentBuild(){
        final int CURRENT_BUILD_NUMBER = 124;

        // The required check runs first, so a build below both limits reports UPGRADE_REQUIRED:
        // minimum 130 and recommended 140 against build 124 throws the required error.
        if (CURRENT_BUILD_NUMBER < data.getMinSupportedAppBuild()){
            throw new AppServiceRequestFailed(
                    ServiceConstantsCore.LOCAL_SERVICE_ERROR__APP_UPGRADE_REQUIRED,
                    "UPGRADE_REQUIRED [app_build: " + CURRENT_BUILD_NUMBER + ", getMinSupportedAppBuild: " + data.getMinSupportedAppBuild() + "]");
        }
        // Only the recommended check can be switched off through DevConstants; the required one
        // always runs.
        if (!DevConstants.ignoreRecommendedUpgradeSuggestion){
            if (CURRENT_BUILD_NUMBER < data.getMinRecommendedAppBuild()){
                throw new AppServiceRequestFailed(
                        ServiceConstantsCore.LOCAL_SERVICE_ERROR__APP_UPGRADE_RECOMMENDED,
                        "UPGRADE_RECOMMENDED [app_build: " + CURRENT_BUILD_NUMBER + ", getMinRecommendedAppBuild: " + data.getMinRecommendedAppBuild() + "]");
            }
        }
    }


}
