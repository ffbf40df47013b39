/*
 * Welcome screen where the user picks the app language from a list and then continues. Choosing a
 * row stores the language in the language manager, refreshes the list and reloads every visible
 * string. Continue records that the welcome screens are done and recreates the activity so views
 * are rebuilt in the new language. If the list holds one language or none, the screen goes
 * straight to the startup transition when it gains ownership. A one-shot global layout listener
 * scrolls the current language into view, and the terms link appears only when env_is_ux4 is set.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.ViewActions;
import com.garnovan.taxi.android.customer.ux1.uinew.CommonLanguagesListAdapter;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import com.garnovan.taxi.android.customer.ux1.utils.StartupEventsHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class YLoginWizard_Step_0_SelectLang extends YLoginWizard_AbstractScreen {

  private CommonLanguagesListAdapter adapter;

  private ListView listMain;

  /**
   * Ensures the "view" event is logged only on the first ownership gain.
   */
  private boolean debugshowViewDisplayed;
  /**
   * Set after the first layout pass, or once the screen moves on, so later layout passes do
   * nothing.
   */
  private boolean debugLayoutDone;

  private View panelTermAndConditions;
  private TextView textViewTermAndConditions0;
  private TextView textViewTermAndConditions1;

  public YLoginWizard_Step_0_SelectLang(SingletonsHolder singletonsHolder, Object extra) {
    super(singletonsHolder, R.layout.screen_login_step_0_select_lang);

    this.screenDebugPrefix = "boot_0_welcome_lang";
    this.logScreenExit = true;
  }

  @Override
  protected void createView() {
    super.createView();

    setScreenTitle(R.string.common_button_label__na, false);

    ViewHelperCommon.adjustLayoutForLogos(view, singletonsHolder.activityContext);

    // This screen should not be reached once the welcome screens are marked as skipped; Init sends
    // that case to the startup transition instead.
    if (AppPreferences.shouldSkipWelcomeScreens()) {
      U.throwUnexpectedCase(" * (AppPreferences.shouldSkipWelcomeScreens())");
    }

    adapter = new CommonLanguagesListAdapter(singletonsHolder);

    listMain = (ListView) findById(R.id.listMain);
    listMain.setAdapter(adapter);
    listMain.setOnItemClickListener(onItemClickListener);

    // Waits for layout because the list's first and last visible positions are only meaningful
    // after it has been measured.
    view.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

    panelTermAndConditions = findById(R.id.panelTermAndConditions);
    textViewTermAndConditions0 = (TextView) findById(R.id.textViewTermAndConditions0);
    textViewTermAndConditions1 = (TextView) findById(R.id.textViewTermAndConditions1);
    // Only the underlined second part of the terms text is clickable; protectedimplonClick handles
    // it.
    textViewTermAndConditions1.setOnClickListener(protectedonClickListener);

    if (DevConstants.env_is_ux4) {
      panelTermAndConditions.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onGotScreenOwnership() {
    super.onGotScreenOwnership();

    if (AppPreferences.shouldSkipWelcomeScreens()) {
      U.throwUnexpectedCase(" * (AppPreferences.shouldSkipWelcomeScreens())");
    }

    StartupEventsHelper.onWelcomeScreenDisplayed();

    // With one language or none there is nothing to choose, so the screen moves on at once.
    if (adapter.getCount() <= 1) {
      openNextWelcomeScreen(/*fromStart*/true);
    }
    else {
      if (!debugshowViewDisplayed) {
        debugshowViewDisplayed = true;
        logScreenEvent("view");
      }
    }
  }

  @Override
  public void showView() {
    super.showView();

    // Texts are set on every show, so they match the language chosen before.
    syncUILangs();
  }

  private void syncUILangs() {
    TextView t0 = (TextView) findById(R.id.textViewWelcomeTitle0);
    TextView t1 = (TextView) findById(R.id.textViewWelcomeTitle1);

    t0.setText(U.xgetString(R.string.screen_login_ystep_0_welcome__title_allcaps));
    t1.setText(U.xgetString(R.string.screen_login_ystep_0_welcome__subtitle));

    installActionButton(R.string.screen_login_ystep_0_welcome__button_continue_allcaps);

    textViewTermAndConditions0.setText(U.xgetString(R.string.screen_login_ystep_0_welcome__terms_and_conditions_message_1));
    // The second part is underlined so it reads as a link.
    String m2 = "<u>" + U.xgetString(R.string.screen_login_ystep_0_welcome__terms_and_conditions_message_2) + "</u>";
    textViewTermAndConditions1.setText(U.xformatHtml(m2));
  }

  @Override
  protected void protectedimplonClick(View v) {
    if (v == textViewTermAndConditions1) {
      logScreenEvent("link 'show terms'");

      singletonsHolder.viewActionExecutor.executeAction(ViewActions.SHOW_TERMS_ONLY);
    }
  }

  private void impllanguageChanged() {
    logScreenEvent("languageChanged [" + singletonsHolder.langManager.getLangIsoCode() + "]");

    syncUILangs();
  }

  @Override
  public boolean onHardwareBackKey() {
    // Back on this first screen requests an app exit instead of going to a previous screen;
    // returning true marks the key as handled.
    U.exitRequested(
        screenDebugPrefix + " - confirm exit",
        "[" + screenDebugPrefix + "] onHardwareBackKey - ");

    return true;
  }

  @Override
  protected void doOnAction() {
    logScreenEvent("button continue [" + singletonsHolder.langManager.getLangIsoCode() + "]");

    // Stored before the activity is recreated, so the rebuilt Init screen goes straight to the
    // startup transition instead of returning here.
    AppPreferences.setSkipWelcomeScreens();

    // force generate the views
    MainActivityTmp.getInstance().recreate();
  }

  private void implonItemClick(AdapterView<?> adapterView, View view, int position, long longPosition) {
    // The tapped row's ISO code becomes the app language. The list then redraws to show the new
    // selection, and the texts reload.
    String isoCode = adapter.getItem(position).getIso_code();

    singletonsHolder.langManager.setLangIsoCode(isoCode);

    logScreenEvent("languageChanged [" + singletonsHolder.langManager.getLangIsoCode() + "]");

    adapter.notifyDataSetChanged();

    syncUILangs();
  }

  private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long longPosition) {
      implonItemClick(adapterView, view, position, longPosition);
    }
  };

  private void openNextWelcomeScreen(boolean fromStart) {
    openAppInitScreen();
  }

  private void openAppInitScreen() {
    // Marks layout work as done so a later layout pass does not scroll a list the screen is
    // leaving.
    debugLayoutDone = true;
    HelperStartupAuth.doTransition_STARTUP__INIT(singletonsHolder);
  }

  private void implonGlobalLayout() {
    if (debugLayoutDone) {
      return;
    }

    debugLayoutDone = true;

    int pos = adapter.getPosForCurrentLang();
    // A negative position means the current language is not in the list. Only an off-screen row
    // triggers setSelection; for example, pos 12 with rows 0 to 7 visible scrolls to row 12.
    if (pos >= 0) {
      if (pos < listMain.getFirstVisiblePosition() || pos > listMain.getLastVisiblePosition()) {
        logScreenEvent(" implonGlobalLayout - setSelection(" + pos + ") [" + listMain.getFirstVisiblePosition() + " / " + listMain.getLastVisiblePosition() + "] pos: " + pos);
        listMain.setSelection(pos);
      }
    }
  }

  private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      implonGlobalLayout();
    }
  };

}
