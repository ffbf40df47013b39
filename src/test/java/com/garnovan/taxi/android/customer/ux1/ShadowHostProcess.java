/*
 * Makes ActivityManager report every running process as the current one. Each entry's pid is set
 * to this process and its name to the package name plus processSuffix. Code that checks which
 * process it runs in therefore sees the suffix chosen here.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** The host's part: the process the manifest gives the component under test (":core" for the main activity). */
@Implements(ActivityManager.class)
public class ShadowHostProcess extends ShadowActivityManager {
	/**
	 * Public and static, so a test can pick another process suffix before the component starts.
	 */
	public static String processSuffix = ":core";

	@Implementation
	@Override
	protected List<RunningAppProcessInfo> getRunningAppProcesses() {
		// The entries come from Robolectric's own shadow and are changed in place before being
		// returned.
		List<RunningAppProcessInfo> list = super.getRunningAppProcesses();
		for (RunningAppProcessInfo info : list) {
			info.pid = android.os.Process.myPid();
			info.processName = RuntimeEnvironment.getApplication().getPackageName() + processSuffix;
		}
		return list;
	}
}
