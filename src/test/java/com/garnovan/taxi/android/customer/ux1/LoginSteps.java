package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;

import android.view.View;

/** The user's steps shared by the log-in tests: from the first start to the e-mail screen, and the home screen's presence. */
final class LoginSteps {

	/** First start on a device in the covered area: welcome, CONTINUE, the login chooser's "E-mail", the address, NEXT. */
	static void enterEmail(String email) {
		backend();
		deviceAt(42.6977, 23.3219);
		launch();
		click("CONTINUE");
		click("E-mail");
		type(R.id.editTextEmail, email);
		click("NEXT");
	}

	static boolean atHome() {
		View v = MainActivityTmp.instance == null ? null : MainActivityTmp.instance.findViewById(R.id.panelHostMainAppUI);
		return v != null && v.isShown();
	}

	static void waitForHome() {
		waitFor("the home screen", LoginSteps::atHome, 40000);
	}

	private LoginSteps() { }
}
