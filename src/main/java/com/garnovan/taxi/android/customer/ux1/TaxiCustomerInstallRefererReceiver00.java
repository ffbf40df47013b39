/*
 * Handles the install-referrer broadcast: onReceive forwards to onReceiveImpl inside a catch-all,
 * and onReceiveImpl checks the action and the "referrer" extra, then reads tracking_code and
 * sender_referral_code from the map U.decodeUrlPairs returns. It cuts an over-long referral code
 * and passes both values to U's setters. Any early exit leaves both setters uncalled. Once the
 * referrer string is present, both setters are always called, with "" for a missing key.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.utils.U;

import java.util.Map;

public class TaxiCustomerInstallRefererReceiver00 extends BroadcastReceiver {

    public TaxiCustomerInstallRefererReceiver00() {
        L.warn("[RefererReceiver] new");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Catching Throwable stops any failure in onReceiveImpl, including one from the U calls,
        // from escaping the receiver callback; the failure goes to L.warn instead.
        try {
            onReceiveImpl(context, intent);
        } catch (Throwable th) {
            L.warn("   x in RefererReceiver.onReceiveImpl", th);
        }
    }

    public void onReceiveImpl(Context context, Intent intent) throws Exception {
        // Only this action is accepted; any other action returns before the extras are read.
        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER") == false) {
            L.warn("  xx [RefererReceiver.onReceiveImpl] bad intent.getAction [" + intent.getAction() + "]");
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            L.warn("  xx [RefererReceiver.onReceiveImpl] bad extras [" + extras + "]");
            return;
        }
        String referrerString = extras.getString("referrer");
        L.warn("[RefererReceiver.onReceiveImpl] referrerString [" + referrerString + "]");
        if (referrerString == null) {
            L.warn("  xx [RefererReceiver.onReceiveImpl] bad referrerString [" + referrerString + "],extras [" + extras + "]");
            return;
        }

        Map<String, String> params = U.decodeUrlPairs(referrerString);
        String tracking_code = params.get("tracking_code");
        if (tracking_code == null) {
            tracking_code = "";
        }
        String sender_referral_code = params.get("sender_referral_code");
        if (sender_referral_code == null) {
            sender_referral_code = "";
        }
        // possibly fix sender_referral_code
        if (tracking_code.length() > 0 || sender_referral_code.length() > 0) {
            L.warn("[RefererReceiver.onReceiveImpl] tracking_code [" + tracking_code + "], sender_referral_code [" + sender_referral_code + "]");
        }
        // Codes longer than 7 characters are cut to their first 7, so "ABCDEFGHI" becomes
        // "ABCDEFG". Lengths 1 to 6 only trigger a warning and are stored unchanged. An empty code
        // skips both branches.
        if (sender_referral_code.length() > 7) {
            L.warn("   ** [RefererReceiver.onReceiveImpl] sender_referral_code too long [" + sender_referral_code.length() + "] [" + sender_referral_code + "]");
            sender_referral_code = sender_referral_code.substring(0, 7);
        } else if (sender_referral_code.length() > 0 && sender_referral_code.length() < 7) {
            L.warn("   ** [RefererReceiver.onReceiveImpl] sender_referral_code too short [" + sender_referral_code.length() + "] [" + sender_referral_code + "]");
        }
        U.setInstallTrackingCode(tracking_code);
        U.setInstallSenderReferralCode(sender_referral_code);
    }

}
