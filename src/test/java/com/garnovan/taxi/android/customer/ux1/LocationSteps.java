package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import android.widget.AdapterView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Steps shared by the location and address tests (J15, J16, J29). */
final class LocationSteps {
	static final String USER = "test@example.com";

	/** Taps the row showing the text in the popup window the app opened last. */
	static void clickPopupRow(String text) {
		List<View> all = new ArrayList<>(List.of(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
				clickRow(v);
				return;
			}
			if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) all.add(((ViewGroup) v).getChildAt(k));
		}
		throw new AssertionError("no popup row " + text);
	}

	private static void clickRow(View v) {
		while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		idle();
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

	/** The display draws the window every 50 ms of device time for ms (animations such as the drawer's slide run on these frames). */
	static void frames(long ms) {
		android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(360, 740, android.graphics.Bitmap.Config.ARGB_8888);
		for (long t = 0; t < ms; t += 50) {
			MainActivityTmp.instance.getWindow().getDecorView().draw(new android.graphics.Canvas(screen));
			pass(50);
		}
	}

	/** Logged in at home on a phone that has been on for a while, then the drawer's Trips -> Favourite addresses. */
	static void openFavouriteAddresses() {
		org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(2));
		deviceAt(42.6977, 23.3219);
		launchLoggedIn(USER, "secret");
		waitForText("Main Street 33");
		menu("Trips", "Favourite addresses");
		frames(1000);
	}

	/** The device's back key. */
	static void back() {
		MainActivityTmp.instance.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		MainActivityTmp.instance.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		frames(1000);
	}

	private LocationSteps() { }
}
