/*
 * Hosts two child screens in two panel containers: a home screen created in createView from the
 * class named by UIConfigData, and an optional in-order screen that openInOrderScreen creates and
 * closeInOrderScreen tears down. Only one container is visible at a time. Ownership, refresh and
 * back-key calls go to the in-order screen whenever it exists, otherwise to the home screen.
 * isTopLevel records whether this screen holds stack ownership, and it decides whether opening or
 * closing also moves ownership between the children at once. The constructor publishes itself in
 * the static theInstance, and teardown always throws.
 */
package com.garnovan.taxi.android.customer.ux1.x_home;

import android.view.View;
import android.view.ViewGroup;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.common_stack.CommonPanelStackScreen;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderScreen;

public class MainAppUIScreen extends AbstractUXScreen {

	/**
	 * Assigned in the constructor, so it refers to the most recently constructed instance.
	 */
	public static MainAppUIScreen theInstance;

	private AbstractUXScreen homeScreen;
	/**
	 * Null while no order screen is open; while it is non-null it takes all forwarded calls
	 * instead of homeScreen.
	 */
	private AbstractUXScreen inOrderScreen;
	
	private final Object initdata;

	private ViewGroup panelHostMainAppUI;
	private ViewGroup panelHostInOrderAppUI;
	
	/**
	 * True from onStackGotScreenOwnership until onStackLostScreenOwnership.
	 */
	private boolean isTopLevel; 
	public boolean isTopLevel() {
		return isTopLevel;
	}

	
	public MainAppUIScreen(SingletonsHolder singletonsHolder, Object initdata) {
		super(singletonsHolder, R.layout.screen_main_app_ui);
		this.initdata = initdata;
		
		monitorScreenState = true;
		monitorScreenStateDebugPrefix = "MainAppUIScreen";
		screenDebugPrefix = "screen_app_ui";
		theInstance = this;
	}

	
	@Override
	protected void createView() {
		super.createView();

		// Both hosts must be found before init, because init attaches the home screen to
		// panelHostMainAppUI.
		panelHostMainAppUI = (ViewGroup)findById(R.id.panelHostMainAppUI);
		panelHostInOrderAppUI = (ViewGroup)findById(R.id.panelHostInOrderAppUI);
		
		panelHostMainAppUI.setVisibility(View.VISIBLE);
		panelHostInOrderAppUI.setVisibility(View.GONE);
		
		init();
	}
	
	
	@Override
	public void showView() {
		logMonitorScreenState("showView");
		super.showView();
		
		// Only the home screen is shown here; the in-order screen is shown when it is opened while
		// top-level, or later in onStackPreGotScreenOwnership.
		homeScreen.showView();
	}

	@Override
	public void teardown() {
		logMonitorScreenState("teardown");
		super.teardown();
		
		// Any call ends in a RuntimeException after the superclass teardown has run, so callers
		// must not tear this screen down.
		throw new RuntimeException("unexpected call to teardown");
	}

	@Override
	public void onStackPreGotScreenOwnership() {
		logMonitorScreenState("onStackPreGotScreenOwnership");
		super.onStackPreGotScreenOwnership();

		if (inOrderScreen != null) {
			// The in-order screen is still hidden if openInOrderScreen ran while isTopLevel was
			// false, since that path skips showView.
			if (!inOrderScreen.isVisible()) {
				inOrderScreen.showView();
			}
			inOrderScreen.onStackPreGotScreenOwnership();
		} else {
			homeScreen.onStackPreGotScreenOwnership();
		}
	}
	
	@Override
	public void onStackGotScreenOwnership() {
		logMonitorScreenState("onStackGotScreenOwnership");
		super.onStackGotScreenOwnership();
		
		isTopLevel = true;
		if (inOrderScreen != null) {
			inOrderScreen.onStackGotScreenOwnership();
		} else {
			homeScreen.onStackGotScreenOwnership();
		}
	}

