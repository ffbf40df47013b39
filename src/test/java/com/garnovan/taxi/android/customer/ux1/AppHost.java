package com.garnovan.taxi.android.customer.ux1;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import stub.backend.LocalBackend;

/**
 * The host's part for tests and the start command: the backend stand-in on 127.0.0.1 (its
 * certificate trusted like a device's trust store would), the server setting the dev picker writes,
 * the launcher intent, and a process exit that ends the run instead of the JVM.
 */
public final class AppHost {
	public static final class ProcessExit extends SecurityException {
		public final int status;
		ProcessExit(int status) { super("process exit " + status); this.status = status; }
	}

	private static LocalBackend backend;

	public static synchronized LocalBackend backend() {
		if (backend == null) {
			try {
				backend = LocalBackend.start();
				LocalBackend.trustLocalCertificate();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.setSecurityManager(new SecurityManager() {
				@Override public void checkPermission(Permission perm) { }
				@Override public void checkPermission(Permission perm, Object context) { }
				@Override public void checkExit(int status) {
					for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
						if (e.getClassName().startsWith("com.garnovan.taxi.android.customer.ux1.utils.U")) throw new ProcessExit(status);
					}
				}
			});
		}
		return backend;
	}

	/** Points the app at the stand-in, as HelperServerSelector does for a picked server. */
	public static void pointAppAtBackend() {
		StaticPreferences.putString("LOGON_SERVER", "127.0.0.1");
		StaticPreferences.putInteger("LOGON_SERVER_PORT", backend().getPort());
		DevConstants.env_server_port = backend().getPort();
		U.updateConfigProviderFromPreferences();
		String base = "127.0.0.1:" + backend().getPort();
		DevConstants.routeServiceUrl = "http://" + base + "/route?";
		DevConstants.exModuleConfigUrl = "https://" + base + "/ac/";
		DevConstants.logUploadUrl = "https://" + base + "/wt/";
		DevConstants.googleTokenInfoUrl = "https://" + base + "/oauth2/v3/tokeninfo?id_token=";
	}

	/** The device's part of locating: permission granted, providers on, and a fix at this place. */
	private static double[] devicePosition;
	private static long lastFix;

	public static void deviceAt(double latitude, double longitude) {
		devicePosition = new double[] { latitude, longitude };
		lastFix = System.currentTimeMillis();
		android.app.Application app = RuntimeEnvironment.getApplication();
		org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		android.location.LocationManager lm = app.getSystemService(android.location.LocationManager.class);
		org.robolectric.shadows.ShadowLocationManager slm = org.robolectric.Shadows.shadowOf(lm);
		slm.setLocationEnabled(true);
		slm.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		slm.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
		for (String provider : new String[] { android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER }) {
			android.location.Location fix = new android.location.Location(provider);
			fix.setLatitude(latitude);
			fix.setLongitude(longitude);
			fix.setAccuracy(10);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
			slm.simulateLocation(fix);
		}
	}

	/** Starts the launcher activity as the home screen would. */
	public static ActivityController<TaxiCustomerActivityMain> launch() {
		pointAppAtBackend();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(TaxiCustomerActivityMain.class, intent).setup();
	}

	/** A device where this account logged in before (saved account, welcome passed), started from the launcher. */
	public static ActivityController<TaxiCustomerActivityMain> launchLoggedIn(String email, String password) {
		TaxiCustomerApplication00.getSingletonsHolder().preferences.setCustomerUsernameAndPassword(email, password, "email", "127.0.0.1");
		com.garnovan.taxi.android.customer.ux1.utils.AppPreferences.setSkipWelcomeScreens();
		return launch();
	}

	/** Runs the main looper (background tasks post to it) until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; visible: " + texts(MainActivityTmp.instance));
			try { Thread.sleep(40); } catch (InterruptedException e) { throw new IllegalStateException(e); }
		}
	}

	public static void waitForText(String text) {
		waitFor("'" + text + "'", () -> find(MainActivityTmp.instance, text) != null, 20000);
	}

	public static void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new IllegalStateException(e); }
		}
	}

	/** One turn of the main looper; the device's GPS repeats its fix every second, as a real one does. */
	public static void idle() {
		ShadowLooper.idleMainLooper();
		if (devicePosition != null && System.currentTimeMillis() - lastFix > 1000) {
			deviceAt(devicePosition[0], devicePosition[1]);
		}
	}

	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		if (a != null) collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The visible view showing exactly this text, or null. */
	public static TextView find(Activity a, String text) {
		return a == null ? null : find(a.getWindow().getDecorView(), text);
	}

	private static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) return t;
		}
		return null;
	}

	/** Clicks the view showing the text, or the nearest clickable parent of it. */
	public static void click(String text) {
		waitForText(text);
		View v = find(MainActivityTmp.instance, text);
		while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	public static void type(int viewId, String text) {
		((TextView) MainActivityTmp.instance.findViewById(viewId)).setText(text);
	}

	/** Waits while another run holds the stand-in's fixed S2DM port, then starts the stand-in. */
	public static LocalBackend backendWhenFree() {
		for (int i = 0; ; i++) {
			try {
				return backend();
			} catch (IllegalStateException x) {
				if (i > 600) throw x;
				try { Thread.sleep(500); } catch (InterruptedException e) { throw new IllegalStateException(e); }
			}
		}
	}

	/** The first view of this class in the tree, or null. */
	public static <T extends View> T viewOf(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			T t = viewOf(((ViewGroup) v).getChildAt(i), type);
			if (t != null) return t;
		}
		return null;
	}

	/** The user opens the drawer and taps these entries in turn (a section unless it is open, then its item). */
	public static void menu(String... entries) {
		androidx.drawerlayout.widget.DrawerLayout dl = viewOf(MainActivityTmp.instance.getWindow().getDecorView(), androidx.drawerlayout.widget.DrawerLayout.class);
		dl.openDrawer(android.view.Gravity.START, false);
		androidx.recyclerview.widget.RecyclerView list = viewOf(dl.getChildAt(dl.getChildCount() - 1), androidx.recyclerview.widget.RecyclerView.class);
		waitFor("the drawer", () -> list.isShown() && list.getChildCount() > 0, 20000);
		for (int i = 0; i < entries.length; i++) {
			if (i + 1 < entries.length && scrollTo(list, entries[i + 1]) != null) continue; // section already open
			View v = scrollTo(list, entries[i]);
			if (v == null) throw new AssertionError("no menu entry '" + entries[i] + "'; visible: " + texts(MainActivityTmp.instance));
			while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
			v.performClick();
			pump(200);
		}
		// The drawer's closing animation (which does not run here) ends closed.
		dl.closeDrawer(android.view.Gravity.START, false);
		pump(200);
	}

	/** Scrolls the list from its top as a user would until the entry shows; null if it has none. */
	private static View scrollTo(androidx.recyclerview.widget.RecyclerView list, String text) {
		list.scrollToPosition(0);
		pump(100);
		while (true) {
			View v = find(list, text);
			if (v != null || !list.canScrollVertically(1)) return v;
			list.scrollBy(0, list.getHeight() / 2);
			pump(100);
		}
	}

	private AppHost() { }
}
