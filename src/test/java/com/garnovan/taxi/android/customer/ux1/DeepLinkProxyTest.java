package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.google.zxing.client.android.CaptureActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

/**
 * J37, the proxy half in its own process (":default"): links the browser or another app opens as VIEW intents are
 * handed to the main activity (request 20606 with the link); a link of an accepted host that is not the app's own is dropped.
 * The scan request (20404) starts the scanner the proxy loads by name, which starts the served scanner; the code it read is
 * returned to the main activity as the link.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeepLinkProxyTest {
	@Test
	public void ownLinksAreHandedToTheMainActivityOthersDropped() {
		ShadowHostProcess.processSuffix = ":default";
		for (String url : new String[] { "http://ridelink.example/r/127.0.0.1/HOTEL1", "http://www.cabhail.example/v/TAXI10",
				"http://ridelink.example/t/DRV0001", "epayts://authok" }) {
			ActivityController<TaxiCustomerActivityExternalProxy> proxy = open(url);
			Intent toMain = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(UIConfigData.uxconfig_class_TaxiCustomerActivityMain.getName(), toMain.getComponent().getClassName());
			assertEquals("20606", toMain.getStringExtra("_system_requestCode"));
			assertEquals(url, toMain.getStringExtra("data_url"));
			assertTrue(proxy.get().isFinishing());
		}
		ActivityController<TaxiCustomerActivityExternalProxy> proxy = open("http://ridelink.example/menu/today");
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(proxy.get().isFinishing());

		proxy = Robolectric.buildActivity(TaxiCustomerActivityExternalProxy.class,
				new Intent(RuntimeEnvironment.getApplication(), TaxiCustomerActivityExternalProxy.class).putExtra("_system_requestCode", "20404")).setup();
		ShadowActivity.IntentForResult toScanner = Shadows.shadowOf(proxy.get()).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), AppHost.resolved(toScanner.intent));
		ShadowActivity scanner = Shadows.shadowOf(Robolectric.buildActivity(CaptureActivity.class, toScanner.intent).setup().get());
		ShadowActivity.IntentForResult toCamera = scanner.getNextStartedActivityForResult();
		assertEquals(com.journeyapps.barcodescanner.CaptureActivity.class.getName(), AppHost.resolved(toCamera.intent));
		// the served scanner's result: the text of the code the camera saw
		scanner.receiveResult(toCamera.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://ridelink.example/r/127.0.0.1/AIRPORT1"));
		Shadows.shadowOf(proxy.get()).receiveResult(toScanner.intent, scanner.getResultCode(), scanner.getResultIntent());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(proxy.get()).getResultCode());
		assertEquals("http://ridelink.example/r/127.0.0.1/AIRPORT1", Shadows.shadowOf(proxy.get()).getResultIntent().getStringExtra("data_url"));
		assertTrue(proxy.get().isFinishing());
	}

	private static ActivityController<TaxiCustomerActivityExternalProxy> open(String url) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
		// the manifest's intent filters route the link to the proxy activity
		assertEquals(TaxiCustomerActivityExternalProxy.class.getName(), AppHost.resolved(view));
		return Robolectric.buildActivity(TaxiCustomerActivityExternalProxy.class, view).setup();
	}
}
