package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** J33, the proxy half of the photo: in process ":default" the proxy opens the image chooser and returns the picked image's address. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoProxyTest {

	@Test
	public void pickedImageAddressIsReturned() {
		// Set before the activity is built so the suffix is already in place while the proxy is
		// created and started.
		ShadowHostProcess.processSuffix = ":default";
		Intent request = new Intent(RuntimeEnvironment.getApplication(), TaxiCustomerActivityExternalProxy.class).putExtra("_system_requestCode", "20505");
		TaxiCustomerActivityExternalProxy proxy = Robolectric.buildActivity(TaxiCustomerActivityExternalProxy.class, request).setup().get();
		ShadowActivity shadow = Shadows.shadowOf(proxy);

		IntentForResult chooser = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
		assertTrue(proxy.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The result code also travels as a string: RESULT_OK is -1, so the extra reads "-1".
		assertEquals("-1", shadow.getResultIntent().getStringExtra("_system_resultCode"));
		assertEquals("content://media/external/images/media/7", shadow.getResultIntent().getStringExtra("picture_url"));
	}
}
