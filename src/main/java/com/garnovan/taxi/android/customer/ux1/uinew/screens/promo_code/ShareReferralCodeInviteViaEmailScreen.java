/*
 * Collects an email address and sends a friend invitation to it. The send button and the keyboard
 * Done action both call doSubmit. doSubmit checks that the field is non-empty and then that it is
 * a valid email, and on failure logs the error and stops. Otherwise it wraps the trimmed address
 * in an InvitationBean and passes it to tasksHelper.send_invitation. When that task calls
 * onComplete, the screen shows a success toast and closes itself.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.garnovan.easytaxi.services.mappmodel.client.InvitationBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.DefaultFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.customer.ux1.utils.EditTextValidator;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalLoggedUserInfo;

@SuppressWarnings({"PointlessBooleanExpression", "ConstantConditions", "FieldCanBeLocal", "SimplifiableIfStatement", "StringEquality"})
public class ShareReferralCodeInviteViaEmailScreen extends AbstractUXScreen {

    private EditText editTextEmail;
    private TextInputLayout paneleditTextEmail;
    private View buttonSend;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            implonClick(v);
        }
    };
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            return implonEditorAction(v, actionId, event);
        }
    };

    public ShareReferralCodeInviteViaEmailScreen(SingletonsHolder singletonsHolder, Object initData) {
        super(singletonsHolder, R.layout.screen_share_referral_code__dialog_invite_friend_via_email);
        screenDebugPrefix = "screen_promo__invite_friend__via_email";
        logScreenExit = true;
    }

    @Override
    protected void createView() {
        super.createView();
        setScreenTitle(R.string.screen_invite_friend_via_email__title_allcaps);
        paneleditTextEmail = (TextInputLayout)findById(R.id.paneleditTextEmail);
        editTextEmail = (EditText)findById(R.id.editTextEmail);
        // The editor listener and the button listener both lead to doSubmit, with different path
        // tags for logging.
        editTextEmail.setOnEditorActionListener(onEditorActionListener);
        buttonSend = findById(R.id.buttonSend);
        buttonSend.setOnClickListener(onClickListener);
    }

    @Override
    public void onLostScreenOwnership() {
        // Hides the keyboard when another screen takes over.
        U.hideKeyboard();
    }

    @SuppressWarnings("UnusedParameters")
    private void implonClick(View v) {
        if (v == buttonSend) {
            doSubmit("button");
        }
    }

    private boolean implonEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done submits from any view that carries this listener; in this class only the email
        // field does.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doSubmit("keyboard");
            return true;
        }
        return false;
    }

    private void doSubmit(String path) {
        U.hideKeyboard();

        EditTextValidator.resetErrorMessage(paneleditTextEmail);
        // The empty check comes first, so blank input gets the empty-email message rather than the
        // invalid-format one.
        if (!EditTextValidator.processBeforeSubmit(
                editTextEmail, paneleditTextEmail, EditTextValidator.VALIDATE_NON_EMPTY, R.string.common__email_is_empty_toast)) {
            logSubmitError(path, "empty editTextEmail [" + editTextEmail.getText().toString() + "]");
            return;
        }
        if (!EditTextValidator.processBeforeSubmit(
                editTextEmail, paneleditTextEmail, EditTextValidator.VALIDATE_EMAIL, R.string.common__email_not_valid_toast)) {
            logSubmitError(path, "email not valid [" + editTextEmail.getText().toString() + "]");
            return;
        }

        String email = editTextEmail.getText().toString();
        // Validation ran on the raw text, but the trimmed address is what gets logged and sent.
        email = email.trim();

        logScreenEvent(getUserPrefix() + " doSubmitInvitation [" + email + "]");

        InvitationBean invitationBean = new InvitationBean();
        invitationBean.setEmail(email);

        {
            // The task result is ignored; completion only triggers the toast and the close.
            DefaultFinishTaskCallback callback = new DefaultFinishTaskCallback<Object>(singletonsHolder) {
                @Override
                public void onComplete(Object result) {
                    send_invitation_implonComplete(result);
                }
            };
            singletonsHolder.tasksHelper.send_invitation(invitationBean, callback);
        }
    }

    private void send_invitation_implonComplete(Object result) {
        showToastMessage(R.string.screen_invite_friend_via_email__succesfull_invitation_sent_toast);
        // Closes the screen with the "auto close" reason after a successful send.
        doOnBack("auto close");
    }

    private String getUserPrefix() {
        LocalLoggedUserInfo info = model.getLoggedUserInfo();
        // Null email or referral code values are shown as N/A through nullToNA, so the prefix
        // builds even for incomplete profiles.
        return "user: [" + ViewHelperCommon.nullToNA(info.getEmail()) + "] code: [" + ViewHelperCommon.nullToNA(info.getReferralCode()) + "]";
    }

    @Override
    public void onGotScreenOwnership() {
    }
}
