package com.garnovan.taxi.android.customer.ux1;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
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
				backend = LocalBackend.start(0);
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
		DevConstants.s2dmServicePort = backend().getS2dmPort();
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
		if (!googlePlayServices) deviceHasGooglePlayServices();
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

	/**
	 * The host's part of the app's restart after its process exit: a new process (the static screen state and the injector with
	 * the model as new), the application created again, and the launcher starting the main activity.
	 */
	public static ActivityController<TaxiCustomerActivityMain> restart() {
		com.garnovan.taxi.android.customer.ux1.utils.AppStateHelper.setHomeScreenOpened(false);
		org.robolectric.util.ReflectionHelpers.setField(com.garnovan.taxi.android.guice_bind.GuiceIngector.getInstance(), "injector", null);
		RuntimeEnvironment.getApplication().onCreate();
		return launch();
	}

	/** The device's Google Play services: its registration service issues the app's push token. */
	public static final String GMS = "com.google.android.gms", FCM_TOKEN = "fcm-token-of-this-device:APA91b";

	private static boolean googlePlayServices;

	private static void deviceHasGooglePlayServices() {
		googlePlayServices = true;
		android.app.Application app = RuntimeEnvironment.getApplication();
		android.content.pm.PackageInfo gms = new android.content.pm.PackageInfo();
		gms.packageName = GMS;
		gms.versionCode = 19_530_000;
		org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(gms);
		HandlerThread t = new HandlerThread("gms");
		t.start();
		Messenger register = new Messenger(new Handler(t.getLooper()) {
			@Override public void handleMessage(Message request) {
				Bundle answer = new Bundle(), data = new Bundle();
				answer.putString("registration_id", FCM_TOKEN);
				data.putBundle("data", answer);
				Message reply = Message.obtain();
				reply.arg1 = request.arg1;
				reply.setData(data);
				try { request.replyTo.send(reply); } catch (RemoteException e) { throw new IllegalStateException(e); }
			}
		});
		org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(GMS),
				new ComponentName(GMS, GMS + ".gcm.RegisterService"), register.getBinder());
	}

	/** The activity the manifest gives an intent. */
	public static String resolved(Intent intent) {
		return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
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

	/** The first view of this class in the tree, or null. */
	public static <T extends View> T viewOf(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			T t = viewOf(((ViewGroup) v).getChildAt(i), type);
			if (t != null) return t;
		}
		return null;
	}

	/** Taps the list row showing the text, as a finger on an AdapterView item does (its item click). */
	public static void clickListItem(String text) {
		waitForText(text);
		View v = find(MainActivityTmp.instance, text);
		while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		ShadowLooper.idleMainLooper();
	}

	/** Lets ms of device time pass: the main looper's clock (SystemClock) moves along, so delayed posts and elapsed-time checks fire. */
	public static void pass(long ms) {
		for (long t = 0; t < ms; t += 50) {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new IllegalStateException(e); }
		}
	}

	/** As waitFor, with device time passing (see pass). */
	public static void passUntil(String what, BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; visible: " + texts(MainActivityTmp.instance));
			pass(100);
		}
	}

	/** The display's part: frames drawn for this long (animations such as the drawer's slide settle in them). */
	public static void render(long ms) {
		View decor = MainActivityTmp.instance.getWindow().getDecorView();
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
		for (long t = 0; t < ms; t += 16) {
			ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
			decor.draw(new android.graphics.Canvas(bm));
		}
	}

	/** Taps the toolbar's navigation button: the drawer's menu button on the home screen, the back arrow on others. */
	public static void toolbarButton() {
		androidx.appcompat.widget.Toolbar bar = MainActivityTmp.instance.findViewById(R.id.toolbarMainActivity);
		for (int i = 0; i < bar.getChildCount(); i++) {
			View v = bar.getChildAt(i);
			if (v instanceof android.widget.ImageButton && java.util.Objects.equals(bar.getNavigationContentDescription(), v.getContentDescription())) v.performClick();
		}
		render(600);
	}

	/** Opens the drawer with the toolbar's menu button, then taps its entries in turn (a section unless it is open, then its item). */
	public static void menu(String... entries) {
		toolbarButton();
		androidx.drawerlayout.widget.DrawerLayout dl = viewOf(MainActivityTmp.instance.getWindow().getDecorView(), androidx.drawerlayout.widget.DrawerLayout.class);
		androidx.recyclerview.widget.RecyclerView list = viewOf(dl.getChildAt(dl.getChildCount() - 1), androidx.recyclerview.widget.RecyclerView.class);
		waitFor("the drawer", () -> list.isShown() && list.getChildCount() > 0, 20000);
		for (int i = 0; i < entries.length; i++) {
			if (i + 1 < entries.length && scrollTo(list, entries[i + 1]) != null) continue; // section already open
			View v = scrollTo(list, entries[i]);
			if (v == null) throw new AssertionError("no menu entry '" + entries[i] + "'; visible: " + texts(MainActivityTmp.instance));
			while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
			v.performClick();
			render(600);
		}
	}

	/** Drawer "Scan a code": the app starts its scan request and the scanner (through the proxy activity) returns the link it read. Gives back the request. */
	public static Intent scanCode(ActivityController<TaxiCustomerActivityMain> main, String link) {
		menu("Scan a code");
		Intent scan = org.robolectric.Shadows.shadowOf(main.get()).getNextStartedActivityForResult().intent;
		main.pause();
		org.robolectric.Shadows.shadowOf(main.get()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data_url", link));
		main.resume();
		return scan;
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

	/** The root views of all windows (activities, dialogs, popups), the newest first. */
	public static List<View> windows() {
		android.view.WindowManagerGlobal g = android.view.WindowManagerGlobal.getInstance();
		List<View> out = new ArrayList<>();
		for (String name : g.getViewRootNames()) {
			View v = g.getRootView(name);
			if (v != null && v.getVisibility() == View.VISIBLE && v.isAttachedToWindow()) out.add(0, v);
		}
		return out;
	}

	/** The visible texts of all windows, the newest first. */
	public static List<String> allTexts() {
		List<String> out = new ArrayList<>();
		for (View w : windows()) collect(w, out);
		return out;
	}

	/** Waits for the text in any window, then taps it (a list row through its list). */
	public static void tap(String text) {
		View[] hit = new View[1];
		waitFor("'" + text + "' in any window", () -> {
			for (View w : windows()) if ((hit[0] = find(w, text)) != null) return true;
			return false;
		}, 20000);
		View v = hit[0];
		while (!v.isClickable() && v.getParent() instanceof View) {
			View parent = (View) v.getParent();
			if (parent instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				ShadowLooper.idleMainLooper();
				return;
			}
			v = parent;
		}
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The list row (child of a ListView/RecyclerView) that shows this text in the main window. */
	public static View row(String text) {
		waitForText(text);
		View v = find(MainActivityTmp.instance, text);
		while (!(v.getParent() instanceof android.widget.AdapterView || v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
		return v;
	}

	/** The map renderer (MapView stand-in) on the main activity. */
	public static com.mapbox.old_mapboxsdk.views.MapView mapView() {
		List<View> all = new ArrayList<>(List.of(MainActivityTmp.instance.getWindow().getDecorView()));
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof com.mapbox.old_mapboxsdk.views.MapView) return (com.mapbox.old_mapboxsdk.views.MapView) all.get(i);
			if (all.get(i) instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) all.get(i)).getChildCount(); k++) all.add(((ViewGroup) all.get(i)).getChildAt(k));
		}
		return null;
	}

	/** The visible view with this id in the main window (screens below the top one are hidden), or null. */
	public static View visible(int id) {
		return visible(MainActivityTmp.instance.getWindow().getDecorView(), id);
	}

	private static View visible(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v.getId() == id) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View r = visible(((ViewGroup) v).getChildAt(i), id);
			if (r != null) return r;
		}
		return null;
	}

	/** A one-finger drag on the window from (x, y) by (dx, dy) pixels, as the touch screen delivers it. */
	public static void drag(float x, float y, float dx, float dy) {
		View w = MainActivityTmp.instance.getWindow().getDecorView();
		long t = android.os.SystemClock.uptimeMillis();
		w.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) w.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		w.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** Waits for the visible view with this id, then clicks it. */
	public static void tapId(int id) {
		waitFor("view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), () -> visible(id) != null, 20000);
		visible(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A finger tap on the main window at this point (e.g. beside the open drawer, which closes it), then frames. */
	public static void touch(float x, float y) {
		View decor = MainActivityTmp.instance.getWindow().getDecorView();
		long t = android.os.SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		render(600);
	}

	private AppHost() { }
}