	@Override
	public void onStackLostScreenOwnership() {
		logMonitorScreenState("onStackLostScreenOwnership");
		super.onStackLostScreenOwnership();
		
		isTopLevel = false;
		if (inOrderScreen != null) {
			inOrderScreen.onStackLostScreenOwnership();
		} else {
			homeScreen.onStackLostScreenOwnership();
		}
	}
	
	
	@Override
	public void refresh() {
		super.refresh();

		if (inOrderScreen != null) {
			inOrderScreen.refresh();
		} else {
			// The home screen is refreshed only while visible.
			if (homeScreen.isVisible()) {
				homeScreen.refresh();
			}
		}
	}

	
	@Override
	public boolean propagateTouchEventsToLowerViews() {
		return true;
	} 
	
	/**
	 * Returns whatever the active child returns, so this screen adds no back handling of its own.
	 */
	@Override
	public boolean onHardwareBackKey() {
		if (inOrderScreen != null) {
			return inOrderScreen.onHardwareBackKey();
		} else {
			return homeScreen.onHardwareBackKey();
		}
	}

			
	
	private void init() {
		// Any Throwable from creating or hosting the home screen is logged and replaced by a
		// RuntimeException without the cause, so the original error appears only in the log.
		try {
			homeScreen = (AbstractUXScreen)CommonPanelStackScreen.createScreen(UIConfigData.uxconfig_class_HomeScreen, initdata, singletonsHolder);
			homeScreen.setHosts(panelHostMainAppUI);
		} catch (Throwable e) {
			L.warn("  x in MainAppUIScreen.init", e);
			throw new RuntimeException("x in MainAppUIScreen.init");
		}		
	}

	public void openInOrderScreen(boolean isClientOrderActive) {
		// An open in-order screen must be closed before another is opened.
		if (inOrderScreen != null) {
			throw new RuntimeException("(inOrderScreen != null) in openInOrderScreen()");
		}
		logMonitorScreenState("openInOrderScreen");
		// The flag is boxed as a Boolean and passed as the new screen's init data.
		inOrderScreen = (AbstractUXScreen)CommonPanelStackScreen.createScreen(InOrderScreen.class, new Boolean(isClientOrderActive), singletonsHolder);
		inOrderScreen.setHosts(panelHostInOrderAppUI);
		
		panelHostMainAppUI.setVisibility(View.GONE);
		panelHostInOrderAppUI.setVisibility(View.VISIBLE);
				
		// When top-level, the order is: show the new screen, give it pre-ownership, take ownership
		// from home, then give it ownership. Otherwise the handover waits until
		// onStackPreGotScreenOwnership and onStackGotScreenOwnership forward to the in-order
		// screen.
		if (isTopLevel) {
			inOrderScreen.showView();
			inOrderScreen.onStackPreGotScreenOwnership();
			homeScreen.onStackLostScreenOwnership();
			inOrderScreen.onStackGotScreenOwnership();
		}
	}

	public void closeInOrderScreen() {
		if (inOrderScreen == null) {
			throw new RuntimeException("(inOrderScreen == null) in openInOrderScreen()");
		}
		
		logMonitorScreenState("closeInOrderScreen");

		panelHostMainAppUI.setVisibility(View.VISIBLE);
		panelHostInOrderAppUI.setVisibility(View.GONE);

		// Home gets pre-ownership before the in-order screen loses ownership and is torn down; the
		// field is nulled before home gets ownership, so later forwarded calls reach home.
		if (isTopLevel) {
			homeScreen.onStackPreGotScreenOwnership();
			inOrderScreen.onStackLostScreenOwnership();
			inOrderScreen.teardown();
			inOrderScreen = null;
			homeScreen.onStackGotScreenOwnership();
		} else {
			inOrderScreen.teardown();
			inOrderScreen = null;
			
			// Only this path empties the in-order host of its child views.
			panelHostInOrderAppUI.removeAllViews();
		}
	}





}
