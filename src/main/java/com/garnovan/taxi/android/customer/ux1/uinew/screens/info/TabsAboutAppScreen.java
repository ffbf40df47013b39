/*
 * Tab container with an about-app tab and, when the account is not corporate and the config does
 * not hide it, a terms-and-conditions tab. If only one tab is added, the tab bar is hidden.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import android.view.View;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;

public class TabsAboutAppScreen extends AbstractUXScreen {

	private Object screenData;
	
	public TabsAboutAppScreen(SingletonsHolder singletonsHolder, Object data) {
		super(singletonsHolder, R.layout.screen_common_tabs3);		
		screenData = data;
	}
	
	@Override
	protected void createView() {
		super.createView();

		setScreenTitle(R.string.screen_tabs_about_app__title_allcaps);
		
		AbstractUXScreen infoScreen;
		// AboutAppScreen gets the string "hide_screen_title" as its data.
		infoScreen = new AboutAppScreen(singletonsHolder, "hide_screen_title");
		addTabScreen(R.string.screen_tabs_about_app_info__subtitle_allcaps, infoScreen);
		
		final boolean show_terms_and_conditions = !DevConstants.isCorporateAccount && !UIConfigData.config_hide_terms_and_conditions;
		if (show_terms_and_conditions) {			
			// The terms screen gets an Object array holding this screen's own data and true.
			infoScreen = new TermsAndConditionsWebViewScreen(singletonsHolder, new Object[] { screenData, true });
			addTabScreen(R.string.screen_tabs_about_app_terms__subtitle_allcaps, infoScreen);
		}

		// tabScreens counts the tabs added above; with a single tab only the bar is hidden, and
		// the tab's content still shows.
		if(tabScreens.size() < 2) {
			// a single tab needs no tab bar
			findById(android.R.id.tabs).setVisibility(View.GONE);
		}
	}
}
