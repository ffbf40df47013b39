/*
 * Brings up the local backend and the launcher activity, then waits until "WELCOME" is shown. It
 * then checks the Application subclass and the holder's proxy, model and language manager, and
 * looks for a drawer and toolbar anywhere in the window and a MapView under the map panel. Finally
 * it compares the visible texts in order. The private helper does a depth-first search of the view
 * tree for the first view of a given class.
 */
package com.garnovan.taxi.android.customer.ux1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import com.mapbox.old_mapboxsdk.views.MapView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1/J2: the manifest's Application builds the app's holders, the launcher activity its drawer, map and panel stack with the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartShowsWelcomeScreenTest {

	@Test
	public void launcherShowsWelcomeScreenOverMapWithDrawerAndToolbar() {
		AppHost.backend();
		AppHost.launch();
		AppHost.waitForText("WELCOME");

		assertTrue(RuntimeEnvironment.getApplication() instanceof TaxiCustomerApplication);
		SingletonsHolder app = TaxiCustomerApplication00.getSingletonsHolder();
		assertNotNull(app.proxy);
		assertNotNull(app.model);
		assertNotNull(app.langManager);

		Activity main = MainActivityTmp.getInstance();
		assertTrue(main instanceof TaxiCustomerActivityMain);
		View root = main.getWindow().getDecorView();
		assertNotNull(first(root, DrawerLayout.class));
		assertNotNull(first(root, Toolbar.class));
		assertNotNull(first(main.findViewById(R.id.hostPanelMap), MapView.class));

		List<String> texts = AppHost.texts(main);
		// Only the texts from "WELCOME" to the end are compared, so any texts that come before it
		// in the window do not affect the check. The earlier wait makes sure indexOf finds it and
		// does not return -1.
		assertEquals(List.of("WELCOME", "Choose your language", "English", "Български", "By continuing you accept the", "terms and conditions", "CONTINUE"),
				texts.subList(texts.indexOf("WELCOME"), texts.size()));
	}

	/**
	 * Pre-order search: the view itself is checked first, then each child in index order. The
	 * first match anywhere in a subtree ends the search, so a DrawerLayout at the root is returned
	 * before its children are visited; null means there was no match.
	 */
	private static <T> T first(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			T t = first(((ViewGroup) v).getChildAt(i), type);
			if (t != null) return t;
		}
		return null;
	}
}
