package com.garnovan.taxi.android.customer.ux1;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost run its own code (tab indicators in the TabWidget, the current tab's content shown) instead of Robolectric's fake. */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	/** The tab specs keep their own indicator and content too. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
