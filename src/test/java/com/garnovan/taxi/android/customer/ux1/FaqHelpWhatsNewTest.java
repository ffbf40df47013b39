/*
 * Walks three drawer Help screens from a logged-in home screen: the questions list, where a tapped
 * row must reveal its answer; the how-it-works pager, whose slide image must have a drawable and
 * whose second page is reached by moving the ViewPager; and the what-is-new list with a tapped
 * entry. Between screens the back helper returns home, and each section waits for the home hint
 * text before opening the next menu item.
 */
package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import androidx.viewpager.widget.ViewPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J39: drawer "Help": the questions and answers list, the "how it works" pages and what is new. */
@RunWith(RobolectricTestRunner.class)
public class FaqHelpWhatsNewTest {
	@Test
	public void faqHelpPagesAndWhatsNew() {
		AppHost.backend();
		AppHost.deviceAt(42.6977, 23.3219);
		ActivityController<TaxiCustomerActivityMain> main = AppHost.launchLoggedIn("test@example.com", "secret");
		AppHost.waitForText("Where to? (optional)");

		AppHost.menu("Help", "Questions and answers");
		AppHost.waitForText("QUESTIONS AND ANSWERS");
		tapRow("How do I use a promo code?");
		AppHost.waitForText("Open the menu, choose Enter a promo code and type the code. Some codes need a verified phone number first.");
		back(main.get());

		AppHost.waitForText("Where to? (optional)");
		AppHost.menu("Help", "How it works");
		AppHost.waitForText("Where are you?");
		View decor = MainActivityTmp.instance.getWindow().getDecorView();
		assertNotNull(((ImageView) decor.findViewById(R.id.imageViewSlide)).getDrawable());
		// Setting the page directly replaces a swipe gesture; the second page's text is then
		// awaited.
		AppHost.viewOf(decor, ViewPager.class).setCurrentItem(1);
		AppHost.waitForText("Where do you go?");
		back(main.get());

		AppHost.waitForText("Where to? (optional)");
		AppHost.menu("Help", "What is new");
		AppHost.waitForText("WHAT IS NEW");
		tapRow("Voice messages");
		AppHost.waitForText("Send a short voice message to your driver while you wait.");
	}

	/** The user presses the back key. */
	private static void back(android.app.Activity a) {
		// Both key events are sent because Activity's default handling starts tracking the back
		// key on key-down and acts on the matching key-up.
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		AppHost.pump(300);
	}

	/** The user taps the list row showing this text. */
	private static void tapRow(String text) {
		AppHost.waitForText(text);
		View row = AppHost.find(MainActivityTmp.instance, text);
		while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
		// find returns the text view inside the row layout, so the loop above climbs to the
		// ListView's direct child, the view that getPositionForView and performItemClick expect.
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		AppHost.pump(200);
	}
}
