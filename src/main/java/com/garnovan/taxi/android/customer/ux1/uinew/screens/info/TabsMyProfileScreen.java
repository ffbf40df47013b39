/*
 * Settings tab container with an about-me tab, an optional change-language tab and a
 * change-password tab. The language tab is added only when langManager reports more than one
 * language, which moves the password tab from index 2 to 1; onNewSelectedTab maps indexes to tab
 * names for logging with that in mind. Every tab switch resets the language screen and hides the
 * keyboard.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import android.widget.TabHost;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class TabsMyProfileScreen extends AbstractUXScreen {

	private ChangeLanguageScreen changeLanguageScreen;
	
	private boolean isLangTabVisible;
	
	public TabsMyProfileScreen(SingletonsHolder singletonsHolder, Object data) {
		super(singletonsHolder, R.layout.screen_common_tabs3);
		
		screenDebugPrefix = "screen_tabs_profile";
		logScreenExit = true;
	}
	
	@Override
	protected void createView() {
		super.createView();

		setScreenTitle(R.string.screen_tabs_settings__title_allcaps);
		
		// Computed once per createView and kept for onNewSelectedTab, which needs it to map tab
		// indexes.
		this.isLangTabVisible = this.singletonsHolder.langManager.getLangCount() > 1;
		
		AbstractUXScreen infoScreen;

		infoScreen = new AboutMeScreen(singletonsHolder, null);
		addTabScreen(R.string.screen_tabs_settings_about_me__subtitle_allcaps, infoScreen);

		if(isLangTabVisible) {
			changeLanguageScreen = new ChangeLanguageScreen(singletonsHolder, null);
			addTabScreen(R.string.screen_tabs_settings_change_lang__subtitle_allcaps, changeLanguageScreen);
		}
		
		infoScreen = new ChangePasswordScreen(singletonsHolder, null);
		addTabScreen(R.string.screen_tabs_settings_change_pass__subtitle_allcaps, infoScreen);	
		
		// Replaces the tab-change listener with one that calls the overridden implonTabChanged,
		// which still calls super first.
		tabHost.setOnTabChangedListener(onTabChangeListener);
		
		logScreenEvent("init");
	}
	
	private TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			implonTabChanged(tabId);
		}
	};	
	
	@Override
	protected void implonTabChanged(String tabId) {
		super.implonTabChanged(tabId);
		// resetLang runs on every tab change, not only when leaving the language tab; the null
		// check covers the case where the language tab was never added.
		if (changeLanguageScreen != null) {
			changeLanguageScreen.resetLang();
		}
		U.hideKeyboard();		
	}
	
	@Override
	protected void onNewSelectedTab(int index) {
		// With three tabs, index 1 is language and 2 is password; with two tabs, index 1 is
		// password and index 2 does not occur.
		if(index == 2) {
			logScreenEvent("view tab 'change pass'");
		} else if(index == 1) {
			if(isLangTabVisible) {
				logScreenEvent("view tab 'change lang'");
			} else {
				logScreenEvent("view tab 'change pass'");
			}
		} else {
			logScreenEvent("view tab 'about me'");
		}
	}
}
