/*
 * About screen whose layout is chosen by DevConstants.env_is_ux4 in the constructor. createView
 * then runs the builder for that same layout. Both builders show the app version in the header.
 * One wires phone, Facebook and Twitter buttons and fills a help message that includes the support
 * email; the other wires call, Facebook and Play-store rating panels. A single click listener
 * finds the action by comparing the clicked view against these fields. The fields of the layout
 * that was not built stay null, so they never match a clicked view.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.core.RateUsInGooglePlayHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class AboutAppScreen extends AbstractUXScreen {
  private Object data;

  public AboutAppScreen(SingletonsHolder singletonsHolder, Object data) {
    // The constructor and createView read the same flag, so each builder looks up ids in the
    // layout that was actually inflated.
    super(singletonsHolder, DevConstants.env_is_ux4 ? R.layout.screen_about_app_new : R.layout.screen_about_app);
    this.data = data;
  }

  @Override
  protected void createView() {
    super.createView();
    // The title is set here only when no data was passed in.
    if (data == null) {
      setScreenTitle(R.string.screen_tabs_about_app__title_allcaps);
    }

    if (DevConstants.env_is_ux4) {
      createView_ux4();
    }
    else {
      createView_ux1();
    }
  }

  // ux1
  private Button btnMenuMyProfileHelpPhone;
  private Button btnMenuMyProfileHelpFacebook;
  private Button btnMenuMyProfileHelpTwitter;

  private void createView_ux1() {
    // The version label resource is combined with the running app version.
    String versionText = ViewHelperCommon.formatTwoComponentString(
        R.string.screen_about_app__version_label,
        DevConstants.env_app_version);

    TextView textViewVersion = (TextView) findById(R.id.textViewPanelHeader2);
    textViewVersion.setVisibility(View.VISIBLE);
    textViewVersion.setText(versionText);

    TextView textViewHelpMessage = (TextView) findById(R.id.txtMenuMyProfileHelpMessage);
    btnMenuMyProfileHelpPhone = (Button) findById(R.id.btnMenuMyProfileHelpPhone);
    btnMenuMyProfileHelpFacebook = (Button) findById(R.id.btnMenuMyProfileHelpFacebook);
    btnMenuMyProfileHelpTwitter = (Button) findById(R.id.btnMenuMyProfileHelpTwitter);
    btnMenuMyProfileHelpPhone.setOnClickListener(onClickListener);
    btnMenuMyProfileHelpFacebook.setOnClickListener(onClickListener);
    btnMenuMyProfileHelpTwitter.setOnClickListener(onClickListener);
    // The message resource is used as a String.format pattern, so it needs a placeholder for one
    // string argument, which receives the support email.
    String supportEmail = ctx.getResources().getString(R.string.support_email);
    textViewHelpMessage.setText(
        String.format(
            ctx.getResources().getString(R.string.screen_about_app__message),
            supportEmail));

    // The Twitter button is wired but then hidden at once, so its click branch runs only if
    // something makes it visible again.
    btnMenuMyProfileHelpTwitter.setVisibility(View.GONE);
  }

  // ux4
  private View panelContactViaCallNumber;
  private View panelContactViaFacebook;
  private View panelRateInGooglePlay;

  private void createView_ux4() {
    String versionText = ViewHelperCommon.formatTwoComponentString(
        R.string.screen_about_app__version_label,
        DevConstants.env_app_version);

    TextView textViewVersion = (TextView) findById(R.id.textViewPanelHeader2);
    textViewVersion.setVisibility(View.VISIBLE);
    textViewVersion.setText(versionText);

    panelContactViaCallNumber = findById(R.id.panelContactViaCallNumber);
    panelContactViaCallNumber.setOnClickListener(onClickListener);

    panelContactViaFacebook = findById(R.id.panelContactViaFacebook);
    panelContactViaFacebook.setOnClickListener(onClickListener);

    panelRateInGooglePlay = findById(R.id.panelRateInGooglePlay);
    panelRateInGooglePlay.setOnClickListener(onClickListener);
  }

  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      implonClick(view);
    }
  };

  /**
   * Comparisons are by reference, and the fields of the layout that was not built are null. A real
   * clicked view therefore only matches controls of the active layout.
   */
  private void implonClick(View v) {
    if(v == btnMenuMyProfileHelpPhone){
      // The phone button and the phone panel call the same helper and differ only in the source
      // string passed.
      U.doCallSupportNumber(singletonsHolder.activityContext, "about_button");
    }
    else if(v == btnMenuMyProfileHelpFacebook) {
      doOpenFacebookPage();
    }
    else if(v == btnMenuMyProfileHelpTwitter) {
      doOpenTwitterPage();
    }
    else if (v == panelContactViaCallNumber) {
      U.doCallSupportNumber(singletonsHolder.activityContext, "about_panel");
    }
    else if (v == panelContactViaFacebook) {
      doOpenFacebookPage();
    }
    else if (v == panelRateInGooglePlay) {
      doRateInGooglePlay();
    }
  }

  private void doOpenFacebookPage() {
    // Any Throwable from parsing the link or starting the activity is logged and swallowed. For
    // example, an ActivityNotFoundException when no app handles ACTION_VIEW leaves the screen
    // usable.
    try {
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(ctx.getResources().getString(R.string.facebook_link)));
      ctx.startActivity(i);
    }
    catch (Throwable x) {
      L.warn("x in AboutAppScreen.doOpenFacebookPage", x);
    }
  }

  private void doRateInGooglePlay() {
    // The bracketed string is the only argument given to the store helper.
    RateUsInGooglePlayHelper.openGooglePlayStore("[from_about_app]");
  }

  private void doOpenTwitterPage() {
    try {
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(ctx.getResources().getString(R.string.twitter_link)));
      ctx.startActivity(i);
    }
    catch (Throwable x) {
      L.warn("x in AboutAppScreen.doOpenTwitterPage", x);
    }
  }
}
