/*
 * Screen where the user names a favorite address. The constructor unwraps a NameOperationWrapper
 * that carries the request pack and the LocalPOI being named. createView binds the views and then
 * calls syncData, which shows the address, pre-fills a name the POI already has on the server, and
 * shows a warning panel when a nearest user POI is found. The action button and the keyboard Done
 * key both lead to doSubmit. doSubmit validates the name, writes the trimmed name back into the
 * same wrapper object the caller passed in, and closes the screen.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.favorites;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.garnovan.taxi.android.customer.ux1.InternalManagePOIPack;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.EditTextValidator;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;

public class EnterAddressNameScreen extends AbstractUXScreen {

  /**
   * Object shared by the caller and this screen; within this file newPoiName is written only by
   * onAllWorkDone, so it stays null unless a non-empty name was submitted.
   */
  public static class NameOperationWrapper {
    public final InternalManagePOIPack requestWrapper;
    public final LocalPOI lpoi;
    public NameOperationWrapper(InternalManagePOIPack requestWrapper, LocalPOI lpoi) {
      this.requestWrapper = requestWrapper;
      this.lpoi = lpoi;
    }
    public String newPoiName;

    /**
     * Private, yet callable from the enclosing screen, because Java lets an outer class reach the
     * private members of its nested classes.
     */
    private void onAllWorkDone(String newPoiName) {
      this.newPoiName = newPoiName;
    }
  }

  private final NameOperationWrapper data;
  /**
   * Same object as data.lpoi, so the server id and name set in syncData change the caller's POI
   * directly.
   */
  private final LocalPOI currentPOI;
  private int savedToastMessageId;

  public EnterAddressNameScreen(SingletonsHolder singletonsHolder, Object data) {
    super(singletonsHolder, R.layout.screen_enter_fav_address_name);
    // data must be a NameOperationWrapper; any other type fails this cast, and null fails on the
    // next line.
    this.data = (NameOperationWrapper) data;
    this.currentPOI = this.data.lpoi;
  }

  private View panelTooNearWarning;
  private TextView textViewTooNearDescription;
  private TextView textViewTooNearVisualAddress;
  private TextView textViewTooNearServerName;
  private TextView textViewVisualAddress;
  private TextInputLayout paneleditTextName;
  private EditText editTextName;

  @Override
  protected void createView() {
    super.createView();

    setScreenTitle(R.string.screen_enter_fav_address_name__title_allcaps);

    installActionButton(R.string.common_button_label__save_allcaps);

    panelTooNearWarning = findById(R.id.panelTooNearWarning);
    textViewTooNearDescription = (TextView) findById(R.id.textViewTooNearDescription);
    textViewTooNearVisualAddress = (TextView) findById(R.id.textViewTooNearVisualAddress);
    textViewTooNearServerName = (TextView) findById(R.id.textViewTooNearServerName);

    textViewVisualAddress = (TextView) findById(R.id.textViewVisualAddress);

    paneleditTextName = (TextInputLayout) findById(R.id.paneleditTextName);
    editTextName = (EditText) findById(R.id.editTextName);
    editTextName.setOnEditorActionListener(onEditorActionListener);

    // Must run after every findById above, because syncData writes into these views.
    syncData();
  }

  private void syncData() {
    // For this select mode with an initial lab present, the server id and name come from a
    // temporary POI built from that lab, so the name pre-fill below can use them.
    if (data.requestWrapper.selectMode == 17203 &&
        data.requestWrapper.initialLab != null)
    {
      LocalPOI tempPOIObject = U.createLocalPOIFromLab(data.requestWrapper.initialLab);
      currentPOI.setServerPoiId(tempPOIObject.getServerPoiId());
      currentPOI.setServerPOIName(tempPOIObject.getServerPOIName());
    }

    textViewVisualAddress.setText(currentPOI.getResolvedAddress());

    // The name is pre-filled only for a positive server id; otherwise the field keeps its layout
    // default.
    if (currentPOI.getServerPoiId() > 0) {
      editTextName.setText(currentPOI.getServerPOIName());
    }

    // A non-null nearest POI turns the warning panel on; null hides it.
    LocalPOI nearestPOI = singletonsHolder.model.getLocalPOIPack().findNearestUserPOI(currentPOI, singletonsHolder.commonHelper);
    if (nearestPOI != null) {
      double distance = U.distanceBetween(
          nearestPOI.getLatitude(),
          nearestPOI.getLongitude(),
          currentPOI.getLatitude(),
          currentPOI.getLongitude());
      // The distance is truncated toward zero, then raised to at least 2. For example, 0.7 becomes
      // 0 and is shown as 2, while 15.9 is shown as 15.
      int distanceInt = (int) distance;
      if (distanceInt < 2) distanceInt = 2;

      textViewTooNearDescription.setText(
          U.xformatString(R.string.screen_enter_fav_address_name__distance_warning_text,
          distanceInt));
      textViewTooNearVisualAddress.setText(nearestPOI.getResolvedAddress());
      textViewTooNearServerName.setText(nearestPOI.getServerPOIName());

      panelTooNearWarning.setVisibility(View.VISIBLE);
    }
    else {
      panelTooNearWarning.setVisibility(View.GONE);
    }
  }

  @Override
  public void onGotScreenOwnership() {
  }

  @Override
  public void onLostScreenOwnership() {
    U.hideKeyboard();
  }

  @Override
  protected void doOnAction() {
    doSubmit("button");
  }

  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      implonClick(view);
    }
  };

  private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      return implonEditorAction(view, actionId, event);
    }
  };

  private void implonClick(View view) {
  }

  private boolean implonEditorAction(TextView view, int actionId, KeyEvent event) {
    // Only Done is consumed; returning false for other actions leaves them to the default editor
    // handling.
    if(actionId==EditorInfo.IME_ACTION_DONE){
      doSubmit("keyboard");
      return true;
    }
    return false;
  }

  /**
   * clickSource only labels the error log entry, so button and keyboard submits behave the same.
   */
  private void doSubmit(String clickSource) {
    U.hideKeyboard();
    // The previous error is cleared first, so a corrected entry does not keep showing a stale
    // message.
    EditTextValidator.resetErrorMessage(paneleditTextName);
    boolean fieldOk = EditTextValidator.processBeforeSubmit(
        editTextName,
        paneleditTextName,
        EditTextValidator.VALIDATE_NON_EMPTY,
        R.string.common_error_hint__address_name_is_empty);

    // On failure the screen stays open with the entered text untouched; nothing is written to the
    // wrapper.
    if (!fieldOk) {
      logSubmitError(clickSource, "empty editTextName [" + editTextName.getText().toString() + "]");
      return;
    }

    // Surrounding spaces are dropped, so "  Home " is stored as "Home".
    String newFavoriteName = editTextName.getText().toString().trim();

    // The name is written before doOnBack, so it is already in the wrapper when this screen
    // closes.
    data.onAllWorkDone(newFavoriteName);
    doOnBack("auto close on name");
  }
}
