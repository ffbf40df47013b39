package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Steps shared by the location and address tests (J15, J16, J29). */
final class LocationSteps {
	static final String USER = "test@example.com";

	/** Taps the list row showing the text. */
	static void clickRow(String text) {
		waitForText(text);
		View v = find(MainActivityTmp.instance, text);
		while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		idle();
	}

	/** The OS's part of binding the app's own service: it creates TaxiCustomerService and hands its binder over. */
	static void hostRunsAppService() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent().setClass(app, TaxiCustomerService.class);
		TaxiCustomerService service = Robolectric.buildService(TaxiCustomerService.class, intent).create().get();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, TaxiCustomerService.class), service.onBind(intent));
	}

	/** From the home screen: ORDER, then confirm it (and the first-order notice). */
	static void orderFromHome() {
		click("ORDER");
		waitForText("CONFIRM ORDER");
		click("CONFIRM");
		waitForText("BEFORE YOU ORDER");
		click("CONFIRM");
		passUntil("the order at the stand-in", () -> backend().getCurrentOrderAddresses(USER) != null, 20000);
	}

	private LocationSteps() { }
}
