/*
 * Runs the location discovery step of the startup flow. Each attempt (doStep) marks discovery as
 * busy, disables the bottom button and reruns the startup transition with a callback that sends
 * any failure to syncUIForError. syncUIForError turns the throwable into a result, and
 * do_startup_discovery_implonTaskComplete checks it in order: plain error, missing permission, no
 * location providers, unusable provider settings, no location fix. Permission and settings
 * problems install a LocalConfigChangeMonitor and, in the auto modes, open the system dialog while
 * holding a wake lock. doOnAction maps the error mode held by helperUI to exiting, opening system
 * settings or another doStep, while state shared across attempts lives in the model's
 * LocationDiscoveryInfo.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ImageView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.AppTransitionError;
import com.garnovan.taxi.android.customer.ux1.ITransitionErrorCallback;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalStartupDiscoveryResponse;
import com.garnovan.taxi.android.customer.ux1.model.LocationDiscoveryInfo;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.customer.ux1.utils.LocationUtils;
import com.garnovan.taxi.android.customer.ux1.utils.PermissionsUtil;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.Constants;

public class YLoginWizard_Step_9_LocationDiscovery extends YLoginWizard_AbstractScreen {

    /**
     * Set in doStep and read when the attempt ends, so that the attempt's duration in
     * elapsed-realtime milliseconds can be logged.
     */
    private long do_startup_discovery_StartRealTime;
    /**
     * Only this one reference is held; doStep stops and clears it before each attempt, and the two
     * show-error methods assign a new one.
     */
    protected LocalConfigChangeMonitor localConfigChangeMonitor;
    private Helper_Phase4_LocationDiscovery_WakeLock helperWakeLock;
    private Helper_YLoginWizard_AbstractScreen_UI helperUI;
    private final LocationDiscoveryInfo discovery;
    /**
     * The constructor's second argument, cast to Throwable; onGotScreenOwnership handles it as the
     * first result, without starting an attempt.
     */
    private final Throwable throwableOnCreate;

    /**
     * Callback target passed in doStep: it shows the failure on screen and then returns true.
     */
    private boolean do_retry_onTransitionError(Throwable x) {

        syncUIForError(x);

        return true;
    }

    private Throwable lastsyncx;

    /**
     * An AppTransitionError carries a discovery response and is handled as a finished attempt. Any
     * other throwable, including null, takes the error path.
     */
    private void syncUIForError(Throwable x) {

        lastsyncx = x;

        if (x instanceof AppTransitionError) {

            AppTransitionError atex = (AppTransitionError) x;

            do_startup_discovery_implonTaskComplete(false, null, atex.locdiscoveryResponse);
        }
        else {

            do_startup_discovery_implonTaskComplete(true, x, null);
        }
    }

    private void do_startup_discovery_implonTaskComplete(
            boolean isError, Throwable x, LocalStartupDiscoveryResponse result) {

        // elapsedRealtime is not affected by wall-clock changes. For example, a start of 10000 and
        // an end of 12500 log a time of 2500.
        long endRealTime = SystemClock.elapsedRealtime();
        long finaltime = endRealTime - do_startup_discovery_StartRealTime;

        logScreenEvent("   location detect completed [" + isError + " / " +
                (result != null ? ( result.locProvidersStatus + " / " + result.discoveryLsb) : ( "" + x)) +
                "] [time: " + finaltime + "]");

        // isInsideSend is cleared and the button re-enabled before any branch, so every outcome
        // lets doStep run again.
        discovery.isInsideSend = false;
        panelButtonBottomAction.setEnabled(true);

        if (isError) {

            appendToHistory("xx");
            debugTrackloc("***xxxx***", "for x: " + x + " [steps: " + discovery.doStepCounter + "]");

            helperUI.syncUIForErrorWithRetry(x);
            return;
        }

        if (!result.hasPermissionForLocationAccess) {

            logScreenEvent(" [display settings] for NO_PERMISSION_FOR_LOCATION_ACCESS" + " [steps: " + discovery.doStepCounter + "]");
            showErrorForPermissionsProblem(result);
            return;
        }
        // Reached only once permission is granted, so the permission part of the discovery state
        // is reset before the provider status is checked.
        discovery.on_permissions_fixed();

        // 99: GPS_MISSING__NETWORK_MISSING
        if (result.locProvidersStatus == 99) {

            L.warn("  **  CRITICAL UNSUPPORTED state: GPS_MISSING__NETWORK_MISSING");
            appendToHistory("EXIT");
            debugTrackloc("***EXIT***", "GPS_MISSING__NETWORK_MISSING");

            helperUI.showFatalErrorForNoLocationProviders();
            return;
        }
        // Status 99 has already ended in a fatal error above; every other unusable status goes to
        // the settings-fix screen.
        if (!LocationUtils.areProvidersUsableForStatus(result.locProvidersStatus)) {
            logScreenEvent(" [display settings] for " + LocationUtils.statusToString(result.locProvidersStatus)
                           + " [steps: " + discovery.doStepCounter + "]");
            showErrorForLocationProviderSettingsError(result);
            return;
        }

        // 90: GPS_MISSING__NETWORK_ON
        if (result.locProvidersStatus == 90) {

            L.warn("  **  exotic state: GPS_MISSING__NETWORK_ON");
        }
        // 9: GPS_ON__NETWORK_MISSING
        if (result.locProvidersStatus == 9) {

            L.warn("  **  exotic state: GPS_ON__NETWORK_MISSING");
        }

        // With providers usable but no fix, the log records the time since the screen appeared and
        // since the last attempt began, along with the provider counters, before the retry error
        // is offered.
        if (result.discoveryLsb == null) {

            long now = SystemClock.elapsedRealtime();
            long finaltime2 = now - discovery.screenDisplayRealtime;
            long finaltime3 = now - discovery.lastDoStepStartRealtime;

            appendToHistory("noloc");
            debugTrackloc("***noloc**", "[steps: " + discovery.doStepCounter + "]"
                    + ", counters: " + singletonsHolder.locSourceProvider.getCountersDebugInfo()
                    + ", times: " + U.formatTime(finaltime2) + " / " + U.formatTime(finaltime3));

            helperUI.showErrorWithRetryForNoLocation();
            return;
        }
    }

    private void displayNewLocationSettingsAPIDialogIfPossible(LocalStartupDiscoveryResponse result) {

        // Runs after helperUI has shown the settings error and acts only in BAD_SETTINGS_AUTO
        // mode; in the manual mode the user reaches the settings through the button in doOnAction.
        if (helperUI.getErrorMode() != Helper_YLoginWizard_AbstractScreen_UI.ERROR_MODE.BAD_SETTINGS_AUTO) {

            return;
        }
        appendToHistory("n" + result.locProvidersStatus);
        debugTrackloc("  ap_new  ", "");

        // The pause mode, disabled button and wake lock hold while the system dialog is open.
        // onActivityResumed_from_LocalConfigChangeMonitor__forLocationSettings later re-enables
        // the button and turns the wake lock off.
        discovery.pauseMode = LocationDiscoveryInfo.PAUSE_MODE.SETTINGS_AUTO;
        panelButtonBottomAction.setEnabled(false);

        helperWakeLock.enableLocationFixWakeLock(true, "display");

        // request code for the location settings resolution result
        singletonsHolder.locSourceProvider.resolveLocationSettingsResult(result.locSourceSettingsResult,
                singletonsHolder.activityContext, Constants.request_new_location_settings_api);
    }

    private void displayAllowPermissionsDialogIfPossible() {

        // Same pattern as the settings dialog, gated on BAD_PERMISSIONS_AUTO; the permissions
        // resume handler undoes the button and wake-lock changes.
        if (helperUI.getErrorMode() != Helper_YLoginWizard_AbstractScreen_UI.ERROR_MODE.BAD_PERMISSIONS_AUTO) {

            return;
        }
        appendToHistory("6n7");
        debugTrackloc("  6ap_new7  ", "");

        discovery.pauseMode = LocationDiscoveryInfo.PAUSE_MODE.PERMISSIONS_AUTO;
        panelButtonBottomAction.setEnabled(false);

        helperWakeLock.enableLocationFixWakeLock(true, "display");

        PermissionsUtil.requestPermissionForLocationAccess(singletonsHolder.activityContext);
    }

    @Override
    public void installActionButton(int resText) {

        super.installActionButton(resText);

        // Replaces the text set by the superclass with the HTML-formatted form of the same
        // resource.
        textViewButtonBottomAction.setText(U.ygetHtml(resText));
    }

    public YLoginWizard_Step_9_LocationDiscovery(
            SingletonsHolder singletonsHolder, Object throwableOnCreate) {

        super(singletonsHolder, R.layout.screen_login_step_9_location_discovery);

        discovery = singletonsHolder.model.startupAuthModel.discovery;

        this.throwableOnCreate = (Throwable) throwableOnCreate;

        screenDebugPrefix = "step_9_discovery";
    }

    @Override
    protected void createView() {
        super.createView();

        if (startupAuthModel.envInfo.locationDiscoveryCallerMode > 0) {

            setScreenTitle(R.string.screen_login_ystep_9_location_discovery__title_allcaps);
        }
        else {

            setScreenTitle(R.string.screen_login_ystep_9_location_discovery__title_allcaps, false);
        }

        imageViewLocationDiscovery = (ImageView) findById(R.id.imageViewLocationDiscovery);

        ViewHelperCommon.adjustLayoutForLogos(view, singletonsHolder.activityContext);

        // Both helpers are built here rather than in the constructor, so every method that uses
        // helperUI or helperWakeLock depends on createView having run.
        helperUI = new Helper_YLoginWizard_AbstractScreen_UI(this, singletonsHolder.activityContext);

        helperWakeLock = new Helper_Phase4_LocationDiscovery_WakeLock(this, singletonsHolder.activityContext);
    }

    @Override
    public void onGotScreenOwnership() {

        syncUIForError(throwableOnCreate);
    }

    /**
     * Maps a provider name to one letter. For example, "gps" gives "G", and any other value,
     * including null, gives "?". Calling equals on the constant avoids a null dereference.
     */
    static String getShortName(String provider) {

        if (LocationManager.NETWORK_PROVIDER.equals(provider)) {

            return "N";
        }
        else if (LocationManager.GPS_PROVIDER.equals(provider)) {

            return "G";
        }
        return "?";
    }

    @Override
    public boolean onHardwareBackKey() {

        debugTrackloc("      back", "");

        return super.onHardwareBackKey();
    }

    @Override
    public void appendToHistory(String x) {
        discovery.appendToHistory(x);
    }

    @Override
    public void debugTrackloc(String x1, String x2) {
        discovery.debugTrackloc(x1, x2);
    }

    boolean isActivityPaused() {
        return MainActivityTmp.getInstance().isPaused();
    }

    @Override
    protected void doOnAction() {

        // Each case first updates the discovery state. The retryable modes start a new attempt.
        // The manual modes open system settings with the button disabled until a resume handler
        // enables it again. An unknown mode throws.
        switch (helperUI.getErrorMode()) {

        case NO_LOCATION_PROVIDERS:
            discovery.onAction_NO_LOCATION_PROVIDERS();

            logScreenEvent("  doOnAction: EXIT (" + "splash2 - no location providers" + ")");
            U.exit(0, "splash2 - no location providers");
            return;

        case BAD_PERMISSIONS_MANUAL:
            discovery.onAction_BAD_PERMISSIONS_MANUAL();
            panelButtonBottomAction.setEnabled(false);

            logScreenEvent("  doOnAction: BAD_PERMISSIONS_MANUAL");
            U.openAppSettings(singletonsHolder.activityContext);
            return;

        case BAD_SETTINGS_MANUAL:
            discovery.onAction_BAD_SETTINGS_MANUAL();
            panelButtonBottomAction.setEnabled(false);

            logScreenEvent("  doOnAction: BAD_SETTINGS_MANUAL");
            U.openLocationProviderSettings(singletonsHolder.activityContext);
            return;

        case BAD_PERMISSIONS_AUTO:
            discovery.onAction_BAD_PERMISSIONS_AUTO();
            doStep();
            return;

        case BAD_SETTINGS_AUTO:
            discovery.onAction_BAD_SETTINGS_AUTO();
            doStep();
            return;

        case NO_LOCATION:
            discovery.onAction_NO_LOCATION();
            doStep();
            return;

        case EXCEPTION:
            discovery.onAction_EXCEPTION();
            doStep();
            return;

        default:
            throw new RuntimeException("  * unexpected (helperUI.getErrorMode()) [" + helperUI.getErrorMode() + "]");
        }
    }

    protected void doStep() {

        // Stops overlapping attempts: a call made while one is pending only logs a warning with a
        // stack trace.
        if (discovery.isInsideSend) {

            L.warn("   * (discovery.isInsideSend)", new Throwable());
            return;
        }

        logScreenEvent("   location detect start" + " [steps: " + discovery.doStepCounter + "]");

        // The monitor from the previous error is stopped before a new attempt, so only the monitor
        // installed for the next result stays active.
        if (localConfigChangeMonitor != null) {

            logScreenEvent("   cleanup loc provider monitor");
            localConfigChangeMonitor.stop();
            localConfigChangeMonitor = null;
        }

        discovery.isInsideSend = true;
        do_startup_discovery_StartRealTime = SystemClock.elapsedRealtime();

        panelButtonBottomAction.setEnabled(false);

        ITransitionErrorCallback x = new ITransitionErrorCallback() {

            @Override
            public boolean onTransitionError(Throwable originalError) {
                return do_retry_onTransitionError(originalError);
            }
        };

        // The callback routes any transition failure back into syncUIForError, which ends the
        // attempt and clears isInsideSend.
        HelperStartupAuth.doTransition_again(singletonsHolder, x);
    }

    void onActivityResumed_from_LocalConfigChangeMonitor__forPermissions() {

        discovery.onActivityResumed();

        panelButtonBottomAction.setEnabled(true);

        helperWakeLock.enableLocationFixWakeLock(false, "resumed");

        syncButtonForDontAskAgainForLocationAccess();
    }

    void onActivityResumed_from_LocalConfigChangeMonitor__forLocationSettings() {

        discovery.onActivityResumed();

        panelButtonBottomAction.setEnabled(true);

        helperWakeLock.enableLocationFixWakeLock(false, "resumed");
    }

    void onTimerDiffTriggered_from_LocalConfigChangeMonitor__forPermissions() {

        syncButtonForDontAskAgainForLocationAccess();
    }

    /**
     * Called on resume and on the monitor's timer. When the permission can no longer be requested
     * from within the app, the error display is switched to the variant with no auto fix (false).
     */
    private void syncButtonForDontAskAgainForLocationAccess() {

        boolean canRequestDynamically = PermissionsUtil.canRequestPermissionFixForLocation(singletonsHolder.activityContext);
        if (!canRequestDynamically) {

            helperUI.showErrorForPermissionsProblem(canRequestDynamically);
        }
    }

    protected void showErrorForPermissionsProblem(LocalStartupDiscoveryResponse result) {

        // An existing monitor is only reported with a stack trace; the assignment below then
        // replaces the reference.
        if (localConfigChangeMonitor != null) {

            L.warn("   **** if (localConfigChangeMonitor != null)", new Throwable());
        }
        logScreenEvent("   install permissions change monitor");

        helperUI.showErrorForPermissionsProblem(result.isAutoFixAvailable);

        // The monitor is started before the auto dialog opens, so the return from that dialog is
        // observed.
        localConfigChangeMonitor = new LocalConfigChangeMonitor__forMissingPermission(this, singletonsHolder.activityContext);
        localConfigChangeMonitor.start();

        displayAllowPermissionsDialogIfPossible();
    }

    protected void showErrorForLocationProviderSettingsError(LocalStartupDiscoveryResponse result) {

        // The status at the moment of the error is handed to the settings monitor.
        final int locProvidersStatus = result.locProvidersStatus;

        if (localConfigChangeMonitor != null) {

            L.warn("   **** if (localConfigChangeMonitor != null)", new Throwable());
        }
        logScreenEvent("   install config change monitor");

        helperUI.showErrorForLocationProviderSettingsError(result);

        localConfigChangeMonitor = new LocalConfigChangeMonitor__forLocationSettings(this, locProvidersStatus);

        localConfigChangeMonitor.start();

        displayNewLocationSettingsAPIDialogIfPossible(result);
    }

    /**
     * Exposes the pause mode that the two auto-dialog methods set while a system dialog is open.
     */
    public LocationDiscoveryInfo.PAUSE_MODE pauseMode() {

        return discovery.pauseMode;
    }

    private ImageView imageViewLocationDiscovery;
}
