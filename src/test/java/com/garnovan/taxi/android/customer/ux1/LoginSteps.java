package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The user's steps shared by the log-in tests: from the first start to the e-mail screen, and the home screen's presence. */
final class LoginSteps {

	/** First start on a device in the covered area: welcome, CONTINUE, the login chooser's "E-mail", the address, NEXT. */
	static ActivityController<TaxiCustomerActivityMain> enterEmail(String email) {
		backend();
		deviceAt(42.6977, 23.3219);
		ActivityController<TaxiCustomerActivityMain> main = launch();
		click("CONTINUE");
		click("E-mail");
		type(R.id.editTextEmail, email);
		click("NEXT");
		return main;
	}

	/** A new account logs in where the server config asks new accounts for a phone: the app asks for it and the stand-in sends the code. */
	static void sendPhoneCodeAtFirstLogin(String email, String firstName, String lastName, String phone) {
		backend().setRequirePhoneForAccountsCreatedAfter(System.currentTimeMillis() / 1000 - 86400);
		backend().addAccount(email, "pass1234", firstName, lastName);
		enterEmail(email);
		waitForText("PASSWORD");
		type(R.id.editTextPassword, "pass1234");
		click("LOG IN");
		waitForText("SEND CODE");
		type(R.id.editTextPhoneNumber, phone);
		click("SEND CODE");
	}

	static boolean atHome() {
		View v = MainActivityTmp.instance == null ? null : MainActivityTmp.instance.findViewById(R.id.panelHostMainAppUI);
		return v != null && v.isShown();
	}

	static void waitForHome() {
		waitFor("the home screen", LoginSteps::atHome, 40000);
	}

	/**
	 * The host's part of a social sign-in: the app starts its proxy activity for the request code; the activity covers the main
	 * one, returns the sign-in's extras (with the ok code 111 and the app's own login data echoed) and the main activity resumes.
	 * Gives back the app's request to the proxy activity.
	 */
	static Intent signInResult(ActivityController<TaxiCustomerActivityMain> main, int requestCode, Intent extras) {
		ShadowActivity shadow = Shadows.shadowOf(main.get());
		Intent[] started = new Intent[1];
		waitFor("the proxy activity for " + requestCode, () -> {
			ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
			if (next != null && next.requestCode == requestCode) started[0] = shadow.getNextStartedActivityForResult().intent;
			return started[0] != null;
		}, 20000);
		main.pause();
		extras.putExtra("_system_resultCode", "" + Activity.RESULT_OK).putExtra("_socialLoginErrorCode", "111")
				.putExtra("strSocialLoginData", started[0].getStringExtra("strSocialLoginData"));
		shadow.receiveResult(started[0], Activity.RESULT_OK, extras);
		main.resume();
		return started[0];
	}

	/** Drawer "Corporate account" -> LOG IN -> E-mail, then this account's e-mail and password. */
	static void corporateEmailLogin(String email, String password) {
		menu("Corporate account");
		waitForText("CORPORATE ACCOUNT");
		click("LOG IN");
		click("E-mail");
		type(R.id.editTextEmail, email);
		click("NEXT");
		waitForText("PASSWORD");
		type(R.id.editTextPassword, password);
		click("LOG IN");
	}

	/** The app asked for its restart: it started its proxy activity with the restart request (20999) before exiting. */
	static void waitForRestart() {
		ShadowActivity shadow = Shadows.shadowOf(MainActivityTmp.instance);
		waitFor("the restart request", () -> {
			Intent next = shadow.getNextStartedActivity();
			return next != null && "20999".equals(next.getStringExtra("_system_requestCode"));
		}, 20000);
	}

	private LoginSteps() { }
}
