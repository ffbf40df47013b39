package com.garnovan.taxi.android.customer.ux1;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** The host's part: the device's own TabHost (Robolectric's stand-in for it never shows a tab's content). */
@Implements(TabHost.class)
public class ShadowDeviceTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class DeviceTabSpec {
	}
}
