/*
 * Profile screen that shows the logged user's names, email, phone and picture, and refreshes them
 * each time it is shown. Tapping change-picture starts a proxy activity for result under
 * Constants.request_code_profile_image_upload, with this screen as the target. The result later
 * arrives as an ExternalDelayedRequest held in the model. onNewExternalDelayedRequest fetches that
 * request, clears it from the model, processes it and flushes the proxy workflow. A successful
 * result starts an upload through the tasks helper. The upload callback stores the returned bitmap
 * on the user info, then refreshes this screen and the activity's profile display.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.ExternalDelayedRequestProcessor;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.api.ITasksHelper;
import com.garnovan.taxi.android.customer.ux1.model.ExternalDelayedRequest;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.customer.ux1.utils.AppStateHelper;
import com.garnovan.taxi.android.customer.ux1.utils.ProtectedScreensHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalLoggedUserInfo;
import com.garnovan.taxi.android.customer.ux1.Constants;

public class AboutMeScreen extends AbstractUXScreen implements ExternalDelayedRequestProcessor {

  public AboutMeScreen(SingletonsHolder singletonsHolder, Object data) {
    super(singletonsHolder, R.layout.screen_about_me);
    this.screenDebugPrefix = "screen_about_me";
    this.enableClickProtection = false;
  }

  private ImageView imageViewProfilePicture;
  private View progressBarLoadingProfilePicture;
  private TextView textViewFirstName;
  private TextView textViewLastName;
  private TextView textViewLastEmail;
  private TextView textViewPhoneNumber;

  private Button buttonChangePicture;
  private Button buttonUpdatePhoneNumber;

  @Override
  protected void createView() {
    super.createView();

    imageViewProfilePicture = (ImageView) findById(R.id.imageViewProfilePicture);
    progressBarLoadingProfilePicture = findById(R.id.progressBarLoadingProfilePicture);
    textViewFirstName = (TextView) findById(R.id.textViewFirstName);
    textViewLastName = (TextView) findById(R.id.textViewLastName);
    textViewLastEmail = (TextView) findById(R.id.textViewLastEmail);
    textViewPhoneNumber = (TextView) findById(R.id.textViewPhoneNumber);

    buttonChangePicture = (Button) findById(R.id.buttonChangePicture);
    buttonChangePicture.setOnClickListener(onClickListener);

    buttonUpdatePhoneNumber = (Button) findById(R.id.buttonUpdatePhoneNumber);
    buttonUpdatePhoneNumber.setOnClickListener(onClickListener);

    // Logout is offered only outside an order; during an order the screen has no action button.
    if (!AppStateHelper.isInOrder()) {
      installActionButton(R.string.screen_about_me__button_logout_allcaps);
    }
  }

  @Override
  public void showView() {
    super.showView();

    // Refreshing on every showView makes changes made while the user was away, such as a new phone
    // number, visible on return.
    updateCustomerInfo();
  }

  private void updateCustomerInfo() {
    LocalLoggedUserInfo loggedUserInfo = model.getLoggedUserInfo();

    // Missing fields are shown as empty text.
    textViewFirstName.setText(ViewHelperCommon.nullToEmpty(loggedUserInfo.getFirstName()));
    textViewLastName.setText(ViewHelperCommon.nullToEmpty(loggedUserInfo.getLastName()));
    textViewLastEmail.setText(ViewHelperCommon.nullToEmpty(loggedUserInfo.getEmail()));
    textViewPhoneNumber.setText(ViewHelperCommon.nullToEmpty(loggedUserInfo.getFullPhoneNumber()));

    updateUserImage();
  }

  private void updateUserImage() {
    LocalLoggedUserInfo loggedUserInfo = model.getLoggedUserInfo();
    Bitmap uploadedProfileImage = loggedUserInfo.getUploadedProfileImage();
    // A bitmap kept from an upload takes precedence. Otherwise the photo URL is loaded at 150px,
    // with the no-image icon passed for both drawable slots and the progress view handed to the
    // loader.
    if (uploadedProfileImage != null) {
      imageViewProfilePicture.setImageBitmap(uploadedProfileImage);
    }
    else {
      String userPhotoAbsoluteURL = U.getUserPhotoAbsoluteURL();
      singletonsHolder.imageFetcher.load150pxImage(
          userPhotoAbsoluteURL,
          imageViewProfilePicture,
          R.drawable.icon_profile_noimage,
          R.drawable.icon_profile_noimage,
          progressBarLoadingProfilePicture);
    }
  }

  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      implonClick(view);
    }
  };

  private void implonClick(View view) {
    if (view == buttonChangePicture) {
      logScreenEvent("on buttonChangePicture");
      Intent upload_intent = new Intent();
      upload_intent.setType("image/*");
      upload_intent.setAction(Intent.ACTION_GET_CONTENT);
      // The request code must match the one looked up in onNewExternalDelayedRequest, or the
      // result is never picked up.
      MainActivityTmp.getInstance().startProxyActivityForResult(Constants.request_code_profile_image_upload, this);
    }
    else if (view == buttonUpdatePhoneNumber) {
      logScreenEvent("on buttonUpdatePhoneNumber");
      ProtectedScreensHelper.onUpdatePhoneFromAbout(singletonsHolder);
    }
  }

  @Override
  protected void doOnAction() {
    logScreenEvent("doOnAction - logout");
    U.logoutRequested("about - confirm logout", "[screen_about] button - ");
  }

  @Override
  public void onNewExternalDelayedRequest() {
    // The interface entry passes false; the flag is only written into the log line during
    // processing.
    onNewExternalDelayedRequest(false);
  }

  public void onNewExternalDelayedRequest(boolean isCalledFromShow) {
    // Nothing happens unless a request is stored for this code.
    ExternalDelayedRequest data = model.getExternalDelayedRequest(Constants.request_code_profile_image_upload);
    if (data == null) {
      return;
    }
    // The request is cleared before processing, so a repeated notification finds nothing and does
    // not upload twice.
    model.setExternalDelayedRequest(null);

    processExternalDelayedRequest(data, isCalledFromShow);
    // Runs for every fetched request, including canceled ones and ones without a result intent.
    U.flushProxyActivityWorkflow();
  }

  public void processExternalDelayedRequest(ExternalDelayedRequest data, boolean isCalledFromShow) {
    // A canceled picker ends processing with only a log line.
    if (data.wasActivityCanceled) {
      U.logProxyActivityEvent("[my_profile] detected (data.wasActivityCanceled) - do nothing");
      return;
    }

    if (data.resultIntent == null) {
      L.warn("  ** (data.resultIntent == null)", new Throwable());
      return;
    }

    // Both values come as string extras. The code is parsed as an int and compared with RESULT_OK
    // (-1): "-1" starts the upload, while "0" (RESULT_CANCELED) only logs.
    String _system_resultCode = data.resultIntent.getStringExtra("_system_resultCode");
    String picture_url = data.resultIntent.getStringExtra("picture_url");

    U.logProxyActivityEvent("[my_profile] processExternalDelayedRequest [isCalledFromShow: " + isCalledFromShow + ", system_resultCodest: " + _system_resultCode + ", picture_url: " + picture_url + "]");

    int code = Integer.parseInt(_system_resultCode);
    if (!data.wasActivityCanceled && code == Activity.RESULT_OK) {
      U.logProxyActivityEvent("[my_profile] process [" + picture_url + "]");
      U.uploadOwnImage(
          activityContext,
          tasksHelper,
          picture_url,
          upload_user_profile_image_taskCallback);
    }
    else {
      U.logProxyActivityEvent("[my_profile] do nothing");
    }
  }

  /**
   * Field initializers run after the superclass constructor, so they read singletonsHolder as the
   * base constructor left it.
   */
  private Activity activityContext = singletonsHolder.activityContext;
  private ITasksHelper tasksHelper = singletonsHolder.tasksHelper;

  private IFinishTaskCallback<Object> upload_user_profile_image_taskCallback = new IFinishTaskCallback<Object>() {
    @Override
    public void onTaskComplete(
        boolean errorExpected,
        Throwable exceptionIgnored,
        Object result)
    {
      upload_user_profile_image_implonTaskComplete(
          errorExpected,
          exceptionIgnored,
          result);
    }
  };

  private void upload_user_profile_image_implonTaskComplete(boolean errorExpected, Throwable exceptionIgnored, Object result) {
    // On failure a standard error dialog shows the throwable and the stored profile stays
    // unchanged.
    if (errorExpected) {
      singletonsHolder.dialogManager.showStandardErrorDialog(exceptionIgnored);
      return;
    }

    // The task result is expected to be the uploaded Bitmap. It is kept on the user info so
    // updateUserImage shows it without fetching the URL, and updateProfileInfo then refreshes the
    // activity's own profile display.
    Bitmap uploadedProfileImage = (Bitmap) result;
    model.getLoggedUserInfo().setUploadedProfileImage(uploadedProfileImage);
    updateCustomerInfo();
    singletonsHolder.activityProxy.updateProfileInfo();
  }

}
