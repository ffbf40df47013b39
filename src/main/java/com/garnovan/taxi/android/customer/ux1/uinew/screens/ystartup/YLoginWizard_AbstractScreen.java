/*
 * Base for the startup login wizard screens. When the view is created, it can show a panel with
 * the email being signed in, and it uses a compact panel on small screens. It routes every bottom
 * button label through HTML formatting, and it hides the soft keyboard when the screen loses
 * ownership. Subclasses opt into the email panel by setting displayUserInfoPanel, which must
 * happen before createView runs. The auth model is read from the shared model once, when the
 * screen is built.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup;

import android.view.View;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public abstract class  YLoginWizard_AbstractScreen extends AbstractUXScreen {
  /**
   * When true, createView reveals one of the two email panels. It is false by default, so each
   * subclass opts in.
   */
  protected boolean displayUserInfoPanel;
  /**
   * When false, the large-screen panel is used even on small screens.
   */
  protected boolean useAltUserInfoPanelForSmallScreen = true;

  @SuppressWarnings("FieldCanBeLocal")
  protected final StartupAuthTransitionModel startupAuthModel = model.startupAuthModel;

  public YLoginWizard_AbstractScreen(SingletonsHolder singletonsHolder, int layoutId) {
    super(singletonsHolder, layoutId);
  }

  @Override
  protected void createView() {
    super.createView();

    if (displayUserInfoPanel) {
      View panel;
      TextView textView;

      // Both branches run the same steps and differ only in which panel and text view ids they
      // use.
      if (useAltUserInfoPanelForSmallScreen && U.isSmallScreen()) {
        panel = findById(R.id.panelLoginUserInfoForSmallScreen);
        textView = (TextView) findById(R.id.textViewLoginEmailForSmallScreen);
        panel.setVisibility(View.VISIBLE);
        textView.setText(getTransientEmail());
        textView.setSelected(true);
      }
      else {
        panel = findById(R.id.panelLoginUserInfoForLargeScreen);
        textView = (TextView) findById(R.id.textViewLoginEmailForLargeScreen);
        panel.setVisibility(View.VISIBLE);
        textView.setText(getTransientEmail());
        textView.setSelected(true);
      }
    }
  }

  protected String getTransientEmail() {
    // A null email from the model becomes an empty string, so setText never receives null.
    return startupAuthModel.getTransientEmail() != null ? startupAuthModel.getTransientEmail() : "";
  }

  /**
   * Default label for an OK error action. The common error screen overrides it to choose between
   * close and retry.
   */
  public String getActionButtonTextForActionOK() {
    return U.ygetString(R.string.common_button_label__retry_allcaps);
  }

  public void hideActionButtons() {
    panelButtonBottomAction.setVisibility(View.GONE);
    panelButtonBottomAltAction.setVisibility(View.GONE);
  }

  @Override
  public void installActionButton(String buttonText) {
    super.installActionButton(buttonText);
    // Runs after the base call and replaces the label with an HTML-formatted version of the same
    // text.
    textViewButtonBottomAction.setText(U.ygetHtml(buttonText));
  }

  @Override
  public void installActionButton(int resButtonText) {
    super.installActionButton(resButtonText);
    textViewButtonBottomAction.setText(U.ygetHtml(resButtonText));
  }

  @Override
  public void installAltActionButton(String buttonText) {
    super.installAltActionButton(buttonText);
    textViewButtonBottomAltAction.setText(U.ygetHtml(buttonText));
  }

  @Override
  public void installAltActionButton(int resButtonText) {
    super.installAltActionButton(resButtonText);
    textViewButtonBottomAltAction.setText(U.ygetHtml(resButtonText));
  }

  @Override
  public void onLostScreenOwnership() {
    super.onLostScreenOwnership();
    // The keyboard is hidden so it does not stay open over the next screen.
    U.hideKeyboard();
  }

  /**
   * T is inferred at the call site without a check, so assigning the result to the wrong view type
   * throws ClassCastException there.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T findById(int id) {
    return super.findById(id);
  }

  // === FOR DEBUG ===

  public void debugTrackloc(String arg1, String arg2) {
  }

  public void appendToHistory(String g) {
  }

}
