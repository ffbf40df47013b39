/*
 * Sets the developer flag and logs in, then opens the drawer by clicking the toolbar's navigation
 * button and draws frames while the drawer slides in. It picks the item that simulates a fresh
 * install with referral code ABC1234. The checks cover the stored referral code, welcome screens
 * no longer being skipped, the cleared customer password and the recorded exit reason. The last
 * check is the restart intent sent to the proxy activity with request code 20999.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import androidx.appcompat.widget.Toolbar;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeveloperReferralInstallMenuTest {

	@Test
	public void developerMenuSimulatesAFreshInstallWithAReferralCode() {
		// The flag is set before launch, while the drawer menu is still to be built, so the item
		// can be there when the menu is read.
		DevConstants.show_temp_menu_to_simulate_referral_code = true; // a developer build
		backend();
		deviceAt(42.6977, 23.3219);
		launchLoggedIn("test@example.com", "secret");
		waitForText("ORDER");
		Toolbar bar = MainActivityTmp.instance.findViewById(R.id.toolbarMainActivity);
		// The navigation button is not looked up by id. Any ImageButton child whose content
		// description equals the toolbar's navigation description is clicked.
		for (int i = 0; i < bar.getChildCount(); i++) {
			View v = bar.getChildAt(i);
			if (v instanceof android.widget.ImageButton && bar.getNavigationContentDescription().equals(v.getContentDescription())) v.performClick();
		}
		// the drawer slides in while the screen is drawn
		View decor = MainActivityTmp.instance.getWindow().getDecorView();
		// createBitmap fails on a zero width or height, so each side is at least 1 pixel if the
		// window has not been laid out yet.
		Bitmap frame = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		// With t = 0, 16, …, 592 the loop runs 38 times. That moves the main looper ahead 608 ms,
		// and the window is drawn once per step.
		for (int t = 0; t < 600; t += 16) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			decor.draw(new Canvas(frame));
		}
		waitForText("Restart in welcome mode");
		click("Simulate a fresh install with referral code ABC1234");
		pump(500);

		assertEquals("ABC1234", U.getInstallSenderReferralCode());
		assertFalse(AppPreferences.shouldSkipWelcomeScreens());
		assertEquals("", TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerPassword());
		assertEquals("simulate_install_referral_code", U.getExitReason());
		// The restart is the next activity started from the main activity, aimed at the proxy with
		// request code 20999.
		Intent restart = shadowOf(MainActivityTmp.instance).getNextStartedActivity();
		assertEquals(TaxiCustomerActivityExternalProxy.class.getName(), restart.getComponent().getClassName());
		assertEquals("20999", restart.getStringExtra("_system_requestCode"));
	}
}
