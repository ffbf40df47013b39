/*
 * Gathers static helpers shared by the customer app: account and coverage checks on Model,
 * resource string and HTML formatting, money and distance formatting, and dialogs for voucher and
 * referral responses. Many methods reach global state through TaxiCustomerApplication00's
 * SingletonsHolder, the MainActivityTmp instance and DevConstants fields, so the application and
 * main activity must already exist when they run. Deep-link handling reads the single
 * ExternalDelayedRequest stored in the model and either peeks at it or clears it before showing a
 * dialog. Debug log files are read, prefixed, deleted and then passed to L.warn as one block, and
 * small files in the private warn_log directory hold install codes. Every exit path saves a reason
 * into StaticPreferences before calling System.exit.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.core.lib.LocAddressBeanFixed;
import com.garnovan.core.lib.api.IConfigProvider;
import com.garnovan.core.lib.api_impl.IPAddressResolver;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.MemoryLoggerHelper;
import com.garnovan.easytaxi.services.mappmodel.LocationBean;
import com.garnovan.easytaxi.services.mappmodel.POIBean;
import com.garnovan.easytaxi.services.mappmodel.client.RefCodeRegistrationResponse;
import com.garnovan.easytaxi.services.mappmodel.client.VoucherUsageBean;
import com.garnovan.taxi.android.OmgApplication;
import com.garnovan.taxi.android.customer.ux1.AA;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.api.ITasksHelper;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3Utils;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogManager;
import com.garnovan.taxi.android.customer.ux1.model.ExternalDelayedRequest;
import com.garnovan.taxi.android.customer.ux1.model.ExternalLink;
import com.garnovan.taxi.android.customer.ux1.model.ExternalLinkParser;
import com.garnovan.taxi.android.customer.ux1.model.LocalAreaServiceInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalConfig_TileSource;
import com.garnovan.taxi.android.customer.ux1.model.LocalPromoCodeRegistrationResponse;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.preferences.CustomerUXPreferences;
import com.garnovan.taxi.android.customer.ux1.service_proxy.ServiceProxy;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;
import com.garnovan.taxi.android.utils.DebugExtraWorkflowFileLoggerHelper;
import com.garnovan.taxi.android.utils.FileLoggerHelper;
import com.garnovan.taxi.android.utils.UA;
import com.garnovan.taxi.android.utils.ViewTagParser;
import com.garnovan.taxi.customer.core_impl.config.ConfigProviderProxy;
import com.garnovan.taxi.customer.core_impl.config.CustomerConfigProvider;
import com.garnovan.taxi.customer.core_impl.model.LocAddressBeanExternalData;
import com.garnovan.taxi.customer.core_impl.model.LocalDriverInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalLoggedUserInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;
import com.garnovan.taxi.customer.lib.DialogType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import com.garnovan.taxi.android.customer.ux1.Constants;

/**
 * Every member declared here is static; the static fields cache values such as the currency code,
 * an installed-app check, a decimal format and decoded bitmaps for the life of the process.
 */
public class U extends UA {

    /**
     * Filled lazily by getDefaultCurrencyCode from R.string.def_currency_code on first use and
     * never cleared; it is bypassed whenever DevConstants.currencyCodeForLoggedUser is set.
     */
    public static String defCurrencyCode;

    /**
     * Tri-state cache read by the method of the same name: null means not yet checked. Once set it
     * is never reset here, so installing or removing the app later is not seen until the process
     * restarts.
     */
    public static Boolean isFacebookAppInstalled;

    /**
     * Progress buffer for dumpFileSystemInfoImpl; keeping it static lets dumpFileSystemInfo print
     * the text gathered so far when a step throws.
     */
    private static String tempdumpFileSystemInfo;

    /**
     * In-memory event buffer filled by logStackScreenEvent and drained by flushLoggedScreenEvents.
     */
    public static MemoryLoggerHelper debugScreenEventsLogger = new MemoryLoggerHelper();

    /**
     * Measures the view, lays it out at the origin with its measured size and draws it into a new
     * ARGB_8888 bitmap of that size. Because it calls layout, it moves the view's bounds. A
     * measured width or height of zero makes Bitmap.createBitmap throw IllegalArgumentException.
     */
    public static Bitmap viewToBitmap(View view) {
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(c);
        return b;
    }

    /**
     * With no logged user the account counts as active and the method returns false; otherwise the
     * result is the negation of isActive().
     */
    public static boolean isAccountInactive(Model model) {
        if (model.getLoggedUserInfo() != null) {
            return !model.getLoggedUserInfo().isActive();
        } else {
            return false;
        }
    }

    /**
     * The block deadline is kept on the SystemClock.elapsedRealtime() clock, so it is compared
     * with the current elapsed realtime; e.g. a deadline of 50,000 ms with now at 40,000 ms means
     * blocked for 10 more seconds. Wall-clock changes do not affect this check. No logged user
     * means not blocked.
     */
    public static boolean isBlockedAccessToOrders(Model model) {
        if (model.getLoggedUserInfo() != null) {
            long realtimeNow = SystemClock.elapsedRealtime();
            long realtimeBlockedUntilRealtime = model.getLoggedUserInfo().getBlockAccessToOrdersUntilRealTime();

            return (realtimeBlockedUntilRealtime > realtimeNow);
        } else {
            return false;
        }
    }

    /**
     * True when any of three causes holds, checked in order: inactive account, blocked order
     * access, or the coverage info reporting the location out of taxi service. The first two
     * tolerate a null logged user; the third needs getLocalServiceCoverageInfo() to be non-null.
     */
    public static boolean isOutOfService(Model model) {
        if (isAccountInactive(model)) {
            return true;
        }
        if (isBlockedAccessToOrders(model)) {
            return true;
        }

        if (model.getLocalServiceCoverageInfo().isOutOfTaxiService()) {
            return true;
        }

        return false;
    }

    /**
     * DevConstants.ignoreNoServiceError short-circuits every check. Otherwise the taxi flow is
     * available only when not out of service and the coverage info returns a non-empty array of
     * area services for process 1; null and empty arrays both give false.
     */
    public static boolean isTaxiProcessAvailable(Model model) {
        if (DevConstants.ignoreNoServiceError) {
            return true;
        }

        if (isOutOfService(model)) {
            return false;
        }

        LocalAreaServiceInfo servicesForProcess[] = model.getLocalServiceCoverageInfo().getAreaServicesForProcess(1);
        if ((servicesForProcess != null) && (servicesForProcess.length != 0)) {
            return true;
        }

        return false;
    }

    /**
     * Credentials are cleared before restartApp because restartApp ends with System.exit, after
     * which nothing further in this method would run.
     */
    public static void logoutAndRestartApp(String exitReason, String callerDebugPrefix) {
        clearLogonInfo(callerDebugPrefix);
        restartApp(exitReason);
    }

    /**
     * Builds the log prefix from callerDebugPrefix or a default, then nulls both stored password
     * slots and the service proxy's credentials. The stored username is left in place, and it is
     * read only for the log line.
     */
    private static void clearLogonInfo(String callerDebugPrefix) {
        SingletonsHolder singletonsHolder = TaxiCustomerApplication00.getSingletonsHolder();
        CustomerUXPreferences preferences = singletonsHolder.uxpreferences;
        ServiceProxy serviceProxy = singletonsHolder.serviceProxy;

        String debugst = "";
        if (callerDebugPrefix == null) {
            debugst += "[utils] - ";
        } else {
            debugst += callerDebugPrefix;
        }
        String email = preferences.getCustomerUsername();
        debugst += "[auth] do logout [email: " + email + "]";
        L.warn(debugst);

        preferences.setCustomerPassword(null);
        preferences.setCustomerAltPassword(null);

        serviceProxy.setCredentials(null, null, null);
    }

    /**
     * Uses the OmgApplication context; if that is null the restart activity is skipped, but the
     * process still exits.
     */
    public static void restartApp(String exitReason) {
        restartApp(OmgApplication.getContext(), exitReason);
    }

    /**
     * Starts the restart activity through doRestartApp only for a non-null context, then always
     * saves exitReason and ends the process with code 0.
     */
    public static void restartApp(Context context, String exitReason) {
        if (context != null) {
            U.doRestartApp(context, 500);
        }
        exit(0, exitReason);
    }

    /**
     * The reason is saved before System.exit because no code runs after it; getExitReason reads
     * the saved value back.
     */
    public static void exit(int exitCode, String exitReason) {
        saveExitReason(exitReason);
        System.exit(exitCode);
    }

