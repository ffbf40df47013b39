/*
 * Lets the user change their password. The screen checks the old, new and confirmation fields
 * locally and then hands the new password to an asynchronous task. Submission starts from the
 * action button or the keyboard's Done key on the confirmation field; both lead to
 * `doUpdatePassword`, which tags its logs with the source. Validation stops at the first failing
 * check and shows the error on that field. The task reports back through
 * `change_password_taskCallback`. On success the screen shows a toast and closes; on failure it
 * shows an error dialog.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.EditTextValidator;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class ChangePasswordScreen extends AbstractUXScreen {
    
    private TextInputLayout paneleditTextOldPassword;
    private TextInputLayout paneleditTextPassword;
    private TextInputLayout paneleditTextConfirmedPassword;
    private EditText editTextOldPassword;
    private EditText editTextPassword;
    private EditText editTextConfirmedPassword;
    
    private View.OnClickListener onClickListener;
    private TextView.OnEditorActionListener onEditorActionListener;
    
    /**
     * Receives the result of `tasksHelper.change_password` and forwards it to
     * `change_password_implonTaskComplete`.
     */
    private IFinishTaskCallback<Object> change_password_taskCallback;
    
    public ChangePasswordScreen(SingletonsHolder singletonsHolder, Object data) {
        super(singletonsHolder, R.layout.screen_change_password);
        
        // Field initialization
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                implonClick(v);
            }
        };
        
        onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return implonEditorAction(v, actionId, event);
            }
        };
        
        change_password_taskCallback = new IFinishTaskCallback<Object>() {
            @Override
            public void onTaskComplete(boolean isTaskAbortedOrFailure, Throwable error, Object resultObject) {
                change_password_implonTaskComplete(isTaskAbortedOrFailure, error, resultObject);
            }
        };
        
        screenDebugPrefix = "screen_change_pass";
        
        enableClickProtection = false;
    }
    
    @Override
    protected void createView() {
        super.createView();
        
        paneleditTextOldPassword = (TextInputLayout)findById(R.id.paneleditTextOldPassword);
        paneleditTextPassword = (TextInputLayout)findById(R.id.paneleditTextPassword);
        paneleditTextConfirmedPassword = (TextInputLayout)findById(R.id.paneleditTextConfirmedPassword);
        
        editTextOldPassword = (EditText)findById(R.id.editTextOldPassword);
        editTextPassword = (EditText)findById(R.id.editTextPassword);
        editTextConfirmedPassword = (EditText)findById(R.id.editTextConfirmedPassword);
        
        // Only the last field submits from the keyboard; the other fields keep their default
        // editor actions.
        editTextConfirmedPassword.setOnEditorActionListener(onEditorActionListener);
        
        installActionButton(R.string.common_button_label__save_allcaps);
        
        // Development builds with auto-fill enabled pre-enter the developer password as the old
        // password.
        if (DevConstants.autoFillLogonInfo) {
            editTextOldPassword.setText(DevConstants.devPassword);
        }
    }
    
    @Override
    public void onLostScreenOwnership() {
        super.onLostScreenOwnership();
        // Hides the soft keyboard once another screen takes over, so it does not stay open over
        // that screen.
        U.hideKeyboard();
    }
    
    @Override
    protected void doOnAction() {
        doUpdatePassword("button");
    };
    
    // Event impl
    private void implonClick(View v) {
        
    }
    
    // Event impl
    private boolean implonEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean consumed = false;
        // Only the Done action is consumed; returning false for any other action leaves it to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doUpdatePassword("keyboard");
            consumed = true;
        }
        return consumed;
    }
    
    /**
     * Runs the checks in a fixed order: old password non-empty, new password non-empty,
     * confirmation non-empty, confirmation equal to the new password, and old password equal to
     * the stored password. The first failure logs a reason with `source` ("button" or "keyboard")
     * and returns without sending anything.
     */
    private void doUpdatePassword(String source) {
        
        logScreenEvent("doUpdatePassword called");
        
        // Clears errors left from a previous attempt, so only the field that fails this time shows
        // one.
        paneleditTextOldPassword.setError(null);
        paneleditTextPassword.setError(null);
        paneleditTextConfirmedPassword.setError(null);
        
        if (!EditTextValidator.processBeforeSubmit(editTextOldPassword, paneleditTextOldPassword,
                EditTextValidator.VALIDATE_NON_EMPTY,
                R.string.common_error_hint__old_password_is_empty)) {
            logSubmitError(source, "empty editTextOldPassword [" + editTextOldPassword.getText().toString() + "]");
            return;
        }
        
        if (!EditTextValidator.processBeforeSubmit(editTextPassword, paneleditTextPassword,
                EditTextValidator.VALIDATE_NON_EMPTY,
                R.string.common__password_is_empty_toast)) {
            logSubmitError(source, "empty editTextPassword [" + editTextPassword.getText().toString() + "]");
            return;
        }
        
        if (!EditTextValidator.processBeforeSubmit(editTextConfirmedPassword, paneleditTextConfirmedPassword,
                EditTextValidator.VALIDATE_NON_EMPTY,
                R.string.common__confirm_password_is_empty_toast)) {
            logSubmitError(source, "empty editTextConfirmedPassword [" + editTextConfirmedPassword.getText().toString() + "]");
            return;
        }
        
        // Compares the confirmation field with the new password field; for example, "abc1" against
        // "abc2" puts the mismatch error on the confirmation field.
        if (!EditTextValidator.processBeforeSubmit(editTextConfirmedPassword, paneleditTextConfirmedPassword,
                editTextPassword,
                EditTextValidator.VALIDATE_EQUAL_NON_EMPTY,
                R.string.common__confirm_password_is_different)) {
            logSubmitError(source, "diff passwords");
            return;
        }
        
        String currentPassword = singletonsHolder.uxpreferences.getCustomerPassword();
        // the stored password is wrapped in an EditText so the validator can compare it
        EditText editTextCurrentPassword = new EditText(singletonsHolder.activityContext);
        editTextCurrentPassword.setText(singletonsHolder.uxpreferences.getCustomerPassword());
        
        // The old password the user entered must match the password stored in preferences;
        // otherwise the "wrong old password" error appears on the old-password field.
        if (!EditTextValidator.processBeforeSubmit(editTextOldPassword, paneleditTextOldPassword,
                editTextCurrentPassword,
                EditTextValidator.VALIDATE_EQUAL_NON_EMPTY,
                R.string.common_error_hint__old_password_is_wrong)) {
            logSubmitError(source, "wrong editTextOldPassword");
            return;
        }
        
        U.hideKeyboard();
        
        // The new password is trimmed before it is sent.
        String newPassword = editTextPassword.getText().toString().trim();
        
        // Asynchronous call; the screen stays open until the callback reports a result.
        singletonsHolder.tasksHelper.change_password(newPassword, change_password_taskCallback);
    }
    
    
    /* ---------------------------------------------------- */
    /* Update password start                                */
    private void change_password_implonTaskComplete(boolean isTaskAbortedOrFailure, Throwable error, Object result) {
        // Failure or abort shows the standard error dialog and keeps the screen open so the user
        // can retry.
        if (isTaskAbortedOrFailure) {
            singletonsHolder.dialogManager.showStandardErrorDialog(error);
        } else {
            showToastMessage(R.string.screen_change_password__succesfull_change_password_toast);
            // After a successful change the screen closes, as if the user had pressed back.
            doOnBack();
        }
    }
}
