/*
 * Sends the install-referrer broadcast the store would send to this app and checks which tracking
 * and referral codes the app stores from the referrer string.
 */
package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

	/** What the Play Store broadcasts to a freshly installed app (the referrer of its store link). */
	static void playStoreSendsReferrer(String referrer) {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage limits the broadcast to this app's receivers; idling the main looper then
		// delivers it before any caller reads the stored codes.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", referrer));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void referrerOfTheStoreLinkStoresTrackingAndReferralCodes() {
		playStoreSendsReferrer("utm_source=invite&tracking_code=spring%2Fflyer&sender_referral_code=K7QW2MXPLUS");
		assertEquals("spring/flyer", U.getInstallTrackingCode());
		// Here the stored tracking code is URL-decoded from spring%2Fflyer, and the referral code
		// keeps only the first seven characters of K7QW2MXPLUS.
		assertEquals("K7QW2MX", U.getInstallSenderReferralCode());
	}
}