    /**
     * Finishes the activity first and calls System.exit 10 ms later through postToUIThreadDelayed,
     * so finish() returns before the process ends. exitCode is final so the Runnable can capture
     * it.
     */
    public static void exit(Activity activity, final int exitCode, String exitReason) {
        saveExitReason(exitReason);

        activity.finish();
        U.postToUIThreadDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(exitCode);
            }
        }, 10);
    }

    /**
     * Same sequence as restartApp(context, reason) but without the null check, so a null context
     * reaches doRestartApp, and with a wait value of 2000 ms.
     */
    public static void restartAppNow(Context context, String exitReason) {
        U.doRestartApp(context, 2000);
        exit(0, exitReason);
    }

    /**
     * Recursive walk over a view tree. A view whose tag lists view_mode entries is made VISIBLE if
     * viewMode is among them and GONE otherwise, and its children are not visited; a view without
     * such entries passes the call on to each child. The tag parsed is each view's own getTag()
     * cast to String, so a non-String tag throws ClassCastException; viewTag itself only acts as a
     * null guard that stops the walk.
     */
    public static void adjustViewVisibilityBasedOnViewMode(View view, Object viewTag, String viewMode) {
        if (viewTag == null) return;

        String tagValue = (String) view.getTag();

        Map<String, String> visibleViewModes = ViewTagParser.getViewVisibleModes("view_mode", tagValue);
        // A non-empty map means this view decides its own visibility, and the return below skips
        // its whole subtree.
        if (visibleViewModes.size() != 0) {
            if (visibleViewModes.get(viewMode) != null) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
            return;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = viewGroup.getChildAt(i);
                adjustViewVisibilityBasedOnViewMode(childView, viewTag, viewMode);
            }
        }
    }

    /**
     * Formats a resource string with one argument using the OmgApplication context.
     */
    public static String formatString(int resId, String argument) {
        return formatString(OmgApplication.getContext(), resId, argument);
    }

    public static String formatString(Context context, int resId, String argument) {
        String st_source = context.getResources().getString(resId);
        return String.format(st_source, argument);
    }

    public static String xformatString(String format, Object... arguments) {
        return String.format(format, arguments);
    }

    /**
     * Alias of xgetString. The y-prefixed formatters below catch failures, while the x-prefixed
     * ones let exceptions reach the caller.
     */
    public static String ygetString(int resId) {
        return U.xgetString(resId);
    }

    /**
     * Any Throwable from loading or formatting, such as a missing resource or a mismatched
     * argument type, is passed to L.warn and the literal text "null" is returned, so callers
     * always get a non-null string. st_src is declared outside the try so the warning can show the
     * pattern that failed.
     */
    public static String yformatString(int resId, Object... arguments) {

        String st_src = null;
        try {
            st_src = ygetString(resId);
            return String.format(st_src, arguments);
        } catch (Throwable x) {
            L.warn("   ** x in yformatString [" + resId + " / " + st_src + "]", x);
        }

        return "null";
    }

    /**
     * On a format failure the unformatted pattern comes back, e.g. "%d km" with a String argument
     * returns "%d km" instead of throwing. A null pattern makes String.format throw
     * NullPointerException, which is caught, so null is returned.
     */
    public static String yformatString(String st_src, Object... arguments) {
        try {
            return String.format(st_src, arguments);
        } catch (Throwable x) {
            L.warn("   ** x in yformatString [" + st_src + "]", x);
        }

        return st_src;
    }

    /**
     * Loads the resource and parses it with the single-argument Html.fromHtml, which uses the
     * platform's legacy parsing mode.
     */
    public static Spanned ygetHtml(int resId) {
        String st_src = ygetString(resId);
        return ygetHtml(st_src);
    }

    public static Spanned ygetHtml(String st_src) {
        return Html.fromHtml(st_src);
    }

    /**
     * If formatting fails, yformatString yields "null" and that text is what gets rendered.
     */
    public static Spanned yformatHtml(int resId, Object... arguments) {
        String st_src = yformatString(resId, arguments);
        return ygetHtml(st_src);
    }

    /**
     * On a format failure the raw pattern is rendered as HTML.
     */
    public static Spanned yformatHtml(String st_src, Object... arguments) {
        String theRes = yformatString(st_src, arguments);
        return ygetHtml(theRes);
    }

    /**
     * Unlike yformatHtml, a format error propagates to the caller.
     */
    public static Spanned xformatHtml(int resId, Object... arguments) {
        String st_src = xformatString(resId, arguments);
        return Html.fromHtml(st_src);
    }

    public static Spanned xformatHtml(String st_src, Object... arguments) {
        st_src = String.format(st_src, arguments);
        return Html.fromHtml(st_src);
    }

    /**
     * Reads through the OmgApplication context, so the application must be initialised; an unknown
     * id throws Resources.NotFoundException.
     */
    public static String xgetString(int resId) {
        return OmgApplication.getContext().getResources().getString(resId);
    }

    public static String xformatString(int resId, Object... arguments) {
        Context context = OmgApplication.getContext();

        return xformatString(context, resId, arguments);
    }

    /**
     * Throws on an unknown resource id or on arguments that do not fit the pattern, e.g.
     * MissingFormatArgumentException for a %2$s with one argument.
     */
    public static String xformatString(Context context, int resId, Object... arguments) {
        String st_source = context.getResources().getString(resId);
        return String.format(st_source, arguments);
    }

    /**
     * Uses TaxiCustomerApplication00's context, whereas most string helpers here use
     * OmgApplication's.
     */
    public static String getMonthName(int monthNumber) {
        Context context = TaxiCustomerApplication00.getContext();
        return getMonthName(context, monthNumber);
    }

    /**
     * monthNumber follows the zero-based java.util.Calendar constants: Calendar.JANUARY is 0 and
     * Calendar.DECEMBER is 11. So 0 returns the January string, while 12 or -1 return "N/A".
     */
    public static String getMonthName(Context context, int monthNumber) {
        // -1 marks no match; the empty default branch leaves it unchanged.
        int monthStringResId = -1;
        switch (monthNumber) {
            case Calendar.JANUARY:
                monthStringResId = R.string.month_name_january;
                break;
            case Calendar.FEBRUARY:
                monthStringResId = R.string.month_name_february;
                break;
            case Calendar.MARCH:
                monthStringResId = R.string.month_name_march;
                break;
            case Calendar.APRIL:
                monthStringResId = R.string.month_name_april;
                break;
            case Calendar.MAY:
                monthStringResId = R.string.month_name_may;
                break;
            case Calendar.JUNE:
                monthStringResId = R.string.month_name_june;
                break;
            case Calendar.JULY:
                monthStringResId = R.string.month_name_july;
                break;
            case Calendar.AUGUST:
                monthStringResId = R.string.month_name_august;
                break;
            case Calendar.SEPTEMBER:
                monthStringResId = R.string.month_name_september;
                break;
            case Calendar.OCTOBER:
                monthStringResId = R.string.month_name_october;
                break;
            case Calendar.NOVEMBER:
                monthStringResId = R.string.month_name_november;
                break;
            case Calendar.DECEMBER:
                monthStringResId = R.string.month_name_december;
                break;
            default:
        }

        if (monthStringResId != -1) {
            return context.getResources().getString(monthStringResId);
        } else {
            return "N/A";
        }
    }

    /**
     * Converts the display height from pixels to dp and compares it with 580; e.g. 1920 px at
     * density 3.0 gives 640 dp, not small, while 1280 px at density 2.5 gives 512 dp, small.
     */
    public static boolean isSmallScreen() {
        boolean smallScreen;
        int height = U.getScreenHeight();
        float dpHeight = U.convertPixelsToDps(height);
        // screen with dpHeight < 580
        if (dpHeight < 580) {
            smallScreen = true;
        } else {
            smallScreen = false;
        }
        return smallScreen;
    }

    public static int getScreenHeight() {
        return getScreenDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return getScreenDisplayMetrics().widthPixels;
    }

    /**
     * Reads the default display's metrics through the window manager on each call;
     * Display.getMetrics does not necessarily report the raw panel size, so heightPixels can be
     * smaller than the physical screen.
     */
    public static DisplayMetrics getScreenDisplayMetrics() {
        Display display = ((WindowManager) OmgApplication.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return metrics;
    }

    /**
     * Keeps the deprecated FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET in one wrapper so the deprecated
     * constant appears only here.
     */
    private static void deprecatedSet_FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    }

    /**
     * Opens the system chooser for ACTION_SEND with a fixed subject and text. There is no
     * try/catch here, and a non-Activity context without FLAG_ACTIVITY_NEW_TASK makes
     * startActivity throw.
     */
    public static void shareText(Context context) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        deprecatedSet_FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET(sendIntent);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check this great app !");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Check this great app !");
        context.startActivity(Intent.createChooser(sendIntent, "Share using ?"));
    }

    /**
     * Defaults the POI type to LocalPOI.TYPE_USER_POI.
     */
    public static LocalPOI createLocalPOIFromLab(LocAddressBean lab) {
        return createLocalPOIFromLab(lab, LocalPOI.TYPE_USER_POI);
    }

    /**
     * Copies the coordinates and processed resolved address; the server POI id and name come from
     * the external data when present, otherwise 0 and an empty string. The cast assumes any
     * external data is a LocAddressBeanExternalData, so another type throws ClassCastException. A
     * null bean yields null.
     */
    public static LocalPOI createLocalPOIFromLab(LocAddressBean lab, int customPoiType) {
        if (lab == null) return null;

        double latitude = lab.getLatitude();
        double longitude = lab.getLongitude();
        String displayedName = lab.getProcessedResolvedAddress();

        int serverPoiId = 0;
        String serverPOIName = "";

        LocAddressBeanExternalData myExternalData = (LocAddressBeanExternalData) lab.getExternalData();
        if (myExternalData != null) {
            serverPoiId = myExternalData.serverPoiId;
            serverPOIName = myExternalData.serverPOIName;
        }

        int type = customPoiType;
        return new LocalPOI(latitude, longitude, displayedName, serverPoiId, serverPOIName, type);
    }

    /**
     * 0 stands for no server POI, matching createPOIBeanFromLocalPOI, which turns 0 into a null
     * id.
     */
    public static int getServerPoiId(LocAddressBean lab) {
        if (lab == null) return 0;

        LocAddressBeanExternalData myExternalData = (LocAddressBeanExternalData) lab.getExternalData();
        if (myExternalData == null) return 0;

        return myExternalData.serverPoiId;
    }

    /**
     * Falls back to TYPE_USER_POI when there is no bean or no external data.
     */
    public static int getTypeFromExternalData(LocAddressBean lab) {
        if (lab == null) return LocalPOI.TYPE_USER_POI;

        LocAddressBeanExternalData myExternalData = (LocAddressBeanExternalData) lab.getExternalData();
        if (myExternalData == null) return LocalPOI.TYPE_USER_POI;

        return myExternalData.serverPOIType;
    }

    /**
     * Builds the service POI model from a local POI; a server id of 0 becomes a null id, e.g. 42
     * stays 42 but 0 becomes null. A null localPOI throws NullPointerException.
     */
    public static POIBean createPOIBeanFromLocalPOI(LocalPOI localPOI) {
        POIBean poiBean = new POIBean();
        LocationBean locationBean = new LocationBean();
        locationBean.setLatitude(localPOI.getLatitude());
        locationBean.setLongitude(localPOI.getLongitude());
        poiBean.setLocation(locationBean);

        String name = localPOI.getServerPOIName();
        poiBean.setName(name);

        String address = localPOI.getResolvedAddress();
        poiBean.setAddress(address);

        poiBean.setPoiID(localPOI.getServerPoiId() != 0 ? Integer.valueOf(localPOI.getServerPoiId()) : null);

        return poiBean;
    }

    /**
     * Needs the MainActivityTmp instance to exist.
     */
    public static void forceNotify() {
        MainActivityTmp.getInstance().doForceNotify();
    }


    /**
     * Takes the content URI string from the result intent. A missing data string ends the call
     * with a warning, and the callback is then never invoked; other failures are caught and passed
     * to L.warn.
     */
    public static void uploadOwnImage(Context context, ITasksHelper tasksHelper, Intent intent, IFinishTaskCallback<Object> finishTaskCallback) {

        try {
            String urlst = intent.getDataString();
            if (urlst == null) {
                L.warn("(urlst == null) in uploadOwnImage");
                return;
            }

            U.uploadOwnImage(context, tasksHelper, urlst, finishTaskCallback);

        } catch (Throwable x) {
            L.warn("x in uploadOwnImage1", x);
        }
    }

    /**
     * Two-pass decode: the first pass reads only the bounds, the second decodes with a
     * power-of-two inSampleSize. The bitmap is then compressed to JPEG at quality 50 and the
     * bytes, with the debug summary, go to tasksHelper.upload_user_profile_image. Any failure,
     * including an unknown size or a null bitmap, is caught and passed to L.warn with the
     * accumulated debugst, and the callback is not reached from here.
     */
    public static void uploadOwnImage(Context context, ITasksHelper tasksHelper, String urlst, IFinishTaskCallback<Object> finishTaskCallback) {
        String debugst = "";
        try {
            Uri uri = Uri.parse(urlst);
            debugst += " url: " + uri;

            // The stream is opened twice because the bounds-only decode consumes the first stream
            // without producing a bitmap.
            InputStream is = context.getContentResolver().openInputStream(uri);

            BitmapFactory.Options o = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth, outHeight and outMimeType, leaving them at -1
            // when the data cannot be decoded; the check below turns that into an exception.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, o);
            is.close();
            int defSizeHack = 160;
            int inSampleSize = 1;
            int imageHeight = o.outHeight;
            int imageWidth = o.outWidth;

            String outMimeType = o.outMimeType;

            debugst += ", size: " + imageWidth + " x " + imageHeight + ", imageType: " + outMimeType;

            if ((imageHeight == -1) || (imageWidth == -1)) {
                throw new RuntimeException("bad size");
            }

            // Doubles inSampleSize while both half-sides, divided by it, stay above 160. Trace for
            // 1280 x 960: halves are 640 and 480, both above 160, so 2; 320 and 240, so 4; 160 is
            // not above 160, so it stops at 4 and the decode is about 320 x 240. An image with one
            // side at 200 or less keeps 1, since both halves must exceed 160.
            if ((imageHeight > defSizeHack) || (imageWidth > defSizeHack)) {
                final int halfHeight = imageHeight / 2;
                final int halfWidth = imageWidth / 2;
                while ((halfHeight / inSampleSize) > defSizeHack
                        && (halfWidth / inSampleSize) > defSizeHack) {
                    inSampleSize *= 2;
                }
            }

            debugst += ", inSampleSize: " + inSampleSize;

            is = context.getContentResolver().openInputStream(uri);
            debugst += ", is: " + is;

            BitmapFactory.Options oo = new BitmapFactory.Options();
            oo.inSampleSize = inSampleSize;
            Bitmap scaledImage = BitmapFactory.decodeStream(is, null, oo);
            is.close();
            debugst += ", scaledImage: " + scaledImage;
            if (scaledImage == null) {
                throw new RuntimeException("(scaledImage == null)");
            }

            int width = scaledImage.getWidth();
            int height = scaledImage.getHeight();
            debugst += ", scaled size: " + width + " x " + height;

            // convert to byte array
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap.CompressFormat formatX = Bitmap.CompressFormat.JPEG;
            Bitmap.CompressFormat format = formatX;
            scaledImage.compress(format, 50, baos);
            byte[] b = baos.toByteArray();
            debugst += ", b.length: " + b.length;

            tasksHelper.upload_user_profile_image(b, debugst, finishTaskCallback);

        } catch (Throwable x) {
            L.warn("x in uploadOwnImage", x);
            L.warn("uploadOwnImage - debugst: " + debugst);
        }
    }

    public static LocAddressBean createFromPOI(LocalPOI poi) {
        return createFromPOI(poi, null);
    }

    /**
     * Wraps the POI's coordinates and resolved address in a fixed address bean whose external data
     * records the POI and the optional poiSource; a null POI gives null. This is the reverse
     * direction of createLocalPOIFromLab.
     */
    public static LocAddressBean createFromPOI(LocalPOI poi, String poiSource) {
        if (poi == null) return null;

        LocAddressBeanExternalData serverPOI_AsExternalData = LocAddressBeanExternalData.createDataForServerPOI(poi, poiSource);
        return new LocAddressBeanFixed(poi.getLatitude(), poi.getLongitude(), poi.getResolvedAddress(), serverPOI_AsExternalData);
    }

    /**
     * Voice messaging needs driver voice capability and one of three order states: driving to the
     * client, on start, or travelling. When the capability is true, a null state id throws
     * NullPointerException because equals is called on it.
     */
    public static boolean isVoiceMessagingAvailable(Model model) {
        String currentState = model.getCurrentStateId();
        return model.getLocalOrderServerInfo().driverHasVoiceCapabilities()
                && (currentState.equals("TAXI_ORDER_DRIVING_TO_CLIENT")
                || currentState.equals("TAXI_ORDER_ON_START")
                || currentState.equals("TAXI_ORDER_TRAVELLING"));
    }

    /**
     * Splits a query string on '&' and URL-decodes each key and value as UTF-8, keeping insertion
     * order; a repeated key overwrites the value but keeps its first position. Only the first '='
     * splits, and a pair without '=' maps to "", e.g. "a=1&b&c=x%3Dy=z" gives {a=1, b=, c=x=y=z}.
     * An empty input yields one entry with an empty key.
     */
    public static Map<String, String> decodeUrlPairs(String search) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : search.split("&")) {
            int idx = pair.indexOf("=");
            if (idx != -1) {
                map.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
                        URLDecoder.decode(pair.substring(idx + 1), "UTF-8")
                );
            } else {
                map.put(URLDecoder.decode(pair, "UTF-8"), "");
            }
        }
        return map;
    }

    /**
     * Precedence: the dev override for the logged user, then the cached resource default. The
     * override is checked on every call, so it can change at runtime, while the resource value is
     * read only once.
     */
    public static String getDefaultCurrencyCode() {
        if (DevConstants.currencyCodeForLoggedUser != null) {
            return DevConstants.currencyCodeForLoggedUser;
        }
        if (defCurrencyCode == null) {
            defCurrencyCode = TaxiCustomerApplication00.getApplication().getResources()
                    .getString(R.string.def_currency_code);
        }
        return defCurrencyCode;
    }

    public static String getCurrencyAsString() {
        return getCurrencyName();
    }

    /**
     * Joins the currency name and the localised kilometre abbreviation with '/', e.g. "EUR" and
     * "km" give "EUR/km".
     */
    public static String getCurrencyPerKmAsString() {
        return getCurrencyName() + "/" + xgetString(R.string.common_abbreviation_distance_kilometers);
    }

    public static String getCurrencyPerMinuteAsString() {
        return getCurrencyName() + "/" + xgetString(R.string.common_abbreviation_time_minutes);
    }

    /**
     * Uses the default divider of 100, two decimals and '.' as separator.
     */
    public static String formatPrice(long cents) {
        return formatPrice(cents, getDefaultCurrencyCentsDivider(), getDefaultCurrencyDigitsAfterDot(),
                getDefaultCurrencyDotString());
    }

    /**
     * Builds a pattern such as "%1$.02f" for digitsAfterDot 2 and formats cents / centsDivider as
     * a float in Locale.ENGLISH, then replaces ',' and '.' with dotString. Example: 12345 cents
     * with divider 100 becomes 123.45, so the result is "123.45", or "123,45" with a comma
     * dotString.
     */
    public static String formatPrice(long cents, int centsDivider, int digitsAfterDot, String dotString) {
        String format = "%1$.0" + digitsAfterDot + "f";
        return String.format(Locale.ENGLISH, format, (float) cents / centsDivider)
                .replace(",", dotString).replace(".", dotString);
    }

    public static String xformatPrice(long cents) {
        return xformatPrice(cents, getDefaultCurrencyCentsDivider(), getDefaultCurrencyDigitsAfterDot());
    }

    /**
     * Integer-only variant: the sign is split off, then whole units and the remainder are printed,
     * with the remainder zero-padded to digitsAfterDot digits. Example: -1205 cents, divider 100,
     * two digits gives "-12.05", and 7 cents gives "0.07". The separator here is always '.'.
     */
    public static String xformatPrice(long cents, int centsDivider, int digitsAfterDot) {
        String sign;
        if (cents < 0) {
            cents = -cents;
            sign = "-";
        } else {
            sign = "";
        }
        // For digitsAfterDot 2 the pattern becomes "%s%d.%02d".
        String format = "%s%d.%0" + digitsAfterDot + "d";
        long divider = centsDivider;
        return String.format(format, sign, cents / divider, cents % divider);
    }

    public static String formatCurrencyText(long cents) {
        return formatCurrencyText(cents, getDefaultCurrencyCode(), getDefaultCurrencyCentsDivider(),
                getDefaultCurrencyDigitsAfterDot(), getDefaultCurrencyDotString(), false);
    }

    /**
     * A leading '+' is added only for strictly positive amounts; zero is unchanged and negatives
     * keep the '-' from formatting.
     */
    public static String formatCurrencyTextWithSign(long cents) {
        return formatCurrencyText(cents, getDefaultCurrencyCode(), getDefaultCurrencyCentsDivider(),
                getDefaultCurrencyDigitsAfterDot(), getDefaultCurrencyDotString(), true);
    }

    /**
     * Looks up a string resource named currency_formatter_<code> by name at runtime, then
     * currency_formatter_def, then the hard-coded "%2$s %1$s"; getIdentifier returns 0 when no
     * such resource exists. The formatter gets the code as argument 1 and the price as argument 2,
     * so the hard fallback turns 1250 cents of EUR into "12.50 EUR".
     */
    private static String formatCurrencyText(long cents, String currencyCode, int centsDivider, int digitsAfterDot,
                                             String dotString, boolean withPlusSign) {
        String price = formatPrice(cents, centsDivider, digitsAfterDot, dotString);
        if (cents > 0 && withPlusSign) {
            price = "+" + price;
        }
        SingletonsHolder singletonsHolder = TaxiCustomerApplication00.getSingletonsHolder();
        String packageName = singletonsHolder.application.getPackageName();
        Resources resources = singletonsHolder.application.getResources();
        int resId = resources.getIdentifier("currency_formatter_" + currencyCode, "string", packageName);
        if (resId == 0) {
            resId = resources.getIdentifier("currency_formatter_def", "string", packageName);
        }
        String formatter;
        if (resId != 0) {
            formatter = resources.getString(resId);
        } else {
            L.warn(" * (resId == 0) in formatCurrencyText [" + cents + " / " + currencyCode + "]");
            formatter = "%2$s %1$s";
        }
        return String.format(formatter, currencyCode, price);
    }

    public static String getCurrencyName() {
        return formatCurrencyName(getDefaultCurrencyCode());
    }

    /**
     * Same runtime lookup as formatCurrencyText, using currency_name_<code> and then
     * currency_name_def. The text is a format with the code as its only argument, and the hard
     * fallback "%1$s" returns the code itself.
     */
    public static String formatCurrencyName(String currencyCode) {
        SingletonsHolder singletonsHolder = TaxiCustomerApplication00.getSingletonsHolder();
        String packageName = singletonsHolder.application.getPackageName();
        Resources resources = singletonsHolder.application.getResources();
        int resId = resources.getIdentifier("currency_name_" + currencyCode, "string", packageName);
        if (resId == 0) {
            resId = resources.getIdentifier("currency_name_def", "string", packageName);
        }
        String formatter;
        if (resId != 0) {
            formatter = resources.getString(resId);
        } else {
            L.warn(" * (resId == 0) in formatCurrencyName [" + currencyCode + "]");
            formatter = "%1$s";
        }
        return String.format(formatter, currencyCode);
    }

    /**
     * Returns the country_name_<code> resource when there is one, otherwise the caller's
     * defaultName unchanged; a miss is only passed to L.warn.
     */
    public static String formatCountryName(String countryCode, String defaultName) {
        SingletonsHolder singletonsHolder = TaxiCustomerApplication00.getSingletonsHolder();
        String packageName = singletonsHolder.application.getPackageName();
        Resources resources = singletonsHolder.application.getResources();
        int resId = resources.getIdentifier("country_name_" + countryCode, "string", packageName);
        if (resId != 0) {
            defaultName = resources.getString(resId);
        } else {
            L.warn(" * (resId == 0) in formatCountryName [" + countryCode + "]");
        }
        return defaultName;
    }

    public static void logOrderEvent(String event) {
        DevConstants.debugOrderWorkflowLogger.log(event, null);
    }

    public static void logProxyActivityEvent(String event) {
        DevConstants.debugProxyActivityWorkflowLogger.log(event, null);
    }

    /**
     * The backup file name may be null, which flushBackupLog treats as nothing to flush.
     */
    public static void flushWarnLogBackupFile() {
        flushBackupLog("flushWarnLogBackupFile", FileLoggerHelper.getWarnLogBackupFileName());
    }

    public static void flushProxyActivityWorkflow() {
        flushExtraLogger("flushProxyActivityWorkflow",
                DebugExtraWorkflowFileLoggerHelper.getDebugProxyActivityWorkflowFileName());
    }

    public static void flushOrderWorkflowLogger() {
        flushExtraLogger("flushOrderWorkflowLogger", DebugExtraWorkflowFileLoggerHelper.getDebugOrderLogFileName());
    }

    public static boolean hasLoggedOrderEvents() {
        return hasExtraLoggerEvents(DebugExtraWorkflowFileLoggerHelper.getDebugOrderLogFileName());
    }

    public static boolean hasLoggedProxyEvents() {
        return hasExtraLoggerEvents(DebugExtraWorkflowFileLoggerHelper.getDebugProxyActivityWorkflowFileName());
    }

    /**
     * The file's existence is the whole test, so an existing empty file still counts. Any
     * exception during the check is caught and answered with false.
     */
    public static boolean hasExtraLoggerEvents(String fileName) {
        try {
            if (new File(fileName).exists()) {
                return true;
            }
        } catch (Throwable x) {
            L.warn("x in hasExtraLoggerEvents [" + fileName + "]", x);
        }
        return false;
    }

    /**
     * Reads the whole file, tags every line with [warn_backup], wraps the text in start and end
     * markers, deletes the file and passes the block to L.warn as one message. The file is deleted
     * whether or not the read succeeded; after a failed read the block is "N/A". A line "[warn] x"
     * ends up as "  [warn_backup][warn][warn_backup] x".
     */
    private static void flushBackupLog(String debugName, String fileName) {
        String content = "N/A";
        if (fileName == null) {
            return;
        }
        InputStream is = null;
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                return;
            }
            is = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) > 0) {
                baos.write(buffer, 0, read);
            }
            content = new String(baos.toByteArray());
            content = content.replace("[warn]", "[warn][warn_backup]");
            // Prepending "\n" lets the same replace also prefix the first line.
            content = ("\n" + content).replace("\n", "\n" + "  [warn_backup]");
            content = "==== warn backup log start ====" + content + "\n==== warn backup log end ====";
        } catch (Throwable x) {
            L.warn("x in flushBackupLog - load [" + fileName + "]", x);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable ignored) {
                }
            }
        }
        try {
            new File(fileName).delete();
        } catch (Throwable x) {
            L.warn("x in flushBackupLog - delete [" + fileName + "]", x);
        }
        L.warn(" [z_" + debugName + "] " + content);
    }

    /**
     * Same read, delete, then L.warn sequence as flushBackupLog, with [memory] prefixes and memory
     * log markers. A file that does not exist returns early, before the delete and before anything
     * is passed to L.warn.
     */
    private static void flushExtraLogger(String debugName, String fileName) {
        String content = "N/A";
        InputStream is = null;
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                return;
            }
            is = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) > 0) {
                baos.write(buffer, 0, read);
            }
            content = new String(baos.toByteArray());
            // replaceAll takes a regular expression, but "\n" has no special characters, so it
            // acts like replace.
            content = ("\n" + content).replaceAll("\n", "\n" + "  [memory] ");
            content = "==== memory log start ====" + content + "\n==== memory log end ====";
        } catch (Throwable x) {
            L.warn("x in flushExtraLogger - load [" + fileName + "]", x);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable ignored) {
                }
            }
        }
        try {
            new File(fileName).delete();
        } catch (Throwable x) {
            L.warn("x in flushExtraLogger - delete [" + fileName + "]", x);
        }
        L.warn(" [z_" + debugName + "] " + content);
    }

    /**
     * Returns defaultValue both for a file that does not exist and for a failed read, so callers
     * cannot tell the two apart. Content is decoded as UTF-8, the same charset saveWholeFile
     * writes.
     */
    private static String loadWholeFile(String fileName, String defaultValue) {
        InputStream is = null;
        try {
            File file = new File(fileName);
            if (!file.exists()) {
                return defaultValue;
            }
            is = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) > 0) {
                baos.write(buffer, 0, read);
            }
            return new String(baos.toByteArray(), "UTF-8");
        } catch (Throwable x) {
            L.warn("x in loadWholeFile [" + fileName + "]", x);
            return defaultValue;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Deletes any existing file, then writes the whole content as UTF-8 through a new
     * FileOutputStream. Write failures are passed to L.warn; a null content throws after the
     * stream is opened, which is caught and leaves an empty file behind.
     */
    private static void saveWholeFile(String fileName, String content) {
        try {
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Throwable x) {
            L.warn("x in saveWholeFile - delete [" + fileName + "]", x);
        }
        OutputStream os = null;
        try {
            File file = new File(fileName);
            os = new FileOutputStream(file);
            os.write(content.getBytes("UTF-8"));
        } catch (Throwable x) {
            L.warn("x in saveWholeFile [" + fileName + "]", x);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Both install-code files live in the app-private "warn_log" directory from getDir, which
     * creates the directory if needed; the path is rebuilt on each call.
     */
    private static String getInstallTrackingCodeFileName() {
        return OmgApplication.getApplication().getDir("warn_log", Context.MODE_PRIVATE) + "/install_tracking_code_x.log";
    }

    private static String getInstallSenderReferralCodeCodeFileName() {
        return OmgApplication.getApplication().getDir("warn_log", Context.MODE_PRIVATE) + "/install_sender_referral_code_x.log";
    }

    /**
     * Static synchronized, so reads and saves of LAST_EXIT_REASON lock on the U class and do not
     * interleave; "none" is returned when nothing has been saved.
     */
    public static synchronized String getExitReason() {
        return StaticPreferences.getString("LAST_EXIT_REASON", "none");
    }

    public static synchronized void saveExitReason(String exitReason) {
        StaticPreferences.putString("LAST_EXIT_REASON", exitReason);
    }

    /**
     * Hides the keyboard attached to this field's window; a field that is not attached has a null
     * window token.
     */
    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) TaxiCustomerApplication00.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Failures, such as a missing main activity, are caught and passed to L.warn.
     */
    public static void hideKeyboard() {
        try {
            hideKeyboardImpl();
        } catch (Throwable x) {
            L.warn("x in hideKeyboard", x);
        }
    }

    /**
     * Uses whichever view holds focus in the main activity; with no focused view there is no
     * window token to pass, so it returns without doing anything.
     */
    private static void hideKeyboardImpl() {
        InputMethodManager imm = (InputMethodManager) TaxiCustomerApplication00.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = MainActivityTmp.getInstance().getCurrentFocus();
        if (currentFocus == null) {
            return;
        }
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    public static void showKeyboard(EditText editText) {
        try {
            showKeyboardImpl(editText);
        } catch (Throwable x) {
            L.warn("x in showKeyboard", x);
        }
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it; the request is normally honoured
     * only when the field has focus.
     */
    private static void showKeyboardImpl(EditText editText) {
        InputMethodManager imm = (InputMethodManager) TaxiCustomerApplication00.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Overwrites DevConstants.env_server_name with the LOGON_SERVER preference, defaulting to
     * DevConstants.configServerName, before building the resolver, since both the resolver and
     * hasSavedAccount read that field. The new provider is then installed into the
     * ConfigProviderProxy singleton.
     */
    public static void updateConfigProviderFromPreferences() {
        DevConstants.env_server_name = StaticPreferences.getString("LOGON_SERVER", DevConstants.configServerName);
        IPAddressResolver ipResolver = new IPAddressResolver(DevConstants.env_server_name, DevConstants.env_server_port);
        IConfigProvider configProvider = new CustomerConfigProvider();
        configProvider.setIpResolver(ipResolver);
        ConfigProviderProxy.getInstance().installConfigProvider(configProvider);
    }

    /**
     * Wrapper that catches any exception from deep-link handling and passes it to L.warn.
     */
    public static void processExternalDelayedRequest_for_DeepLink(SingletonsHolder singletonsHolder) {
        try {
            processExternalDelayedRequest_for_DeepLinkImpl(singletonsHolder);
        } catch (Throwable x) {
            L.warn("x in processExternalDelayedRequest_for_DeepLink", x);
        }
    }

    /**
     * Only checks that a request is stored under the deep-link callback key; a canceled request
     * also counts as pending here.
     */
    public static boolean hasPendingExternalRequest() {
        return TaxiCustomerApplication00.getSingletonsHolder().model.getExternalDelayedRequest(Constants.callback_deep_link) != null;
    }

    /**
     * Driver tracking links take priority over voucher links. With peekOnly false a match clears
     * the stored request, so the next call returns null. A type mismatch returns null without
     * clearing, which is why the second lookup still finds the request.
     */
    public static ExternalLink getPendingExternalCodeLink(boolean peekOnly) {
        ExternalLink link = getPendingLink(peekOnly, ExternalLink.TYPE_DRIVER_TRACKING_LINK);
        if (link == null) {
            link = getPendingLink(peekOnly, ExternalLink.TYPE_VOUCHER_LINK);
        }
        return link;
    }

    public static ExternalLink getPendingAffiliateLink(boolean peekOnly) {
        return getPendingLink(peekOnly, ExternalLink.TYPE_AFFILIATE_LINK);
    }

    /**
     * Returns the decoded link only when a request exists, was not canceled, decodes to an
     * ExternalLink and has the wanted type; in every other case the request stays stored. The
     * data_url extra is decoded again on each call.
     */
    private static ExternalLink getPendingLink(boolean peekOnly, int linkType) {
        ExternalDelayedRequest request = TaxiCustomerApplication00.getSingletonsHolder().model
                .getExternalDelayedRequest(Constants.callback_deep_link);
        if (request == null) {
            return null;
        }
        if (request.wasActivityCanceled) {
            return null;
        }
        Object decoded = ExternalLinkParser.decodeDataUrl(request.resultIntent.getStringExtra("data_url"));
        if (decoded instanceof ExternalLink) {
            ExternalLink link = (ExternalLink) decoded;
            if (link.linkType != linkType) {
                return null;
            }
            // the pending request is consumed unless only peeking
            if (!peekOnly) {
                TaxiCustomerApplication00.getSingletonsHolder().model.setExternalDelayedRequest(null);
            }
            return link;
        }
        return null;
    }

    /**
     * Removes the request from the model before handling it, so neither an exception nor a
     * re-entrant call during handling can process the same link twice. The proxy workflow log is
     * flushed only when handling returns normally.
     */
    public static void processExternalDelayedRequest_for_DeepLinkImpl(SingletonsHolder singletonsHolder) {
        ExternalDelayedRequest request = singletonsHolder.model.getExternalDelayedRequest(Constants.callback_deep_link);
        if (request == null) {
            return;
        }
        singletonsHolder.model.setExternalDelayedRequest(null);
        processExternalDelayedRequest_for_DeepLink2(singletonsHolder, request);
        flushProxyActivityWorkflow();
    }

    /**
     * A canceled request shows the scan-canceled toast. Otherwise the data_url extra is decoded:
     * an own link is ignored while a dialog sits at the injected layer, and driver tracking and
     * voucher links both open the INJECTED_EVENT_VOUCHER_CODE dialog with the link. An affiliate
     * link throws RuntimeException, which processExternalDelayedRequest_for_DeepLink catches, and
     * unknown types are only passed to L.warn. A URL that does not decode to an ExternalLink gets
     * the unknown-link dialog.
     */
    private static void processExternalDelayedRequest_for_DeepLink2(SingletonsHolder singletonsHolder,
                                                                     ExternalDelayedRequest request) {
        if (request.wasActivityCanceled) {
            logProxyActivityEvent("[utils] detected callback_deep_link [wasActivityCanceled: "
                    + request.wasActivityCanceled + "]");
            L.warn("   ** scan_canceled - check logic - is this really scan ??");
            singletonsHolder.showToast.ShowToastWithStringID(singletonsHolder.activityContext,
                    R.string.screen_scan_qr_code__scan_canceled);
            return;
        }
        String dataUrl = request.resultIntent.getStringExtra("data_url");
        logProxyActivityEvent("[utils] detected callback_deep_link [wasActivityCanceled: " + request.wasActivityCanceled
                + ", data_url: " + dataUrl + "]");
        Object decoded = ExternalLinkParser.decodeDataUrl(dataUrl);
        if (decoded instanceof ExternalLink) {
            ExternalLink link = (ExternalLink) decoded;
            // The link code is stored in DevConstants before the dialog check, so it is recorded
            // even when the link is then ignored.
            DevConstants.last_external_link_code = link.linkCode;
            logProxyActivityEvent("[utils] linkCode: " + link.linkCode);
            Object injectedDialog = singletonsHolder.dialogManager.getDialogAtInjectedLayer();
            if (injectedDialog != null) {
                logProxyActivityEvent("[utils] detected existing 'injected dialog' - ignoring linkCode: "
                        + link.linkCode + ", dialog: " + injectedDialog);
                L.warn("[utils] detected existing dialog - ignoring linkCode: " + link.linkCode + ", dialog: "
                        + injectedDialog);
                return;
            }
            if (link.linkType == ExternalLink.TYPE_AFFILIATE_LINK) {
                throw new RuntimeException("   ** unexpected ExternalLink.TYPE_AFFILIATE_LINK");
            }
            if (link.linkType == ExternalLink.TYPE_DRIVER_TRACKING_LINK) {
                singletonsHolder.dialogManager.showDialog(null, DialogType.INJECTED_EVENT_VOUCHER_CODE, link);
            } else if (link.linkType == ExternalLink.TYPE_VOUCHER_LINK) {
                singletonsHolder.dialogManager.showDialog(null, DialogType.INJECTED_EVENT_VOUCHER_CODE, link);
            } else if (link.linkType == ExternalLink.TYPE_EPAYBG_LINK) {
                "ok".equals(link.linkCode);
            } else {
                L.warn("unexpected linkType [" + link.linkType + "]");
            }
            return;
        }
        L.warn("[z_external_link] [utils] detected non-own data_url [" + dataUrl + "]");
        DialogContentV3Utils.showDialogForUnknownExternalLink(dataUrl, singletonsHolder.dialogManager);
    }

    /**
     * Voucher responses go to the voucher dialog. Otherwise the referral bonus for this user is
     * formatted as currency text, and the dialog is chosen by whether the code belongs to a
     * driver.
     */
    public static void showDialogForPromoCodeRegistrationResponse(LocalPromoCodeRegistrationResponse response,
                                                                  IDialogManager dialogManager,
                                                                  IDialogActionListener listener) {
        if (response.isVoucherRegistrationResponse()) {
            showDialogForVoucherResponse(response.getVoucherUsageStatusCode(), response.getVoucherUsageStatus(),
                    dialogManager, listener);
            return;
        }
        String bonusText = formatCurrencyText(response.getReferralCodeBonusForThisUser());
        if (response.isDriverReferralCode()) {
            showDialogForDriverReferrerCodeResponse(response.getReferralCodeRegistrationCode(),
                    response.getReferralCodeRegistrationStatus(), bonusText, dialogManager, listener);
        } else {
            showDialogForNormalReferrerCodeResponse(response.getReferralCodeRegistrationCode(),
                    response.getReferralCodeRegistrationStatus(), bonusText, dialogManager, listener);
        }
    }

    /**
     * Maps each RefCodeRegistration code to a title and message. Only SUCCESS gets the ok title,
     * every other code shares the error title, and codes not listed get the unexpected-error
     * message and a warning. The format arguments have fixed positions: 1 and 2 are 0, 3 is the
     * status code and 4 the bonus text, so a resource can use %3$d or %4$s.
     */
    private static void showDialogForNormalReferrerCodeResponse(int statusCode, String status, String bonusText,
                                                                IDialogManager dialogManager,
                                                                IDialogActionListener listener) {
        int titleResId;
        int messageResId;
        if (RefCodeRegistrationResponse.RefCodeRegistration.SUCCESS.getCode() == statusCode) {
            titleResId = R.string.response_register_referrer_code__ok_title_allcaps;
            messageResId = R.string.response_register_referrer_code__x_ok_message;
        } else if (RefCodeRegistrationResponse.RefCodeRegistration.REFCODE_NOT_FOUND.getCode() == statusCode) {
            titleResId = R.string.response_register_referrer_code__error_title_allcaps;
            messageResId = R.string.response_register_referrer_code__error_not_found;
        } else if (RefCodeRegistrationResponse.RefCodeRegistration.REFCODE_EXPIRED.getCode() == statusCode) {
            titleResId = R.string.response_register_referrer_code__error_title_allcaps;
            messageResId = R.string.response_register_referrer_code__register_referral_code_workflow_no_longer_available;
        } else if (RefCodeRegistrationResponse.RefCodeRegistration.REFCODE_ALREADY_REGISTERED.getCode() == statusCode) {
            titleResId = R.string.response_register_referrer_code__error_title_allcaps;
            messageResId = R.string.response_register_referrer_code__error_already_registered;
        } else if (RefCodeRegistrationResponse.RefCodeRegistration.PROMOCODE_NOT_MATCH.getCode() == statusCode) {
            titleResId = R.string.response_register_referrer_code__error_title_allcaps;
            messageResId = R.string.response_register_referrer_code__error_different_distributors;
        } else if (RefCodeRegistrationResponse.RefCodeRegistration.UNTRUSTED_REFERRER.getCode() == statusCode) {
            titleResId = R.string.response_register_referrer_code__error_title_allcaps;
            messageResId = R.string.response_register_referrer_code__error_421_untrusted_referrer;
        } else if (RefCodeRegistrationResponse.RefCodeRegistration.UNTRUSTED_REFEREE.getCode() == statusCode) {
            titleResId = R.string.response_register_referrer_code__error_title_allcaps;
            messageResId = R.string.response_register_referrer_code__error_422_untrusted_referee;
        } else if (RefCodeRegistrationResponse.RefCodeRegistration.REFFERER_NOT_ACTIVE.getCode() == statusCode) {
            titleResId = R.string.response_register_referrer_code__error_title_allcaps;
            messageResId = R.string.response_register_referrer_code__error_423_refferrer_not_active;
        } else if (RefCodeRegistrationResponse.RefCodeRegistration.UNKNOWN_REFERRER_TYPE.getCode() == statusCode) {
            titleResId = R.string.response_register_referrer_code__error_title_allcaps;
            messageResId = R.string.response_register_referrer_code__error_424_unknown_referrer_type;
        } else {
            L.warn(" ** unexpected registerReferrerCode statusCode [" + statusCode + " / " + status + "]");
            titleResId = R.string.response_register_referrer_code__error_title_allcaps;
            messageResId = R.string.response_register_referrer_code__unexpected_error;
        }
        // xformatString throws if a resource uses an argument with the wrong conversion, e.g. %4$d
        // would fail on the bonus string, while %1$s works on any argument.
        String title = xformatString(titleResId, 0, 0, statusCode, bonusText);
        String message = xformatString(messageResId, 0, 0, statusCode, bonusText);
        DialogContentV3.Builder builder = new DialogContentV3.Builder().title1Text(title).message1Text(message)
                .buttonBackTextId(R.string.dialog_common_button_ok_label);
        dialogManager.showDialog(3, listener, DialogType.COMMON_DIALOG_V3, builder.build());
    }

    /**
     * Driver codes always get the ok title; only the message changes, with bonus on SUCCESS and
     * without bonus for any other code.
     */
    private static void showDialogForDriverReferrerCodeResponse(int statusCode, String status, String bonusText,
                                                                IDialogManager dialogManager,
                                                                IDialogActionListener listener) {
        int titleResId;
        int messageResId;
        if (RefCodeRegistrationResponse.RefCodeRegistration.SUCCESS.getCode() == statusCode) {
            titleResId = R.string.response_register_driver_referrer_code__ok_title_allcaps;
            messageResId = R.string.response_register_driver_referrer_code__fav_driver_plus_bonus_message;
        } else {
            titleResId = R.string.response_register_driver_referrer_code__ok_title_allcaps;
            messageResId = R.string.response_register_driver_referrer_code__fav_driver_no_bonus_message;
        }
        String title = xformatString(titleResId, 0, 0, statusCode, bonusText);
        String message = xformatString(messageResId, 0, 0, statusCode, bonusText);
        DialogContentV3.Builder builder = new DialogContentV3.Builder().title1Text(title).message1Text(message)
                .buttonBackTextId(R.string.dialog_common_button_ok_label);
        dialogManager.showDialog(3, listener, DialogType.COMMON_DIALOG_V3, builder.build());
    }

    /**
     * Rejects non-voucher responses with a RuntimeException before reading voucher status.
     */
    public static void showDialogForVoucherResponse(LocalPromoCodeRegistrationResponse response,
                                                    IDialogManager dialogManager,
                                                    IDialogActionListener listener,
                                                    boolean possiblyReferralCode) {
        if (!response.isVoucherRegistrationResponse()) {
            throw new RuntimeException("(!value.isVoucherRegistrationResponse())");
        }
        showDialogForVoucherResponse(response.getVoucherUsageStatusCode(), response.getVoucherUsageStatus(),
                dialogManager, listener, possiblyReferralCode);
    }

    /**
     * possiblyReferralCode defaults to false, which selects the plain not-found message.
     */
    public static void showDialogForVoucherResponse(int statusCode, String status, IDialogManager dialogManager,
                                                    IDialogActionListener listener) {
        showDialogForVoucherResponse(statusCode, status, dialogManager, listener, false);
    }

    /**
     * Same mapping scheme as the referral dialog, but the format arguments are only 0, 0 and the
     * status code, so resources here can use %3$d and nothing at position 4. Only
     * VOUCHER_NOT_FOUND depends on possiblyReferralCode; codes not listed get the internal-error
     * message and a warning.
     */
    public static void showDialogForVoucherResponse(int statusCode, String status, IDialogManager dialogManager,
                                                    IDialogActionListener listener, boolean possiblyReferralCode) {
        int titleResId;
        int messageResId;
        if (VoucherUsageBean.VoucherUsageStatus.ACCEPTED.getCode() == statusCode) {
            titleResId = R.string.response_register_voucher_code__ok_title_allcaps;
            messageResId = R.string.response_register_voucher_code__ok_message;
        } else if (VoucherUsageBean.VoucherUsageStatus.VOUCHER_NOT_FOUND.getCode() == statusCode) {
            titleResId = R.string.response_register_voucher_code__error_title_allcaps;
            messageResId = possiblyReferralCode
                    ? R.string.response_register_voucher_code__error_not_found_possibly_referral_code
                    : R.string.response_register_voucher_code__error_not_found;
        } else if (VoucherUsageBean.VoucherUsageStatus.VOUCHER_ALREADY_UESED.getCode() == statusCode) {
            titleResId = R.string.response_register_voucher_code__error_title_allcaps;
            messageResId = R.string.response_register_voucher_code__error_already_used;
        } else if (VoucherUsageBean.VoucherUsageStatus.VOUCHER_BLOCKED.getCode() == statusCode) {
            titleResId = R.string.response_register_voucher_code__error_title_allcaps;
            messageResId = R.string.response_register_voucher_code__error_blocked;
        } else if (VoucherUsageBean.VoucherUsageStatus.VOUCHER_CANNOT_BE_USED.getCode() == statusCode) {
            titleResId = R.string.response_register_voucher_code__error_title_allcaps;
            messageResId = R.string.response_register_voucher_code__error_cannot_be_used;
        } else if (VoucherUsageBean.VoucherUsageStatus.VOUCHER_INACTIVE.getCode() == statusCode) {
            titleResId = R.string.response_register_voucher_code__error_title_allcaps;
            messageResId = R.string.response_register_voucher_code__error_inactive;
        } else if (VoucherUsageBean.VoucherUsageStatus.VOUCHER_LOT_START_DATE_VIOLATION.getCode() == statusCode) {
            titleResId = R.string.response_register_voucher_code__error_title_allcaps;
            messageResId = R.string.response_register_voucher_code__error_lot_start_date_violation;
        } else if (VoucherUsageBean.VoucherUsageStatus.VOUCHER_LOT_END_DATE_VIOLATION.getCode() == statusCode) {
            titleResId = R.string.response_register_voucher_code__error_title_allcaps;
            messageResId = R.string.response_register_voucher_code__error_lot_end_date_violation;
        } else if (VoucherUsageBean.VoucherUsageStatus.VOUCHER_CAMPAIGN_USAGE_FILTER_VIOLATION.getCode() == statusCode) {
            titleResId = R.string.response_register_voucher_code__error_title_allcaps;
            messageResId = R.string.response_register_voucher_code__error_campaign_usage_filter_violation;
        } else if (VoucherUsageBean.VoucherUsageStatus.VOUCHER_ACCEPTED_INTERNAL_TRANSFER_FAILED.getCode() == statusCode) {
            titleResId = R.string.response_register_voucher_code__error_title_allcaps;
            messageResId = R.string.response_register_voucher_code__error_accepted_internal_transfer_failed;
        } else if (VoucherUsageBean.VoucherUsageStatus.MULTI_ISSUED_VOUCHER_ALREADY_USED.getCode() == statusCode) {
            titleResId = R.string.response_register_voucher_code__error_title_allcaps;
            messageResId = R.string.response_register_voucher_code__error_multi_issued_voucher_already_used;
        } else if (VoucherUsageBean.VoucherUsageStatus.MULTI_ISSUED_VOUCHER_FROM_THE_SAME_LOT_ALREADY_USED.getCode()
                == statusCode) {
            titleResId = R.string.response_register_voucher_code__error_title_allcaps;
            messageResId = R.string.response_register_voucher_code__error_multi_issued_voucher_from_the_same_lot_already_used;
        } else if (VoucherUsageBean.VoucherUsageStatus.MULTI_ISSUED_VOUCHER_LOT_COUNT_LIMIT_REACHED.getCode() == statusCode) {
            titleResId = R.string.response_register_voucher_code__error_title_allcaps;
            messageResId = R.string.response_register_voucher_code__error_multi_issued_voucher_lot_count_limit_reached;
        } else {
            L.warn(" ** unexpected voucher statusCode [" + statusCode + " / " + status + "]");
            titleResId = R.string.response_register_voucher_code__error_title_allcaps;
            messageResId = R.string.response_register_voucher_code__error_internal_error;
        }
        String title = xformatString(titleResId, 0, 0, statusCode);
        String message = xformatString(messageResId, 0, 0, statusCode);
        DialogContentV3.Builder builder = new DialogContentV3.Builder().title1Text(title).message1Text(message)
                .buttonBackTextId(R.string.dialog_common_button_ok_label);
        dialogManager.showDialog(3, listener, DialogType.COMMON_DIALOG_V3, builder.build());
    }

    /**
     * Created lazily by getLocDecimalFormat and then reused by every caller.
     */
    private static DecimalFormat locDecimalFormat;

    /**
     * Pattern "#.#####" with '.' as separator and no grouping prints up to five decimals and drops
     * trailing zeros: 48.8566 prints "48.8566", 2.0 prints "2", and 12.345678 prints "12.34568"
     * under DecimalFormat's default HALF_EVEN rounding.
     */
    public static synchronized DecimalFormat getLocDecimalFormat() {
        if (locDecimalFormat == null) {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            locDecimalFormat = new DecimalFormat("#.#####", symbols);
            locDecimalFormat.setGroupingUsed(false);
        }
        return locDecimalFormat;
    }

    /**
     * Builds a bean labelled "lat, lon" with getLocDecimalFormat, e.g. "48.8566, 2.3522", and null
     * external data, so it is tied to no POI. isAddressFromCoordinates recognises this label
     * shape.
     */
    public static LocAddressBean createDummyLabWhenAdressNotResolved(LocAddressBean labPOI) {
        String latLongStringValue = U.getLocDecimalFormat().format(labPOI.getLatitude())
                + ", " + U.getLocDecimalFormat().format(labPOI.getLongitude());

        LocAddressBean dummyLabToSet = new LocAddressBeanFixed(labPOI.getLatitude(),
                labPOI.getLongitude(), latLongStringValue, LocAddressBeanExternalData.createNullExternalData());
        return dummyLabToSet;
    }

    /**
     * Accepts labels made of exactly two comma-separated numbers. Double.parseDouble trims
     * surrounding whitespace, so "48.8566, 2.3522" passes, while "1,2,3" and "abc, 1" fail. A null
     * argument throws NullPointerException.
     */
    public static boolean isAddressFromCoordinates(String desStr) {
        String[] strCoord = desStr.split(",");
        if (strCoord.length != 2) {
            return false;
        }
        try {
            for (String s : strCoord) {
                Double.parseDouble(s);
            }
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Builds a translation animation that moves the view fully past one screen edge when isOut is
     * true, or back to translation 0 otherwise. The view's resting bounds come from subtracting
     * the current translation from its on-screen location. howToAnimate 0 to 3 picks the top,
     * bottom, left or right edge, and any other value throws.
     */
    public static ObjectAnimator buildAnimator(View view, int howToAnimate, int maxDurationMillis, boolean isOut) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        float top = location[1] - view.getTranslationY();
        float bottom = top + view.getHeight();
        float left = location[0] - view.getTranslationX();
        float right = left + view.getWidth();

        Display display = ((WindowManager) TaxiCustomerApplication00.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;

        float animationFromValue;
        float displacementRequired;
        String animationPropertyName = "translationX";

        switch (howToAnimate) {
            case 0: { // beyond the top edge
                animationPropertyName = "translationY";
                animationFromValue = view.getTranslationY();
                displacementRequired = -bottom;
                break;
            }
            case 1: { // beyond the bottom edge
                animationPropertyName = "translationY";
                animationFromValue = view.getTranslationY();
                displacementRequired = displayHeight - top;
                break;
            }
            case 2: { // beyond the left edge
                animationFromValue = view.getTranslationX();
                displacementRequired = -right;
                break;
            }
            case 3: { // beyond the right edge
                animationFromValue = view.getTranslationX();
                displacementRequired = displayWidth - left;
                break;
            }
            default : {
                throw new RuntimeException("unexpected mode [" + howToAnimate + "] in showSearchOverlay");
            }
        }

        float animationToValue;
        if (isOut) {
            animationToValue = displacementRequired;
        } else {
            animationToValue = 0;
        }

        // Scales maxDurationMillis by the share of the full displacement still to travel. Example:
        // right edge, left=100 on a 1080 px screen needs 980 px; going from translation 490 to 980
        // gives (490-980)/980 = -0.5, made positive, so 150 ms of a 300 ms maximum. A zero
        // displacement keeps 1 ms, and results are capped at the maximum.
        int duration = 1;
        if (displacementRequired != 0) {
            duration = (int) (maxDurationMillis * (animationFromValue - animationToValue) / displacementRequired);
        }
        if (duration < 0) {
            duration = -duration;
        }
        int maxDurationForAnimation = maxDurationMillis;
        int durationForAnimation = (duration <= maxDurationForAnimation) ? duration : maxDurationForAnimation;

        ObjectAnimator animation = ObjectAnimator.ofFloat(view, animationPropertyName, animationFromValue, animationToValue);
        animation.setDuration(durationForAnimation);

        return animation;
    }

    /**
     * Requires the view's layout params to be LinearLayout.LayoutParams, so other params throw
     * ClassCastException. The top, right and bottom margins are reset to 0.
     */
    public static void installTenDpLeftMarginForView(View view) {
        int marginInPx = (int) convertDpToPixel(10, TaxiCustomerApplication00.getContext());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(marginInPx, 0, 0, 0);
        view.setLayoutParams(params);
    }

    /**
     * Sum of the system status bar height and the theme's action bar size, each 0 when it cannot
     * be resolved.
     */
    public static int getStatusBarHeight(Activity activity) {
        return getSystemStatusBarHeight() + getToolBarHeight(activity);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when that resource
     * is missing.
     */
    public static int getSystemStatusBarHeight() {
        int resourceId = OmgApplication.getApplication().getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = OmgApplication.getApplication().getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Resolves actionBarSize from the activity theme and converts the complex dimension to pixels
     * for the activity's display metrics; it stays 0 when the theme lacks the attribute.
     */
    public static int getToolBarHeight(Activity activity) {
        TypedValue typedValue = new TypedValue();
        int toolBarHeight = 0;
        if (activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, typedValue, true)) {
            toolBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
        }
        return toolBarHeight;
    }

    /**
     * Adds 0.5 so that a caller's int cast rounds to the nearest pixel, e.g. 10 dp at density 2.75
     * is 27.5, plus 0.5 gives 28.0, cast to 28. The returned float itself carries that +0.5.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * metrics.density + 0.5f;
    }

    public static float convertDpToPixel(float dp) {
        return convertDpToPixel(dp, TaxiCustomerApplication00.getContext());
    }

    /**
     * No rounding offset here, unlike convertDpToPixel, so results can be fractional, e.g. 1080 px
     * at density 2.75 is about 392.7 dp.
     */
    public static float convertPixelsToDps(int px){
        return px / (TaxiCustomerApplication00.getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * A URL the parser recognises is not opened in a browser: it is wrapped as an
     * ExternalDelayedRequest, handed to the external communication manager, and every screen above
     * the main screen is closed. Anything else is opened in the browser.
     */
    public static void openDeepLinkOrUrlInBrowser(String url) {
        Object link = ExternalLinkParser.decodeDataUrl(url, false);
        if (link != null) {
            ExternalDelayedRequest newRequest = ExternalDelayedRequest.createExternalDelayedRequestForUrl(url);
            MainActivityTmp.getExternalCommunicationManager().manuallyCreatedRequest(newRequest);

            TaxiCustomerApplication00.getSingletonsHolder().tasksHelper.closeAllScreensAboveMainScreen();
        } else {
            openUrlInBrowser(url);
        }
    }

    public static void openUrlInBrowser(String fullUrlWithPrefix) {
        openUrlInBrowser(fullUrlWithPrefix, 0);
    }

    /**
     * requestCode 0 starts a plain ACTION_VIEW; any other value goes through a chooser started for
     * a result with that code. Failures such as no handler or no main activity are caught and
     * passed to L.warn.
     */
    public static void openUrlInBrowser(String fullUrlWithPrefix, int requestCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(fullUrlWithPrefix));

            if (requestCode == 0) {
                MainActivityTmp.getInstance().startActivity(intent);
            } else {
                Intent browserChooserIntent = Intent.createChooser(intent, "Open Using: ");
                MainActivityTmp.getInstance().startActivityForResult(browserChooserIntent, requestCode);
            }
        } catch (Throwable x) {
            L.warn("x in openUrlInBrowser [" + fullUrlWithPrefix + "]", x);
        }
    }

    /**
     * Runs only when DevConstants.log_config_dumpFileSystemInfo is set. On failure, the text
     * gathered so far in tempdumpFileSystemInfo is passed to L.warn along with the exception.
     */
    public static void dumpFileSystemInfo() {
        if (!DevConstants.log_config_dumpFileSystemInfo) return;

        try {
            tempdumpFileSystemInfo = "N/A";
            dumpFileSystemInfoImpl();
        } catch (Throwable x) {
            L.warn("x in dumpFileSystemInfo", x);
            L.warn("tempdumpFileSystemInfo: " + tempdumpFileSystemInfo);
        }
    }

    /**
     * Produces two lines: external storage state and directory first, then the app's external
     * files, cache and external cache directories. exists and free space are read only when a
     * getter returns non-null, since getExternalFilesDir and getExternalCacheDir return null when
     * external storage is unavailable.
     */
    public static void dumpFileSystemInfoImpl() {
        tempdumpFileSystemInfo = "";
        tempdumpFileSystemInfo += "external - state: " + Environment.getExternalStorageState();
        tempdumpFileSystemInfo += ", isRemovable: " + Environment.isExternalStorageRemovable();
        tempdumpFileSystemInfo += ", isEmulated: " + Environment.isExternalStorageEmulated();
        tempdumpFileSystemInfo += ", externalStorageDirectory: " + Environment.getExternalStorageDirectory();
        if (Environment.getExternalStorageDirectory() != null) {
            tempdumpFileSystemInfo += " (exists: " + Environment.getExternalStorageDirectory().exists()
                    + ", getFreeSpace: " + Environment.getExternalStorageDirectory().getFreeSpace()
                    + ")";
        }
        L.warn("[dumpFileSystemInfo] part1: " + tempdumpFileSystemInfo);

        Application application = TaxiCustomerApplication00.getApplication();

        tempdumpFileSystemInfo = "";
        tempdumpFileSystemInfo += "app - getExternalFilesDir: " + application.getExternalFilesDir(null);
        if (application.getExternalFilesDir(null) != null) {
            tempdumpFileSystemInfo += " (exists: " + application.getExternalFilesDir(null).exists()
                    + ", getFreeSpace: " + application.getExternalFilesDir(null).getFreeSpace()
                    + ")";
        }
        tempdumpFileSystemInfo += ", getCacheDir: " + application.getCacheDir();
        if (application.getCacheDir() != null) {
            tempdumpFileSystemInfo += " (exists: " + application.getCacheDir().exists()
                    + ", getFreeSpace: " + application.getCacheDir().getFreeSpace()
                    + ")";
        }
        tempdumpFileSystemInfo += ", getExternalCacheDir: " + application.getExternalCacheDir();
        if (application.getExternalCacheDir() != null) {
            tempdumpFileSystemInfo += " (exists: " + application.getExternalCacheDir().exists()
                    + ", getFreeSpace: " + application.getExternalCacheDir().getFreeSpace()
                    + ")";
        }
        L.warn("[dumpFileSystemInfo] part2: " + tempdumpFileSystemInfo);
    }

    public static void dumpEnvInfo() {
        dumpEnvInfo(0);
    }

    /**
     * Defers the dump by 10 ms on the UI thread, then lets tasksHelper.dump_env_info run with the
     * given delay between its tasks.
     */
    public static void dumpEnvInfo(final long delayBetweenTasks) {
        int delay = 10;
        U.postToUIThreadDelayed(new Runnable() {
            @Override
            public void run() {
                ITasksHelper tasksHelper = TaxiCustomerApplication00.getSingletonsHolder().tasksHelper;
                tasksHelper.dump_env_info(delayBetweenTasks);
            }
        }, delay);
    }

    /**
     * Copies the tile source code, URL, file format and zoom limits from the server config into
     * DevConstants, then asks the map component to reload its tile source. Nothing changes without
     * a tile config, and the main activity's map wrapper must exist.
     */
    public static void installNextTileSource(Model model) {
        LocalConfig_TileSource localConfig_tileSource = model.getLocalServerConfig().getTileSourceConfig();
        if (localConfig_tileSource == null) return;

        DevConstants.tileProviderMapVersion = localConfig_tileSource.source_code;
        DevConstants.tileProviderURL = localConfig_tileSource.source_url;
        DevConstants.tileProviderFileFormat = localConfig_tileSource.source_tile_format;
        DevConstants.tileProviderMinZoomLevel = localConfig_tileSource.min_zoom_level;
        DevConstants.tileProviderMaxZoomLevel = localConfig_tileSource.max_zoom_level;

        final String tileHostName = "203.0.113.10";
        if (DevConstants.tileProviderURL.equals("https://" + tileHostName + ":8008/{z}/{x}/{y}.png")) {
            DevConstants.tileProviderURL = "http://" + tileHostName + ":8008/{z}/{x}/{y}.png";
        }

        MainActivityTmp.getInstance();
        MainActivityTmp.getMapWrapper().getMapComponent().updateTileSource();
    }

    /**
     * Cache keyed by the resource id as a string; decoded bitmaps stay for the life of the process
     * and are never evicted.
     */
    private static Map<String, Bitmap> resourcesBitmaps = new HashMap<String, Bitmap>();

    /**
     * A failed decode returns null and stores null, so the next call for that id decodes again.
     */
    public static Bitmap getBitmapFromResources(int resourceId) {
        String key = "" + resourceId;
        Bitmap res = resourcesBitmaps.get(key);
        if (res == null) {
            res = BitmapFactory.decodeResource(TaxiCustomerApplication00.getContext().getResources(), resourceId);
            resourcesBitmaps.put(key, res);
        }
        return res;
    }

    /**
     * Shows the restart dialog; confirming restarts with the given reason. Only ACTION_CONFIRM is
     * handled, and any other action makes the listener throw RuntimeException.
     */
    public static void restartRequired(final String restartReason) {
        final SingletonsHolder singletonsHolder = MainActivityTmp.getInstance().getSingletonsHolder();
        IDialogActionListener listener = new IDialogActionListener() {
            @Override
            public void onDialogAction(IDialogActionListener.ActionType actionType, Object... params) {
                if (actionType != IDialogActionListener.ActionType.ACTION_CONFIRM) {
                    throw new RuntimeException("unexpected action [" + actionType + "]");
                }
                U.restartApp(singletonsHolder.activityContext, restartReason);
            }
        };
        DialogContentV3Utils.showRestartDialog(singletonsHolder.dialogManager, listener);
    }

    /**
     * Asks for confirmation before exiting: ACTION_BACK cancels, and any other action, not only
     * confirm, exits through exit(activity, 0, reason). Each step is passed to L.warn with
     * numbered markers [1] to [3] and to AA.reportEvent.
     */
    public static void exitRequested(final String exitReason, final String callerDebugPrefix) {
        final SingletonsHolder singletonsHolder = MainActivityTmp.getInstance().getSingletonsHolder();
        IDialogActionListener listener = new IDialogActionListener() {
            @Override
            public void onDialogAction(IDialogActionListener.ActionType actionType, Object... params) {
                if (actionType == IDialogActionListener.ActionType.ACTION_BACK) {
                    L.warn(callerDebugPrefix + "exit [2] canceled");
                    AA.reportEvent(null, "exit", "canceled");
                    return;
                }
                L.warn(callerDebugPrefix + "exit [3] confirmed");
                AA.reportEvent(null, "exit", "confirmed");
                U.exit(singletonsHolder.activityContext, 0, exitReason);
            }
        };
        DialogContentV3.Builder builder = new DialogContentV3.Builder()
                .buttonBackTextId(R.string.dialog_common_button_back_label)
                .buttonActionTextId(R.string.dialog_common_button_confirm_label)
                .message1TextId(R.string.dialog_confirm_app_exit__message);
        L.warn(callerDebugPrefix + "exit [1] requested");
        AA.reportEvent(null, "exit", "requested");
        singletonsHolder.dialogManager.showDialog(listener, DialogType.COMMON_DIALOG_V3, builder.build());
    }

    /**
     * Same confirm flow as exitRequested, ending in logoutAndRestartApp, which clears credentials
     * before restarting; nothing here is passed to AA.
     */
    public static void logoutRequested(final String exitReason, final String callerDebugPrefix) {
        SingletonsHolder singletonsHolder = MainActivityTmp.getInstance().getSingletonsHolder();
        IDialogActionListener listener = new IDialogActionListener() {
            @Override
            public void onDialogAction(IDialogActionListener.ActionType actionType, Object... params) {
                if (actionType == IDialogActionListener.ActionType.ACTION_BACK) {
                    L.warn(callerDebugPrefix + "logout [2] canceled");
                    return;
                }
                L.warn(callerDebugPrefix + "logout [3] confirmed");
                U.logoutAndRestartApp(exitReason, callerDebugPrefix);
            }
        };
        DialogContentV3.Builder builder = new DialogContentV3.Builder()
                .buttonBackTextId(R.string.dialog_common_button_back_label)
                .buttonActionTextId(R.string.dialog_common_button_confirm_label)
                .message1TextId(R.string.dialog_confirm_logout__message);
        L.warn(callerDebugPrefix + "logout [1] requested");
        singletonsHolder.dialogManager.showDialog(listener, DialogType.COMMON_DIALOG_V3, builder.build());
    }

    /**
     * Below 1000 m the value is shown in metres; from 1000 m on, in kilometres with one decimal.
     */
    public static String formatDistanceInMeters(int meters) {
        if (meters < 1000) {
            return formatDistanceOnlyInMeters(meters);
        }
        return formatDistanceInKm(meters);
    }

    public static String formatDistanceOnlyInMeters(int meters) {
        return ViewHelperCommon.formatTwoComponentString("" + meters, R.string.common_abbreviation_distance_meters);
    }

    /**
     * Truncates to tenths instead of rounding: 1999 m gives km 1 and 999 / 100 = 9, so "1.9", and
     * 12050 m gives "12.0".
     */
    public static String formatDistanceInKm(int meters) {
        long km = meters / 1000;
        long tenthsOfKm = meters % 1000 / 100L;
        return ViewHelperCommon.formatTwoComponentString(String.format("%d.%01d", km, tenthsOfKm),
                R.string.common_abbreviation_distance_kilometers);
    }

    public static boolean isVoucherCode(String code) {
        // codes of length 7 are not treated as voucher codes
        int length = code.length();
        return (length != 7);
    }

    /**
     * ACTION_CALL dials the number from R.string.call_center_number directly, which needs the
     * CALL_PHONE permission; without it startActivity throws SecurityException, which is caught
     * here along with any other failure.
     */
    public static void doCallSupportNumber(Activity containerActivity, String requestIdDebug) {
        try {
            String debugst = "  ** doCallSupportNumber [" + requestIdDebug + "]";
            L.warn(debugst);

            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + U.xgetString(R.string.call_center_number)));
            containerActivity.startActivity(callIntent);
        } catch (Throwable x) {
            L.warn("x in doCallSupportNumber", x);
        }
    }

    /**
     * Resolves drawable icon_flag_<code> by name, with the code appended exactly as given; codes
     * with no matching drawable fall back to icon_flag_unknown.
     */
    public static int getResourceIdForFlagIcon(String countryCode) {
        String iconResourceName = "icon_flag_" + countryCode;
        final SingletonsHolder singletonsHolder = TaxiCustomerApplication00.getSingletonsHolder();
        String packageName = singletonsHolder.application.getPackageName();
        Resources resources = singletonsHolder.application.getResources();
        int resId = resources.getIdentifier(iconResourceName, "drawable", packageName);
        if (resId == 0) {
            resId = R.drawable.icon_flag_unknown;
        }
        return resId;
    }

    /**
     * Gathers location diagnostics from the location source provider, the model, the map wrapper
     * and the main activity; all of them must be initialised, since nothing here catches a
     * NullPointerException.
     */
    public static String getLocationDebugInfo() {
        String debugst = "";

        debugst += (" (counters - "
                + TaxiCustomerApplication00.getSingletonsHolder().locSourceProvider.getCountersDebugInfo()
                + ")");
        debugst += ", getDeviceLocationLsb: " + MainActivityTmp.getInstance().getSingletonsHolder().model.getDeviceLocationLsb();
        debugst += ", getMapCenter: " + MainActivityTmp.getMapWrapper().getMapCenter();
        debugst += ", isLocationSourceAvailable: " + MainActivityTmp.getInstance().isLocationSourceAvailableDebug();
        debugst += ", isNetworkAvailable: " + MainActivityTmp.getInstance().isNetworkAvailable();
        return debugst;
    }

    public static void logStackScreenEvent(String event) {
        debugScreenEventsLogger.log(event, null);
    }

    /**
     * Reads the buffer and resets it before logging, so each event is included in at most one
     * flush.
     */
    public static void flushLoggedScreenEvents() {
        String st_log = debugScreenEventsLogger.getReadableBuffer();
        debugScreenEventsLogger.resetBuffer();
        L.warn(" ** flushLoggedScreenEvents " + st_log);
    }

    public static String getResourcesBaseUrl() {
        final SingletonsHolder singletonsHolder = TaxiCustomerApplication00.getSingletonsHolder();
        return singletonsHolder.configProvider.getResourcesBaseUrl();
    }

    /**
     * Prefixes the relative image path with the configured image host base; the two strings are
     * joined directly, and a null path stays null.
     */
    public static String getDrivePhotoAbsoluteURL(LocalDriverInfo localDriverInfo) {
        if (localDriverInfo == null) return null;

        String src = localDriverInfo.getImageURL();

        if (src != null) {
            src = TaxiCustomerApplication00.getSingletonsHolder().configProvider.getImageHostBaseAddres() + src;
        }
        return src;
    }

    /**
     * Same joining for the logged user's image; a missing logged user throws NullPointerException.
     */
    public static String getUserPhotoAbsoluteURL() {
        String src = TaxiCustomerApplication00.getSingletonsHolder().model.getLoggedUserInfo().getImageURL();
        if (src != null) {
            src = TaxiCustomerApplication00.getSingletonsHolder().configProvider.getImageHostBaseAddres() + src;
        }
        return src;
    }

    public static String getLoggedUserEmail() {
        return TaxiCustomerApplication00.getSingletonsHolder().model.getLoggedUserInfo().getEmail();
    }

    /**
     * Resolves the primary button color through the deprecated Resources.getColor wrapper below.
     */
    public static int getPrimaryButtonSkinColor() {
        return deprecated_resources_getColor(TaxiCustomerApplication00.getApplication().getResources(),
                R.color.color_ux4_button_color_skin_primary);
    }

    /**
     * The deprecated_ wrappers group platform calls whose signatures are deprecated in newer
     * Android releases, so each deprecated call appears only once.
     */
    public static int deprecated_resources_getColor(Resources resources, int colorResId) {
        return resources.getColor(colorResId);
    }

    public static ColorStateList deprecated_resources_getColorStateList(Resources resources, int colorResId) {
        return resources.getColorStateList(colorResId);
    }

    public static void deprecated_context_setTextAppearance(TextView textView, Context context, int styleResId) {
        textView.setTextAppearance(context, styleResId);
    }

    public static void deprecated_setOnPageChangeListener(ViewPager viewPager, ViewPager.OnPageChangeListener listener) {
        viewPager.setOnPageChangeListener(listener);
    }

    /**
     * Catches failures such as a context that cannot start the chooser; the no-argument-text
     * shareText above has no such guard.
     */
    public static void shareText(Context context, String subject, String text) {
        try {
            shareTextImpl(context, subject, text);
        } catch (Throwable x) {
            L.warn("x in shareText", x);
        }
    }

    public static void shareTextImpl(Context context, String subject, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(sendIntent, "Share using ?"));
    }

    /**
     * Returns an empty string both when nothing was stored and when reading fails.
     */
    public static String getInstallTrackingCode() {
        return loadWholeFile(getInstallTrackingCodeFileName(), "");
    }

    public static void setInstallTrackingCode(String code) {
        saveWholeFile(getInstallTrackingCodeFileName(), code);
    }

    public static void setInstallSenderReferralCode(String code) {
        saveWholeFile(getInstallSenderReferralCodeCodeFileName(), code);
    }

    public static String getInstallSenderReferralCode() {
        return loadWholeFile(getInstallSenderReferralCodeCodeFileName(), "");
    }

    public static void openLocationProviderSettings(Activity activity) {
        try {
            activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
        } catch (Throwable x) {
            L.warn("   ** x in openLocationProviderSettings", x);
        }
    }

    public static void openAppSettings(Activity activity) {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Throwable x) {
            L.warn("   ** x in openAppSettings", x);
        }
    }

    /**
     * Matches the whole string against Android's Patterns.EMAIL_ADDRESS. Only non-blank mismatches
     * are passed to L.warn, and only when debugContext is given, so empty input fails without a
     * warning. A null email throws NullPointerException.
     */
    public static boolean isEmailValid(String email, String debugContext) {
        boolean matches = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (!matches && email.trim().length() > 0 && debugContext != null) {
            L.warn("[isEmailValid] invalid email [" + email + "] [" + debugContext + "]");
        }
        return matches;
    }

    /**
     * Uses the shared padding from UIConfigData.common_editText_paddingInDp.
     */
    public static void installBackground(EditText editText, int contextedDrawable_id) {
        installBackground(editText, contextedDrawable_id, UIConfigData.common_editText_paddingInDp);
    }

    /**
     * setBackgroundResource can replace the view's padding with the drawable's own, so the padding
     * is set afterwards to take effect.
     */
    public static void installBackground(EditText editText, int contextedDrawable_id, int paddingDp) {
        int paddingPx = (int) convertDpToPixel(paddingDp);
        editText.setBackgroundResource(contextedDrawable_id);
        editText.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    }

    /**
     * Splits on ',' and URL-decodes and trims each part as UTF-8. Commas inside items survive
     * because encodeFromList turns them into %2C. An empty input gives an empty list, not one
     * empty element; a null input throws inside the try and yields an empty list, and a decode
     * error keeps the parts decoded so far.
     */
    public static ArrayList<String> decodeToList(String encoded, String separator) {
        ArrayList<String> result = new ArrayList<>();
        try {
            if (encoded.length() == 0) {
                return result;
            }
            String[] parts = encoded.split(",");
            for (int i = 0; i < parts.length; i++) {
                result.add(URLDecoder.decode(parts[i], "UTF-8").trim());
            }
        } catch (Throwable x) {
            L.warn(" x in decodeToList ]]" + encoded + "[[");
        }
        return result;
    }

    /**
     * URL-encodes each item as UTF-8, so spaces become '+' and commas %2C, and joins the items
     * with the separator; decodeToList reverses this. An empty list gives an empty string.
     */
    public static String encodeFromList(ArrayList<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < list.size(); i++) {
                String encoded = URLEncoder.encode(list.get(i), "UTF-8").trim();
                if (i > 0) {
                    sb.append(separator);
                }
                sb.append(encoded);
            }
        } catch (Throwable x) {
            L.warn(" x in encodeFromList ]]" + list + "[[");
        }
        return sb.toString();
    }

    public static boolean isFacebookAppInstalled() {
        Boolean cached = U.isFacebookAppInstalled;
        if (cached != null) {
            return cached;
        }
        boolean coreAppInstalled = isAppInstalled("com.facebook.katana");
        U.isFacebookAppInstalled = coreAppInstalled;
        if (!U.isFacebookAppInstalled) {
            L.warn("[facebook_app_check] isFacebookCoreAppInstalled: " + coreAppInstalled + ", supportsFBLinks: "
                    + supportsFBLinks() + ", wakizashi: " + isAppInstalled("com.facebook.wakizashi") + ", orca: "
                    + isAppInstalled("com.facebook.orca") + ", lite: " + isAppInstalled("com.facebook.lite"));
        }
        return U.isFacebookAppInstalled;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an absent package, which is treated as
     * not installed; any other error also gives false and is passed to L.warn. On newer Android
     * versions, package visibility rules can hide installed packages the app has not declared.
     */
    public static boolean isAppInstalled(String packageName) {
        try {
            OmgApplication.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException x) {
            // not installed
        } catch (Throwable x) {
            L.warn("  x in isAppInstalled [" + packageName + "]", x);
        }
        return false;
    }

    public static boolean supportsFBLinks() {
        try {
            Uri uri = Uri.parse("fb://pages/100");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            return OmgApplication.getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        } catch (Throwable x) {
            L.warn("  x in supportsFBLinks", x);
            return false;
        }
    }

    /**
     * Returns the poiSource tag from the bean's external data, or null when the bean or data is
     * missing or the cast fails.
     */
    public static String getPointSource(LocAddressBean lab) {
        if (lab == null) {
            return null;
        }
        try {
            LocAddressBeanExternalData externalData = (LocAddressBeanExternalData) lab.getExternalData();
            if (externalData == null) {
                return null;
            }
            return externalData.poiSource;
        } catch (Throwable x) {
            L.warn("  x in getPointSource", x);
            return null;
        }
    }

    /**
     * Finds a known POI matching the external data in the model and returns its server name; any
     * failure, including a null lab, leaves null.
     */
    public static String getServerNameForLab(LocAddressBean lab) {
        String serverName = null;
        try {
            LocAddressBeanExternalData externalData = (LocAddressBeanExternalData) lab.getExternalData();
            if (externalData != null) {
                LocalPOI anyPOI = TaxiCustomerApplication00.getSingletonsHolder().model.getAnyPOI(externalData);
                if (anyPOI != null) {
                    serverName = anyPOI.getServerPOIName();
                }
            }
        } catch (Throwable x) {
            L.warn("  ** x in getServerNameForLab", x);
        }
        return serverName;
    }

    /**
     * Builds a short tag for the point's origin. No external data gives null; an unset poiSource
     * gives "poi_?9?" if the model knows a matching POI and null otherwise; smart-snap points
     * return the source unchanged; a known POI whose source lacks "poi" gets "_?1?_poi" appended,
     * so "map" becomes "map_?1?_poi". Errors return "N/A2".
     */
    public static String getPointInfo(LocAddressBean lab) {
        if (lab == null) {
            return null;
        }
        try {
            LocAddressBeanExternalData externalData = (LocAddressBeanExternalData) lab.getExternalData();
            if (externalData == null) {
                return null;
            }
            LocalPOI anyPOI = TaxiCustomerApplication00.getSingletonsHolder().model.getAnyPOI(externalData);
            if (externalData.poiSource == null) {
                return anyPOI != null ? "poi_?9?" : null;
            }
            String poiSource = externalData.poiSource;
            if (externalData.is_smart_snap) {
                return poiSource;
            }
            if (anyPOI != null && poiSource.indexOf("poi") == -1) {
                return poiSource + "_?1?_poi";
            }
            return poiSource;
        } catch (Throwable x) {
            L.warn("  x in getPointInfo", x);
            return "N/A2";
        }
    }

    /**
     * Server time now is the stored server offset plus elapsed realtime. The difference from
     * registration is divided by 3,600,000 and truncated, e.g. 90,000,000 ms gives 25 hours.
     */
    public static int hoursFromAccountCreation(LocalLoggedUserInfo loggedUserInfo) {
        long timeRegistered = loggedUserInfo.getTimeRegistered();
        long serverTimeNow = DevConstants.serverGMTTimeOffsetFromElapsedRealtime + SystemClock.elapsedRealtime();
        return (int) ((serverTimeNow - timeRegistered) / 3600000L);
    }

    /**
     * Whole days, truncated: 25 hours is day 1 and 23 hours day 0.
     */
    public static int calcDayOfUsage(LocalLoggedUserInfo loggedUserInfo) {
        return hoursFromAccountCreation(loggedUserInfo) / 24;
    }

    /**
     * The offset is defined so that server time = offset + elapsed realtime, making this and the
     * next method exact inverses.
     */
    public static long convertServerGMTTimeToDeviceRealtime(long serverTime) {
        return serverTime - DevConstants.serverGMTTimeOffsetFromElapsedRealtime;
    }

    public static long convertDeviceRealtimeToServerGMTTime(long deviceRealtime) {
        return DevConstants.serverGMTTimeOffsetFromElapsedRealtime + deviceRealtime;
    }

    /**
     * Shifts a past elapsed-realtime stamp onto the device wall clock by subtracting how long ago
     * it was, e.g. a stamp from 5,000 ms ago maps to currentTimeMillis() - 5,000. A later
     * wall-clock change shifts the result.
     */
    public static long convertDeviceRealtimeToDeviceGMTTime(long deviceRealtime) {
        return System.currentTimeMillis() - (SystemClock.elapsedRealtime() - deviceRealtime);
    }

    public static String getLoggedUsername() {
        return TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerUsername();
    }

    public static String getCustomerPassword() {
        return TaxiCustomerApplication00.getSingletonsHolder().preferences.getCustomerPassword();
    }

    /**
     * A saved account needs a non-empty username and password stored for the server that
     * DevConstants.env_server_name currently names, so changing LOGON_SERVER makes the stored
     * account stop counting. A null username or password throws NullPointerException.
     */
    public static boolean hasSavedAccount() {
        SingletonsHolder singletonsHolder = TaxiCustomerApplication00.getSingletonsHolder();
        String username = singletonsHolder.preferences.getCustomerUsername();
        String password = singletonsHolder.preferences.getCustomerPassword();
        String loginServer = singletonsHolder.preferences.getCustomerLoginServer();
        return DevConstants.env_server_name.equals(loginServer) && username.length() > 0
                && password.length() > 0;
    }

    /**
     * Only a single configured distributor code counts as the default; zero or several codes give
     * null.
     */
    public static String getDefaultDistributorCode() {
        if (DevConstants.get_env_app_distributor_promo_codes().length == 1) {
            return DevConstants.get_env_app_distributor_promo_codes()[0];
        }
        return null;
    }

    /**
     * The app name is upper-cased with the default locale and passed as the first format argument;
     * yformatString returns "null" if formatting fails.
     */
    public static String formatStringWithAppNameAllCaps(int resId) {
        return yformatString(resId, xgetString(R.string.app_name).toUpperCase());
    }

    /**
     * Climbs to the top-most ancestor and logs the whole tree from there, marking the given view
     * with " ** ".
     */
    public static void dumpScreenLayout(View annotatedView) {
        dumpScreenLayout(getTopLevelView(annotatedView), 0, 0, "", annotatedView);
    }

    /**
     * Ids of 0 or below, such as View.NO_ID, have no resource name and give "N/A".
     */
    public static String getViewIdAsString(View view) {
        if (view.getId() > 0) {
            return "" + TaxiCustomerApplication00.getApplication().getResources().getResourceName(view.getId());
        } else {
            return "N/A";
        }
    }

    /**
     * Logs one line per view with depth and child index, GONE or INVISIBLE, resource id name,
     * screen location, size and toString, then recurses into children with a prefix two spaces
     * deeper. The root line says "root" instead of indices.
     */
    private static void dumpScreenLayout(View view, int annotatedChildIndex, int level, String prefix, View annotatedView) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        String debugst;

        if (level == 0) {
            debugst = "root";
        } else {
            debugst = prefix + "view[" + level + "][" + annotatedChildIndex + "]";
        }
        if (view == annotatedView) {
            debugst = " ** " + debugst;
        }
        if (view.getVisibility() == View.GONE) {
            debugst += " GONE";
        }
        else if (view.getVisibility() == View.INVISIBLE) {
            debugst += " INVISIBLE";
        }

        if (view.getId() > 0) {
            String viewIdataIdDebug = " [id:" + TaxiCustomerApplication00.getApplication().getResources().getResourceName(view.getId()) + "]"   ;
            debugst += viewIdataIdDebug;
        }

        debugst += (" => ["
                + location[0] + ", " + location[1] + "]"
                + " [" + view.getWidth() + ", " + view.getHeight() + "]"
                + " => " + view
        );
        L.warn(debugst);

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = viewGroup.getChildAt(i);
                dumpScreenLayout(childView, i, level + 1, "  " + prefix, annotatedView);
            }
        }
    }

    /**
     * @return the top-most ancestor view of the given view
     */
    private static View getTopLevelView(View view) {
        // A parent that is not a View ends the climb at the current view after a warning.
        ViewParent viewParent = view.getParent();
        if (viewParent != null) {
            if (viewParent instanceof View) {
                View parentView = (View) viewParent;
                return getTopLevelView(parentView);
            } else {
                L.warn("  ** unexpected parent: " + viewParent);
                return view;
            }
        } else {
            return view;
        }
    }

    /**
     * Builds a log context from the screen's class name and the target view, then runs the
     * app-wide checks with logging on.
     */
    public static boolean isAppUiAccessible(SingletonsHolder singletonsHolder,
                                            AbstractUXScreen abstractUXScreen,
                                            View targetView) {
        String logContext = " [" + abstractUXScreen.getClass().getSimpleName() + "]";
        logContext += " [view: " + targetView + ", id:" + getViewIdAsString(targetView) + "]";

        return isAppUiAccessible(singletonsHolder, logContext);
    }

    public static boolean isAppUiAccessible(SingletonsHolder singletonsHolder, String logContext) {
        return isAppUiAccessible(singletonsHolder, logContext, true);
    }

    /**
     * The UI counts as accessible only when no dialog is visible, the touch interceptor is off and
     * no dim is shown below a popup, checked in that order; the first blocking cause returns
     * false. Each warning carries a new Throwable, so the output includes the caller's stack.
     */
    public static boolean isAppUiAccessible(SingletonsHolder singletonsHolder, String logContext, boolean issueLog) {
        String visibleDialogDebugInfo = singletonsHolder.dialogManager.getDebugInfoForTopVisibleDialog();
        if (visibleDialogDebugInfo != null) {
            if (issueLog) {
                L.warn("   * [ui_action_block] (hasVisibleDialog: " + visibleDialogDebugInfo + ")"
                        + logContext,
                        new Throwable());
            }
            return false;
        }

        if (singletonsHolder.activityProxy.isTouchInterceptorEnabled()) {
            if (issueLog) {
                L.warn("   * [ui_action_block] (isTouchInterceptorEnabled)"
                        + logContext,
                        new Throwable());
            }
            return false;
        }

        if (singletonsHolder.activityProxy.isDimBelowPopupEnabled()) {
            if (issueLog) {
                L.warn("   * [ui_action_block] (isDimBelowPopupEnabled)"
                        + logContext,
                        new Throwable());
            }
            return false;
        }

        return true;
    }

    /**
     * Adds a check before the app-wide ones: a screen that is not top-level is blocked without
     * looking further.
     */
    public static boolean isScreenUiAccessible(SingletonsHolder singletonsHolder,
                                            AbstractUXScreen abstractUXScreen,
                                            View targetView,
                                            String debugPrefix,
                                            boolean issueLog) {
        String logContext = "";
        if (debugPrefix != null) {
            logContext += " [" + debugPrefix + "]";
        }
        logContext += " [" + abstractUXScreen.getClass().getSimpleName() + "]";
        logContext += " [view: " + targetView + ", id:" + getViewIdAsString(targetView) + "]";

        if (!abstractUXScreen.isTopLevelScreen()) {
            if (issueLog) {
                L.warn("   * [ui_action_block] (!isTopLevelScreen)"
                        + logContext,
                        new Throwable());
            }
            return false;
        }

        return isAppUiAccessible(singletonsHolder, logContext, issueLog);
    }

    /**
     * Throws RuntimeException when called off the main UI thread.
     */
    public static void assertInMainUIThread() {
        if (!U.isMainUIThread()) {
            throw new RuntimeException("assertInMainUIThread");
        }
    }

    /**
     * Combines the device's Google accounts, flagged true, with earlier login emails not already
     * among them, flagged false, then sorts by EmailHolder's natural order.
     */
    public static ArrayList<EmailHolder> loadKnownEmailAccounts() {
        ArrayList<String> googleAccounts = loadGoogleAccounts();
        ArrayList<String> emailsUsedForLogin = loadEmailsUsedForLogin(googleAccounts);

        ArrayList<EmailHolder> result = new ArrayList<>();
        for (String googleAccount : googleAccounts) {
            result.add(new EmailHolder(googleAccount, true));
        }
        for (String emailUsedForLogin : emailsUsedForLogin) {
            result.add(new EmailHolder(emailUsedForLogin, false));
        }
        Collections.sort(result);

        return result;
    }

    /**
     * Decodes the stored list, drops blank entries and any that exactly match a Google account
     * (case-sensitive), and keeps the stored order.
     */
    public static ArrayList<String> loadEmailsUsedForLogin(ArrayList<String> googleAccounts) {
        ArrayList<String> result = new ArrayList<>();
        String encodedList = AppPreferences.getEmailsUsedForLogin();
        ArrayList<String> dirtyList = decodeToList(encodedList, ",");

        for (String email : dirtyList) {
            email = email.trim();
            if (email.length() == 0) {
                continue;
            }
            if (googleAccounts.indexOf(email) != -1) {
                continue;
            }
            result.add(email);
        }

        return result;
    }


    /**
     * Adds the email once: an exact, case-sensitive match already in the list leaves storage
     * untouched. The whole list is re-encoded on each save, so entries stay in first-used order.
     */
    public static void saveEmailUsedForLogin(String email) {
        String encodedList = AppPreferences.getEmailsUsedForLogin();
        ArrayList<String> dirtyList = decodeToList(encodedList, ",");

        int index = dirtyList.indexOf(email);
        if (index != -1) {
            return;
        }

        dirtyList.add(email);
        encodedList = encodeFromList(dirtyList, ",");
        AppPreferences.setEmailsUsedForLogin(encodedList);
    }

    /**
     * Parses a map-like string such as "{a=1, b=2}" into ordered pairs: outer braces are stripped,
     * items split on ',' and each item on '='. Nothing is trimmed, so that example gives keys "a"
     * and " b". Items without '=' are dropped, and only the first two parts count, so "k=v=w"
     * gives k -> v. Null gives an empty map.
     */
    public static Map<String, String> tempDecodeEstimationContextIntoKeyValuePairs(String estimationContext) {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (estimationContext == null) {
            return pairs;
        }

        if (estimationContext.startsWith("{")) {
            estimationContext = estimationContext.substring(1);
        }
        if (estimationContext.endsWith("}")) {
            estimationContext = estimationContext.substring(0, estimationContext.length() - 1);
        }

        String[] keyValueArray = estimationContext.split(",");
        for (int i = 0; i < keyValueArray.length; i++) {
            String[] keyValue = keyValueArray[i].split("=");
            if (keyValue.length >= 2) {
                String key = keyValue[0];
                String value = keyValue[1];
                pairs.put(key, value);
            }
        }

        return pairs;
    }

    /**
     * Converts a coefficient to thousandths in decimal arithmetic: BigDecimal.valueOf uses the
     * double's shortest decimal form, avoiding the binary rounding of multiplying the double
     * directly. Example: 1.2345 becomes 1234.5 and rounds half-up to 1235.
     */
    public static int fareAlterCoeffToPromiles(double coeff) {
        BigDecimal promilesBigDecimal = BigDecimal.valueOf(coeff);
        promilesBigDecimal = promilesBigDecimal.movePointRight(3);
        promilesBigDecimal = promilesBigDecimal.setScale(0, RoundingMode.HALF_UP);
        return promilesBigDecimal.intValue();
    }

    /**
     * Fixed default currency settings used by the default formatting paths: 100 minor units per
     * unit, two decimals and '.' as separator.
     */
    public static int getDefaultCurrencyCentsDivider() {
        return 100;
    }

    public static int getDefaultCurrencyDigitsAfterDot() {
        return 2;
    }

    public static String getDefaultCurrencyDotString() {
        return ".";
    }

    /**
     * The restart goes through the external communication manager's restart activity; callers end
     * the process right after.
     */
    private static void doRestartApp(Context context, long wait_millis) {
        MainActivityTmp.getExternalCommunicationManager().startRestartActivity();
    }

    /**
     * Alarm-based restart: schedules the package's launch intent as a one-shot immutable
     * PendingIntent, firing wait_millis from now on the RTC clock.
     */
    private static void _old_doRestartApp(Context context, long wait_millis) {
        Intent mStartActivity = context.getPackageManager().
                getLaunchIntentForPackage(context.getApplicationContext().getPackageName());

        mStartActivity.addCategory(Intent.CATEGORY_LAUNCHER);
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int mPendingIntentId = 192837;
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + wait_millis, mPendingIntent);
    }

}
