/*
 * Main customer activity that owns the map wrapper, the stack of screens, the dialog hosts and the
 * bridge for results from other activities, and exposes the current instance through static
 * getters. onCreate builds these in order and stops before any UI wiring when the process is not
 * the core one. The lifecycle callbacks forward to the map component, write to the proxy and order
 * logs, and append markers to a persisted exit-reason string. A periodic tick and doForceNotify
 * both refresh the map, dialogs and screens on the UI thread. The process exits when the activity
 * is destroyed, unless recreate() was called, or after it stays paused for 25 minutes outside an
 * order.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.MemoryLoggerHelper;
import com.garnovan.taxi.android.customer.ux1.uinew.map.IMapComponentWrapper;
import com.garnovan.taxi.android.customer.ux1.uinew.map.MapComponentWrapperImpl;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.common_stack.CommonPanelStackScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.menu.menu2.MenuItemDefinition;
import com.garnovan.taxi.android.customer.ux1.utils.AppStateHelper;
import com.garnovan.taxi.android.customer.ux1.utils.TimeUtils;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.debug.ViewServer;
import com.garnovan.taxi.android.lib.map.IMapComponent;
import com.garnovan.taxi.customer.core_impl.model.LocalReportPeriod;

public class MainActivityTmp extends MainActivityCheckSettings {

  /**
   * Set in onCreate only after super.onCreate returns and never cleared in this class, so the
   * static getters below dereference it only once an activity has been created.
   */
  protected static MainActivityTmp instance=null;

  public static MainActivityTmp getInstance() {
    return instance;
  }

  public static IMapComponentWrapper getMapWrapper() {
    return (instance.mapWrapper);
  }

  public static IMapComponent getMapComponent() {
    return (instance.mapWrapper.getMapComponent());
  }

  public static ExternalCommunicationManager getExternalCommunicationManager() {
    return (instance.externalCommunicationManager);
  }

  /**
   * Returns false while no map wrapper exists; otherwise it defers to the wrapper's own host
   * check.
   */
  private boolean hasHosts() {
    if (mapWrapper==null) {
      return (false);
    }
    return (mapWrapper.hasHosts());
  }

  public static boolean doAnimateMenu=false;

  // ---------------- fields -------------------

  private View panelTouchInterceptor;
  private ExternalCommunicationManager externalCommunicationManager;
  private CommonPanelStackScreen theStackFragment;
  private IMapComponentWrapper mapWrapper;
  protected IActivityResultHandler activityResultHandler;

  /**
   * Elapsed-realtime timestamp of the pause that armed the exit-on-sleep timer; it is 0 when no
   * timer is armed.
   */
  private long exitOnSleepMonitorStart;
  /**
   * Pending exit callback posted to the application handler; null means nothing is scheduled,
   * which unregisterExitOnSleep checks first.
   */
  private Runnable exitOnSleepRunnable;

  /**
   * Starts true, so the very first drawer open counts as a transition and loads the balance.
   */
  private boolean isDrawerClosed=true;

  public MainActivityTmp() {

    if (hasHosts()) {
      L.warn("   ** [main_activity] detected second activity started in same process - exit immediatelly");
      U.exit(0,"second activity");
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    A.reportCommonEvent("main_activity.onCreate");

    // Proxy lifecycle logging is on while an order is active, once any proxy event has been
    // logged, or when the dev flag forces it; order logging uses only the first two conditions.
    if (AppStateHelper.isInOrder()||U.hasLoggedProxyEvents()||DevConstants.log_config_forceActivityLifecycleLog) {
      U.logProxyActivityEvent("[main_activity] onCreate [hashCode: "+hashCode()+"]");
    }

    if (AppStateHelper.isInOrder()||U.hasLoggedOrderEvents()) {
      U.logOrderEvent("[main_activity] onCreate");
    }

    U.flushProxyActivityWorkflow();

    super.onCreate(savedInstanceState);

    // Assigned only after the base onCreate, so static getters called from inside super.onCreate
    // still see the previous instance.
    instance=this;
    externalCommunicationManager=new ExternalCommunicationManager(singletonsHolder,this);

    if (DevConstants.enableViewServer) {
      ViewServer.get(this).addWindow(this);
    }

    setContentView(R.layout.main_activity_view);

    setupDrawerAndToolbar();

    // map component
    mapWrapper=new MapComponentWrapperImpl();
    // The map wrapper is built before the process check, so the lifecycle forwards to
    // getMapComponent() below still have a wrapper when onCreate returns early.
    mapWrapper.init(TaxiCustomerApplication00.getSingletonsHolder(),null,TaxiCustomerApplication00.getApplication());

    // only the main process (mode 102) builds the UI
    int processMode=ProcessHelper.getModeOfCurrentProcess();
    if (processMode!=Constants.PROCESS_CORE) {
      L.warn(" ** unexpected processMode in main activity ["+processMode+"]");
      L.warn(" ** getProcessName ["+ProcessHelper.getProcessName()+"]");
      // Returning here leaves panelTouchInterceptor and theStackFragment null, and no panel hosts
      // or screens are installed.
      return;
    }

    panelTouchInterceptor=findViewById(R.id.panelTouchInterceptor);

    // Dialog panels are hosted in the whole main view, separate from the map and screen hosts set
    // up below.
    dialogManager.installPanelHosts((ViewGroup) findViewById(R.id.panelMainActivityView));

    // map
    ViewGroup mapHost=(ViewGroup)findViewById(R.id.hostPanelMap);
    getMapWrapper().setViewHosts(mapHost);

    // common screens
    ViewGroup screensHost=(ViewGroup)findViewById(R.id.hostPanelScreens);
    theStackFragment=new CommonPanelStackScreen(singletonsHolder);
    theStackFragment.setHost(screensHost);
    // The stack screen is attached and shown at once; doCommonRefresh and back handling both go
    // through this instance.
    theStackFragment.showView();

    // The startup background starts visible and stays so until hidePanelStartupScreensBackground
    // is called.
    showPanelStartupScreensBackground();

  }

  public void showPanelStartupScreensBackground() {
    View panelStartupScreensBackground=findViewById(R.id.panelStartupScreensBackground);
    panelStartupScreensBackground.setVisibility(View.VISIBLE);
  }

  public void hidePanelStartupScreensBackground() {
    View panelStartupScreensBackground=findViewById(R.id.panelStartupScreensBackground);
    panelStartupScreensBackground.setVisibility(View.GONE);
  }

  /**
   * While visible, the interceptor overlay also makes onKeyDown pass every key, back included, to
   * the base class.
   */
  public void enableTouchInterceptor(boolean doEnable) {
    if (doEnable) {
      panelTouchInterceptor.setVisibility(View.VISIBLE);
    }
    else {
      panelTouchInterceptor.setVisibility(View.GONE);
    }
  }

  public boolean isTouchInterceptorEnabled() {
    return (panelTouchInterceptor.getVisibility()==View.VISIBLE);
  }

  @Override
  protected void onPause() {

    if (AppStateHelper.isInOrder()||U.hasLoggedProxyEvents()||DevConstants.log_config_forceActivityLifecycleLog) {
      U.logProxyActivityEvent("[main_activity] onPause");
    }

    if (AppStateHelper.isInOrder()||U.hasLoggedOrderEvents()) {
      U.logOrderEvent("[main_activity] onPause");
    }

    A.reportCommonEvent("main_activity.onPause");

    String prevExitReason=U.getExitReason();
    // Appends the pause marker only if none is present yet, e.g. "X" becomes "X / onPause1 [t]",
    // and a later pause leaves it unchanged.
    if (prevExitReason.indexOf("onPause")==-1) {
      U.saveExitReason(prevExitReason+" / onPause1 ["+System.currentTimeMillis()+"]");
    }
    super.onPause();
    // Forwarded after the base onPause; every map component lifecycle call in this class follows
    // the superclass call.
    mapWrapper.getMapComponent().onActivityPause();

    if (DevConstants.dumpMemoryLogOnPause) {
      MemoryLoggerHelper.getLogger().flushLog();
    }

    if (locationProviderMonitor!=null) {
      locationProviderMonitor.onActivityPaused();
    }

    // The exit timer is armed last, after everything else has paused.
    registerExitOnSleep();

  }

  @Override
  protected void onResume() {

    if (AppStateHelper.isInOrder()||U.hasLoggedProxyEvents()||DevConstants.log_config_forceActivityLifecycleLog) {
      U.logProxyActivityEvent("[main_activity] onResume");
    }

    if (AppStateHelper.isInOrder()||U.hasLoggedOrderEvents()) {
      U.logOrderEvent("[main_activity] onResume");
    }

    A.reportCommonEvent("main_activity.onResume");
    // The communication manager is told in two steps around the base onResume and the map resume:
    // onResume1 before, onResume2 after.
    externalCommunicationManager.onResume1();

    String prevExitReason=U.getExitReason();
    // Because the onPause marker is never removed, after the first pause every resume appends a
    // marker while later pauses add none.
    if (prevExitReason.indexOf("onPause")!=-1) {
      U.saveExitReason(prevExitReason+" / onResume1 ["+System.currentTimeMillis()+"]");
    }

    super.onResume();
    mapWrapper.getMapComponent().onActivityResume();
    if (DevConstants.enableViewServer) {
      ViewServer.get(this).setFocusedWindow(this);
    }
    externalCommunicationManager.onResume2();

    if (locationProviderMonitor!=null) {
      locationProviderMonitor.onActivityResumed();
    }

    // Resuming cancels any exit-on-sleep timer armed by the preceding pause.
    unregisterExitOnSleep();

  }

  /**
   * Set only by recreate(), so the onDestroy of the instance being recreated does not exit the
   * process; the new instance starts with false.
   */
  private boolean donotExitOnDestroy=false;

  @Override
  public void recreate() {
    donotExitOnDestroy=true;
    super.recreate();
  }

  @Override
  protected void onDestroy() {

    // Unlike the pause and resume markers, the destroy marker is appended every time.
    U.saveExitReason(U.getExitReason()+" / onDestroy3 ["+System.currentTimeMillis()+"]");

    if (AppStateHelper.isInOrder()||U.hasLoggedProxyEvents()||DevConstants.log_config_forceActivityLifecycleLog) {
      U.logProxyActivityEvent("[main_activity] onDestroy");
    }

    if (AppStateHelper.isInOrder()||U.hasLoggedOrderEvents()) {
      U.logOrderEvent("[main_activity] onDestroy");
    }

    A.reportCommonEvent("main_activity.onDestroy");
    // Cancelled before the base destroy, so a pending exit timer cannot fire for a destroyed
    // activity.
    unregisterExitOnSleep();
    super.onDestroy();
    mapWrapper.getMapComponent().onActivityDestroy();
    if (DevConstants.enableViewServer) {
      ViewServer.get(this).removeWindow(this);
    }

    if (!donotExitOnDestroy) {
      // The exit message embeds the accumulated exit-reason history, e.g. "X / onPause1 [t1] /
      // onDestroy3 [t2]".
      U.exit(0,"onDestroy ["+System.currentTimeMillis()+"], history: "+U.getExitReason());
    }

  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    mapWrapper.getMapComponent().onActivityLowMemory();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mapWrapper.getMapComponent().onActivitySaveInstanceState(outState);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Despite its name, this flag is true when the touch interceptor is hidden; when the overlay
    // is visible, keys skip this handling and go to the base class.
    boolean do_consume_event=(panelTouchInterceptor.getVisibility()!=View.VISIBLE);

    if (do_consume_event) {
      if ((theStackFragment!=null)&&keyCode==KeyEvent.KEYCODE_BACK) {

        // Open dialogs get the back key first; the screen stack sees it only when no dialog
        // consumes it.
        boolean isConsumed=dialogManager.onKeyboardBackKey();
        if (isConsumed) {
          return (isConsumed);
        }

        onSystemBack(false);

        // Returns true even when the stack declines the key, so back never reaches the base class
        // while the stack exists.
        return (true);
      }
    }

    return super.onKeyDown(keyCode,event);

  }

  @Override
  public void onTitlebarBackArrow() {
    // The toolbar arrow takes the same path as hardware back but skips the dialog manager and
    // passes true.
    onSystemBack(true);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if ((theStackFragment!=null)&&keyCode==KeyEvent.KEYCODE_BACK) {
      // Swallowing the matching key-up keeps the default Activity back handling, which runs on
      // key-up, from firing after onKeyDown already handled back.
      return(true);
    }
    return super.onKeyUp(keyCode,event);
  }

  // ---------------------------------------------

  public void doForceNotify() {

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        MainActivityTmp.this.doCommonRefresh();
      }
    });
  }

  @Override
  protected void implonTick() {
    // Each tick hops to the UI thread, refreshes coverage and driver info through tasksHelper,
    // then redraws; doForceNotify does only the redraw.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        tasksHelper.update_service_coverage_info();
        tasksHelper.update_drivers_info(-1);

        MainActivityTmp.this.doCommonRefresh();

      }
    });
  }

  /**
   * Refresh order is map, dialogs, then screen stack; theStackFragment is set only when onCreate
   * ran through in the core process.
   */
  private void doCommonRefresh() {
    getMapWrapper().refresh();
    dialogManager.refresh();
    theStackFragment.refresh();
  }

  private void onSystemBack(boolean isBackArrow) {

    // The stack decides whether it handles back at all; when consumeHardwareKeys returns false the
    // key is dropped here, though onKeyDown still reports it consumed.
    boolean do_propagate=theStackFragment.consumeHardwareKeys();
    if (!do_propagate) {
      return;
    }

    theStackFragment.onSystemBack(isBackArrow);
  }

  //---------------------- actions --------------------

  private boolean isDimBelowPopupEnabled=false;

  public boolean isDimBelowPopupEnabled() {
    return (isDimBelowPopupEnabled);
  }

  /**
   * Keeps the flag and the dim overlay's visibility in step, so isDimBelowPopupEnabled reflects
   * what is shown.
   */
  public void dimUIBelowPopup(boolean doDim) {

    isDimBelowPopupEnabled=doDim;

    View panelDimForPopup=findViewById(R.id.panelDimForPopup);
    if (doDim) {
      panelDimForPopup.setVisibility(View.VISIBLE);
    }
    else {
      panelDimForPopup.setVisibility(View.GONE);
    }
  }

  //------------------------

  @Override
  protected void onNewIntent(Intent intent) {
    L.warn("[MainActivityTmp] ** onNewIntent - intent: "+intent);
    U.logProxyActivityEvent("[main_activity] onNewIntent [intent: "+intent+"]");
    A.reportCommonEvent("main_activity.onNewIntent");
    // Replaces the stored intent so later getIntent() calls return this newer one.
    setIntent(intent);
  }

  // --------------------------- externalDelayedRequestProcessor API ---------------------------

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
    // Any failure in result handling is logged with the request and result codes instead of
    // propagating into the framework callback.
    try {
      onActivityResultImpl(requestCode,resultCode,resultIntent);
    }
    catch (Throwable t) {
      L.warn(" x in onActivityResult ["+requestCode+" / "+resultCode+" / "+resultIntent+"]",t);
    }
  }

  /**
   * A null argument clears both handlers; a non-null object replaces only the handlers whose
   * interface it implements and leaves the other as it was. The options menu is rebuilt in every
   * case so a menu handler change shows.
   */
  public void setActivityExtension(Object obj) {
    if (obj==null) {
      activityResultHandler=null;
      activityMenuHandler=null;
    }
    if (obj instanceof IActivityResultHandler) {
      activityResultHandler=(IActivityResultHandler)obj;
    }
    if (obj instanceof IActivityMenuHandler) {
      activityMenuHandler=(IActivityMenuHandler)obj;
    }

    invalidateOptionsMenu();
  }

  private void onActivityResultImpl(int requestCode, int resultCode, Intent resultIntent) {

    L.warn("[main_activity] onActivityResult [requestCode: "+requestCode+", resultCode: "+resultCode+", resultIntent: "+resultIntent+"]");

    // Records the location settings dialog outcome as a string: "ok", "cancel", or e.g.
    // "unknown_5" for a result code of 5.
    if (requestCode==Constants.request_new_location_settings_api) {
      if (resultCode==RESULT_OK) {
        DevConstants.hack_lastResponseFromNewDialog="ok";
      }
      else if (resultCode==RESULT_CANCELED) {
        DevConstants.hack_lastResponseFromNewDialog="cancel";
      }
      else {
        DevConstants.hack_lastResponseFromNewDialog="unknown_"+resultCode;
      }
    }

    A.reportCommonEvent("main_activity.onActivityResult");

    // A registered result handler takes precedence, and the communication manager then gets
    // nothing.
    if (activityResultHandler!=null) {
      activityResultHandler.onActivityResult(requestCode,resultCode,resultIntent);
      return;
    }
    externalCommunicationManager.onActivityResult(requestCode,resultCode,resultIntent);
  }

  public void tmpstartActivityForResult(Intent intent, int requestCode, ExternalDelayedRequestProcessor requestProcessor) {
    A.reportCommonEvent("main_activity.tmpstartActivityForResult");
    externalCommunicationManager.tmpstartActivityForResult(intent,requestCode,requestProcessor);
  }

  public void startProxyActivityForResult(int proxyMode, ExternalDelayedRequestProcessor requestProcessor) {
    A.reportCommonEvent("main_activity.startProxyActivityForResult1");
    externalCommunicationManager.startProxyActivityForResult(proxyMode,requestProcessor);
  }

  public void xstartProxyActivityForGoogleLogin(String loginId, String loginSecret, String loginType, int proxyMode,
                                                ExternalDelayedRequestProcessor requestProcessor, String torchId,
                                                Intent oauthIntent) {
    A.reportCommonEvent("main_activity.xstartProxyActivityForGoogleLogin");
    // Google login passes the torch id and OAuth intent with a null access token; the Facebook
    // variant below passes only the access token.
    externalCommunicationManager.xstartProxyActivityForResult(loginId,loginSecret,loginType,proxyMode,requestProcessor,torchId,oauthIntent,null);
  }

  public void xstartProxyActivityForFacebookLogin(String loginId, String loginSecret, String loginType, int proxyMode,
                                                  ExternalDelayedRequestProcessor requestProcessor, String accessToken) {
    A.reportCommonEvent("main_activity.startProxyActivityForFacebookLogin");
    externalCommunicationManager.xstartProxyActivityForResult(loginId,loginSecret,loginType,proxyMode,requestProcessor,null,null,accessToken);
  }

  public void startProxyActivityForResult(SocialLoginUtils.SocialLoginPack loginPack, ExternalDelayedRequestProcessor requestProcessor) {
    A.reportCommonEvent("main_activity.startProxyActivityForResult_SocialLoginPack");
    externalCommunicationManager.startProxyActivityForResult(loginPack,requestProcessor);
  }

  //------------------------ exit on sleep

  // schedules an app exit if the activity stays paused too long (not while in order)
  private void registerExitOnSleep() {
    if (AppStateHelper.isInOrder()) {
      return;
    }
    // Start time uses elapsed realtime, which keeps counting during deep sleep.
    exitOnSleepMonitorStart=SystemClock.elapsedRealtime();
    exitOnSleepRunnable=new Runnable() {
      @Override
      public void run() {
        MainActivityTmp.this.doExitOnSleep();
      }
    };
    // 1500000 ms is 25 minutes; postDelayed measures it in uptime, which pauses during deep sleep,
    // so the elapsed duration logged when it fires can be longer.
    TaxiCustomerApplication00.getHandler().postDelayed(exitOnSleepRunnable,1500000L);
  }

  private void unregisterExitOnSleep() {
    // Does nothing when no timer is armed, e.g. on a resume after a pause that happened during an
    // order.
    if (exitOnSleepRunnable==null) {
      return;
    }
    long sleepDuration=SystemClock.elapsedRealtime()-exitOnSleepMonitorStart;
    TaxiCustomerApplication00.getHandler().removeCallbacks(exitOnSleepRunnable);
    exitOnSleepRunnable=null;
    exitOnSleepMonitorStart=0L;
  }

  private void doExitOnSleep() {
    long sleepDuration=SystemClock.elapsedRealtime()-exitOnSleepMonitorStart;
    U.logProxyActivityEvent("[main_activity] exitOnSleep ["+sleepDuration+"]");
    L.warn("exitOnSleep ["+sleepDuration+"]");
    // This exit overload also receives the activity, unlike the one used in onDestroy.
    U.exit(this,0,"exitOnSleep ["+sleepDuration+"]");
  }

  @Override
  protected void onStart() {

    if (AppStateHelper.isInOrder()||U.hasLoggedProxyEvents()||DevConstants.log_config_forceActivityLifecycleLog) {
      U.logProxyActivityEvent("[main_activity] onStart");
    }

    if (AppStateHelper.isInOrder()||U.hasLoggedOrderEvents()) {
      U.logOrderEvent("[main_activity] onStart");
    }

    super.onStart();
  }

  @Override
  protected void onStop() {

    if (AppStateHelper.isInOrder()||U.hasLoggedProxyEvents()||DevConstants.log_config_forceActivityLifecycleLog) {
      U.logProxyActivityEvent("[main_activity] onStop");
    }

    if (AppStateHelper.isInOrder()||U.hasLoggedOrderEvents()) {
      U.logOrderEvent("[main_activity] onStop");
    }

    super.onStop();
  }

  //------------------------ menu

  @Override
  protected void executeActionForMenuItem(MenuItemDefinition definition) {
    // Menu actions are ignored while the app UI is not accessible.
    if (!U.isAppUiAccessible(singletonsHolder," executeActionForMenuItem")) {
      return;
    }
    // An action code, when set, wins over the action object.
    if (definition.actionCode!=null) {
      singletonsHolder.viewActionExecutor.executeAction(definition.actionCode);
    }
    else {
      singletonsHolder.viewActionExecutor.executeAction(definition.action);
    }
  }

  @Override
  public void onClickOnProfilePanel(String panelId, boolean showProfile) {
    // Both login and UI accessibility must hold; a login failure is logged with a stack trace to
    // show the caller.
    if (!AppStateHelper.isLoggedInApp()) {
      L.warn("   * [ui_action_block] (!isLoggedInApp) onClickOnProfilePanel",new Throwable());
      return;
    }
    if (!U.isAppUiAccessible(singletonsHolder," onClickOnProfilePanel")) {
      return;
    }
    if (showProfile) {
      singletonsHolder.viewActionExecutor.executeAction(ViewActions.SHOW_TABS_MY_RPOFILE);
    }
    else {
      // Statistics open on the current month's period; the trailing 0 is passed through unchanged.
      singletonsHolder.viewActionExecutor.executeAction(ViewActions.SHOW_STATISTICS,TimeUtils.calcPeriodInfo(LocalReportPeriod.PERIOD_CURRENT_MONTH),0);
    }
  }

  @Override
  public void setDrawerClosed(boolean isClosed) {
    // refresh the balance when the drawer opens
    if (isDrawerClosed&&!isClosed) {
      singletonsHolder.tasksHelper.load_current_account_balance();
    }
    // Stored after the check, so only a closed-to-open transition loads the balance; repeated open
    // notifications while the drawer is already open do not.
    isDrawerClosed=isClosed;
  }

}
