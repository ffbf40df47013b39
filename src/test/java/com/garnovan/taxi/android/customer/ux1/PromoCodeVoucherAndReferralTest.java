/*
 * Logs in a newly added account and opens the promo-code entry, which first asks for phone
 * verification; the test completes it with the code the local backend issued last. It then submits
 * a voucher code and another account's referral code. After each one, balances in cents are read
 * back from the backend.
 */
package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stub.backend.LocalBackend;

/** J34: drawer "Enter a promo code" on an account without a verified phone: phone gate first, then a voucher and a referral code. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeVoucherAndReferralTest {
	@Test
	public void phoneGateThenVoucherAndReferralCodeCreditTheBalance() throws Exception {
		LocalBackend b = AppHost.backend();
		b.addAccount("newbie@example.com", "secret", "New", "Customer");
		// Read before launch: this referral code belongs to the existing test account, whose
		// balance is checked at the end as well.
		String friendCode = b.getReferralCode("test@example.com");
		AppHost.deviceAt(42.6977, 23.3219);
		AppHost.launchLoggedIn("newbie@example.com", "secret");
		AppHost.waitForText("Where to? (optional)");

		AppHost.menu("Enter a promo code");
		AppHost.click("VERIFY PHONE NUMBER");
		AppHost.waitFor("phone field", () -> MainActivityTmp.instance.findViewById(R.id.editTextPhoneNumber) != null, 20000);
		AppHost.type(R.id.editTextPhoneNumber, "888555111");
		AppHost.click("SUBMIT");
		AppHost.waitFor("confirmation code field", () -> MainActivityTmp.instance.findViewById(R.id.editTextConfirmationCode) != null, 20000);
		AppHost.type(R.id.editTextConfirmationCode, b.getLastPhoneVerificationCode());
		AppHost.click("SUBMIT");

		AppHost.waitForText("Enter a promo code, gift card or referral code:");
		AppHost.type(R.id.editTextPromoCode, "TAXI10");
		AppHost.click("SUBMIT");
		AppHost.waitForText("The code was added to your account.");
		// After the voucher the new account must hold 1000 cents.
		assertEquals(1000, b.getBalance("newbie@example.com"));
		AppHost.click("OK");

		AppHost.menu("Enter a promo code");
		AppHost.waitForText("Enter a promo code, gift card or referral code:");
		AppHost.type(R.id.editTextPromoCode, friendCode);
		AppHost.click("SUBMIT");
		AppHost.waitForText("Thank you! You got 5.00 BGN.");
		// The referral adds 500 cents, shown as 5.00 BGN, taking the new account from 1000 to
		// 1500; the referrer ends at 2500.
		assertEquals(1500, b.getBalance("newbie@example.com"));
		assertEquals(2500, b.getBalance("test@example.com"));
	}
}
