package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** J26, the proxy half: the browser's epayts://authok reaches the proxy activity (process ":default"), which hands it to the main activity. */
@RunWith(RobolectricTestRunner.class)
public class RegisterCardReturnProxyTest {

	@Test
	public void browserReturnIsHandedToTheMainActivity() {
		ShadowHostProcess.processSuffix = ":default";
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("epayts://authok")).addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
		assertEquals(TaxiCustomerActivityExternalProxy.class.getName(), target.activityInfo.name);

		ActivityController<TaxiCustomerActivityExternalProxy> proxy = Robolectric.buildActivity(TaxiCustomerActivityExternalProxy.class, view).setup();
		Intent toMain = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TaxiCustomerActivityMain.class.getName(), toMain.getComponent().getClassName());
		assertEquals("20606", toMain.getStringExtra("_system_requestCode"));
		assertEquals("epayts://authok", toMain.getStringExtra("data_url"));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, toMain.getFlags());
		assertTrue(proxy.get().isFinishing());
	}
}
