/*
 * Gives the user a distributor code and a payment card on the backend, reads the referral code,
 * and checks it shows on the invite screen, inside the share chooser's link text, and in the mail
 * the backend records after the e-mail form is submitted. A toast confirming the send is awaited
 * last.
 */
package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import stub.backend.LocalBackend;

/** J35: drawer "Promotions / Invite a friend": the referral code goes to the system share sheet and by e-mail through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendTest {
	@Test
	public void referralCodeIsSharedAndSentByEmail() {
		LocalBackend b = AppHost.backend();
		b.setDistributor("test@example.com", "XOMG");
		b.addPaymentCard("test@example.com");
		String code = b.getReferralCode("test@example.com");
		AppHost.deviceAt(42.6977, 23.3219);
		AppHost.launchLoggedIn("test@example.com", "secret");
		AppHost.waitForText("Where to? (optional)");

		AppHost.menu("Promotions", "Invite a friend");
		AppHost.waitForText(code);
		AppHost.click("SHARE");
		// The SHARE tap starts a chooser; the ACTION_SEND intent carrying the text is nested in
		// the chooser's EXTRA_INTENT.
		Intent chooser = Shadows.shadowOf(MainActivityTmp.instance).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
				.contains("http://share-link.example/ts.jsp?referrer=sender_referral_code%3D" + code));

		AppHost.click("SEND BY E-MAIL");
		AppHost.waitFor("e-mail field", () -> MainActivityTmp.instance.findViewById(R.id.editTextEmail) != null, 20000);
		AppHost.type(R.id.editTextEmail, "friend@example.com");
		AppHost.click("SUBMIT");
		// The mail is recorded only after the request completes, so the test waits for the mailbox
		// to fill before reading its first entry.
		AppHost.waitFor("invitation mail", () -> !b.getMails("friend@example.com").isEmpty(), 20000);
		assertTrue(b.getMails("friend@example.com").get(0).contains(code));
		AppHost.waitFor("toast", () -> "The invitation was sent".equals(ShadowToast.getTextOfLatestToast()), 20000);
	}
}
