package com.garnovan.taxi.android.lib.ui;

import android.view.ViewGroup;

/**
 * A panel of the app's own UI, placed into a host view group and shown / torn down by its owner.
 */
public interface IFragment {

	void setHost(ViewGroup host);

	void showView();

	void refresh();

	void teardown();

	boolean isVisible();

	/**
	 * Whether the panel is to be shown in the given state (one of its visible states).
	 */
	boolean isVisible(String stateId);
}
