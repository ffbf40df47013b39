package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The user's steps shared by the ordering tests (J17-J24). */
final class OrderSteps {
	static final String USER = "test@example.com";

	/** The OS's part of binding the app's own service: it creates TaxiCustomerService and hands its binder over. */
	private static TaxiCustomerService service;

	static TaxiCustomerService hostRunsAppService() {
		if (service != null) return service;
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		Intent intent = new Intent().setClass(app, TaxiCustomerService.class);
		service = Robolectric.buildService(TaxiCustomerService.class, intent).create().get();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, TaxiCustomerService.class), service.onBind(intent));
		return service;
	}

	static org.robolectric.android.controller.ActivityController<TaxiCustomerActivityMain> controller;

	/** Logged in on the home screen, the destination chosen from the suggestions. */
	static void homeWithDestination() {
		backend();
		hostRunsAppService();
		// the device's media player plays any sound the app hands it (half a second)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		deviceAt(42.6977, 23.3219);
		controller = launchLoggedIn(USER, "secret");
		waitForText("ORDER");
		click("Where to? (optional)");
		clickListItem("Theatre Square 2, National Theatre");
		waitForText("ORDER");
	}

	static void typeInto(int id, String text) {
		waitFor("view " + id, () -> AppHost.visible(id) != null, 20000);
		((TextView) AppHost.visible(id)).setText(text);
	}

	/** Logged in at home: drawer Payments -> Payment cards, then the card's popup menu -> Top up. */
	static void openTopUp(String card) {
		deviceAt(42.6977, 23.3219);
		launchLoggedIn(USER, "secret");
		waitForText("ORDER");
		menu("Payments", "Payment cards");
		row(card).findViewById(R.id.panelPopupButton).performClick();
		tap("Top up");
	}

	/** The device's back key. */
	static void pressBack() {
		MainActivityTmp.instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MainActivityTmp.instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** CONFIRM on the confirm screen, CONFIRM on the new-user/cancel warning, then the stand-in starts dispatching. */
	static void sendFromConfirmScreen() {
		click("CONFIRM");
		waitForText("BEFORE YOU ORDER");
		click("CONFIRM");
		waitFor("the order at the stand-in", () -> backend().getCurrentOrderId(USER) != null, 20000);
		backend().advanceOrder(USER);
		waitForText("Looking for a taxi");
	}

	/** From the home screen with a destination to a driver driving to the client (his details closed). */
	static void orderUntilDriverAssigned() {
		backend().setPaceMillis(0);
		click("ORDER");
		waitForText("CONFIRM ORDER");
		sendFromConfirmScreen();
		backend().advanceOrder(USER);
		waitForText("CHANGE DRIVER");
	}

	static String visible() {
		return String.join(" | ", texts(MainActivityTmp.instance));
	}

	private OrderSteps() { }
}
