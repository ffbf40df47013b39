package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3 and J4 without a saved account: a language picked on the welcome screen is stored and its texts shown, CONTINUE recreates the UI in it and the login chooser follows. */
@RunWith(RobolectricTestRunner.class)
public class LanguageChoiceRecreatesUiTest {

	@Test
	public void pickedLanguageIsStoredAndUiRecreatedInItThenLoginChooserShows() {
		AppHost.backend();
		AppHost.launch();
		Activity welcome = MainActivityTmp.getInstance();
		AppHost.clickListItem("Български");
		assertEquals("bg", StaticPreferences.getAppLanguage());
		assertEquals("bg", TaxiCustomerApplication00.getSingletonsHolder().langManager.getLangIsoCode());

		AppHost.waitForText("ДОБРЕ ДОШЛИ");
		AppHost.waitForText("Изберете език");

		AppHost.click("ПРОДЪЛЖИ");
		AppHost.waitForText("E-mail");
		Activity recreated = MainActivityTmp.getInstance();
		assertNotSame(welcome, recreated);
		assertEquals("bg", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
		AppHost.waitForText("Google");
		AppHost.waitForText("Facebook");

		// the old activity's exit-on-sleep timer went with it: 26 minutes on, the app still runs
		org.robolectric.shadows.ShadowLooper.idleMainLooper(26, java.util.concurrent.TimeUnit.MINUTES);
		assertFalse(recreated.isFinishing());
	}
}
