/*
 * Sends an organic referrer carrying neither code through the shared broadcast helper and checks
 * both codes read back as empty strings.
 */
package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.*;

import java.io.File;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerWithoutCodesTest {

	@Test
	public void organicInstallReferrerStoresEmptyCodes() {
		// The helper idles the main looper, so the receiver has run before the getters are called.
		InstallReferrerTest.playStoreSendsReferrer("utm_source=google-play&utm_medium=organic");
		assertEquals("", U.getInstallTrackingCode());
		assertEquals("", U.getInstallSenderReferralCode());
		// stored (as empty), not just absent
		assertTrue(new File(RuntimeEnvironment.getApplication().getDir("warn_log", 0), "install_sender_referral_code_x.log").exists());
	}
}
