/*
 * Keeps a persistent upgrade history for the app. Each broadcast builds the current version string
 * from DevConstants.env_app_version plus ".124", compares it with the last version stored in
 * AppPreferences, and prepends a "version:seconds|" entry to the stored history, newest first.
 * When no last version is stored, the entry also records an earlier install label taken from
 * PrevInstallHelper flags. The last version and history are written back and reported to
 * AA.reportEvent. Two static counters number the instances and the receives across the process for
 * the L.warn messages.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;

public class TaxiCustomerPackageUpgradeReceiver extends BroadcastReceiver {

    /**
     * staticidCounter1 gives each new instance the next id, starting at 0; staticidCounter2 counts
     * onReceiveImpl calls across all instances.
     */
    private static int staticidCounter1 = 0;
    private static int staticidCounter2 = 0;
    private final int id = staticidCounter1++;

    public TaxiCustomerPackageUpgradeReceiver() {
        // The first instance, id 0, makes no L.warn call.
        if(id > 0) {
            L.warn("[zzz][UpgradeReceiver] new [" + id + "]");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            onReceiveImpl(context, intent);
        } catch(Throwable th) {
            L.warn(" x in onReceive", th);
        }
    }

    public void onReceiveImpl(Context context, Intent intent) throws Exception {
        try {
            final int counter2 = staticidCounter2++;
            final String TAG = "[zzz][UpgradeReceiver] onReceive [" + id + "][" + counter2 + "]";
            String history = AppPreferences.getUpgradeReceiverHistory();
            final String ux_version = DevConstants.env_app_version + ".124";
            String currentVersion = ux_version;
            String lastVersion = AppPreferences.getUpgradeReceiverLastVersion();
            // An empty stored last version means no receive has saved one yet, so the earlier
            // install is looked up from the PrevInstallHelper flags. The first non-empty flag
            // wins, in the order checked below; if none is set, the label stays "<unknown>".
            if (lastVersion.length() == 0) {
                // [zzz] - app new or just updated
                String oldAppVersion = "<unknown>";
                // prevInstall_flag_from_last_start_version already exists
                if (PrevInstallHelper.prevInstall_flag_from_last_start_version.length() > 0) {
                    // lastVersion is already empty in this branch, so only an empty history picks
                    // the bare flag value; otherwise the value is wrapped as an old-app label.
                    if (lastVersion.length() == 0 && history.length() == 0) {
                        // fresh install
                        oldAppVersion = PrevInstallHelper.prevInstall_flag_from_last_start_version;
                    } else {
                        oldAppVersion = "<old app - version: " + PrevInstallHelper.prevInstall_flag_from_last_start_version + ">";
                    }
                } else if (PrevInstallHelper.prevInstall_flag_from_last_version_code_for_fcm_reg.length() > 0) {
                    oldAppVersion = "<old app - versionCode: " + PrevInstallHelper.prevInstall_flag_from_last_version_code_for_fcm_reg + ">";
                } else if (PrevInstallHelper.prevInstall_flag_from_logger.length() > 0) {
                    oldAppVersion = "<old app - build: " + PrevInstallHelper.prevInstall_flag_from_logger + ">";
                } else if (PrevInstallHelper.prevInstall_flag_from_ancient_lang_1.length() > 0) {
                    oldAppVersion = "<ancient app - lang1: " + PrevInstallHelper.prevInstall_flag_from_ancient_lang_1 + ">";
                } else if (PrevInstallHelper.prevInstall_flag_from_ancient_lang_2.length() > 0) {
                    oldAppVersion = "<ancient app - lang2: " + PrevInstallHelper.prevInstall_flag_from_ancient_lang_2 + ">";
                }
                // History that exists without a stored last version is kept but marked with "| ???
                // ", so the result reads "<current>:<seconds>|<old label>| ??? <previous
                // history>".
                if (history.length() > 0) {
                    L.warn("  ** strange case [lastUpgradeVersion: " + lastVersion + ", history: " + history + "]");
                    history = "| ??? " + history;
                }
                history = currentVersion + ":" + (System.currentTimeMillis() / 1000) + "|" + oldAppVersion + history;
                L.warn(TAG + " - update: " + currentVersion + " over " + oldAppVersion);
            } else if (currentVersion.equals(lastVersion) == true) {
                L.warn(TAG + " - strange case - update: " + currentVersion + " over " + lastVersion);
                L.warn("      **** [zzz][UpgradeReceiver] onReceive [" + counter2 + "] - strange case - update: " + currentVersion + " over " + lastVersion);
            } else {
                L.warn(TAG + " - update: " + currentVersion + " over " + lastVersion);
                history = currentVersion + ":" + (System.currentTimeMillis() / 1000) + "|" + history;
            }
            // This save runs in every branch, so the next receive for this build takes the
            // equal-version branch.
            AppPreferences.setUpgradeReceiverLastVersion(currentVersion);
            AppPreferences.setUpgradeReceiverHistory(history);
            L.warn("[zzz][UpgradeReceiver] onReceive - history: " + history);
            AA.reportEvent("upgrade", "upgrade", "upgrade_to_version_" + currentVersion);

            Bundle extras = intent.getExtras();
            if (extras != null) {
                extras.containsKey("data");
            }
        } catch (Throwable th) {
            L.warn(" xxxx in onReceive - internal", th);
        }
    }
}
