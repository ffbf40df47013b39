/*
 * Provides an untitled screen on an empty layout that, once it gains screen ownership, hands a
 * call to doOnBack to U.postToUIThread; every other override only logs the lifecycle step through
 * logMonitorScreenState before delegating to the superclass.
 */
package com.garnovan.taxi.android.customer.ux1.x_home;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class MainAppDummyHolderScreen extends AbstractUXScreen {


	public MainAppDummyHolderScreen(SingletonsHolder singletonsHolder, Object initdata) {
		// The layout is common_empty_view, so this screen adds no widgets of its own.
		super(singletonsHolder, R.layout.common_empty_view);

		monitorScreenState = true;
		monitorScreenStateDebugPrefix = "MainAppDummyHolderScreen";
		

	}

	@Override
	protected void createView() {
		super.createView();
		// A null title with false passed, so no title text is set for this screen.
		setScreenTitle(null, false);
	}
	
	@Override
	public void showView() {
		logMonitorScreenState("showView");
		super.showView();
	}

	@Override
	public void onPreGotScreenOwnership() {
		logMonitorScreenState("onPreGotScreenOwnership");
		super.onPreGotScreenOwnership();
	}

	@Override
	public void onGotScreenOwnership() {
		logMonitorScreenState("onGotScreenOwnership");
		super.onGotScreenOwnership();

        // doOnBack is wrapped in a Runnable and passed to U.postToUIThread, not called inline, and
        // only after super.onGotScreenOwnership has run.
        U.postToUIThread(new Runnable() {
            @Override
            public void run() {
                doOnBack();
            }
        });
	}

	@Override
	public void onLostScreenOwnership() {
		logMonitorScreenState("onLostScreenOwnership");
		super.onLostScreenOwnership();
	}
	
	@Override
	public void teardown() {
		logMonitorScreenState("teardown");
		super.teardown();
	}
	


}
