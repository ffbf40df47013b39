/*
 * Shows the logged user's referral code and its share and send actions only after every
 * verification that sharing requires is met; until then it shows a locked panel and an action
 * button that starts verification. A VerifyInfoHolder built in createView decides which state
 * applies, and syncUIForReferralCode applies it at creation and again each time the screen is
 * about to regain ownership. If the menu flag in UIConfigData is off at creation, the first
 * onGotScreenOwnership reads further UIConfigData globals left by the verification cycle. From
 * them it either shows an error dialog and closes, stays on the screen, or reopens verification.
 * Sharing fills resource string patterns with the user's email and code and passes them to
 * U.shareText.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.promo_code;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.ViewActions;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3Utils;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.customer.ux1.utils.ProtectedScreensHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalLoggedUserInfo;

public class ShareReferralCodeScreen extends AbstractUXScreen {

    private View panelRestrictionsLocked;
    private View panelRestrictionsUnlocked;
    private TextView textViewMoreInfo1;
    private TextView textViewMoreInfo2;

    private TextView textViewReferralCode;
    private ImageView imageViewReferralCode;

    private View panelShareCodeButtons;
    private View panelButtonShare;
    private View panelButtonSend;

    /**
     * Built in share mode, which requires a verified mobile number, a registered card and a
     * verified card; it queries the user info on every count call instead of caching counts.
     */
    private VerifyInfoHolder verifyInfoHolder;
    /**
     * True only when the menu flag was off at creation, and cleared on first ownership, so the
     * post-cycle check runs at most once per instance.
     */
    private boolean isCreatedAfterVerificationCycle;

    public ShareReferralCodeScreen (SingletonsHolder singletonsHolder_, Object extraInfo) {
        super(singletonsHolder_, R.layout.screen_share_referral_code);
        screenDebugPrefix = "screen_promo__invite_friend";
        logScreenExit = true;
    }

    @Override
    protected void createView () {
        super.createView();
        verifyInfoHolder = VerifyInfoHolder.createShareReferralCodeHolder(model.getLoggedUserInfo());
        // Read once here, so later changes to the global flag do not affect this instance.
        isCreatedAfterVerificationCycle = !UIConfigData.global__feature_unlock_mode_calledFromMenu;

        setScreenTitle(R.string.screen_invite_friend__title_allcaps);
        logScreenEvent("init "
                        + ProtectedScreensHelper.getVerificationStatus(singletonsHolder, verifyInfoHolder)
                        + ProtectedScreensHelper.getCycleSuffix()
        );

        panelRestrictionsLocked = findById(R.id.panelRestrictionsLocked);
        panelRestrictionsUnlocked = findById(R.id.panelRestrictionsUnlocked);

        textViewReferralCode = (TextView)findById(R.id.textViewReferralCode);
        imageViewReferralCode = (ImageView)findById(R.id.imageViewReferralCode);

        textViewMoreInfo1 = (TextView)findById(R.id.textViewMoreInfo1);
        textViewMoreInfo2 = (TextView)findById(R.id.textViewMoreInfo2);
        textViewMoreInfo1.setOnClickListener(onClickListener);
        textViewMoreInfo2.setOnClickListener(onClickListener);

        panelShareCodeButtons = findById(R.id.panelShareCodeButtons);
        panelButtonShare = findById(R.id.panelButtonShare);
        panelButtonSend = findById(R.id.panelButtonSend);
        panelButtonShare.setOnClickListener(onClickListener);
        panelButtonSend.setOnClickListener(onClickListener);

        textViewMoreInfo1.setText(U.ygetHtml(R.string.screen_promo_invite_friend__message_4_allcaps));
        textViewMoreInfo2.setText(U.ygetHtml(R.string.screen_promo_invite_friend__message_4_allcaps));
        // Must run after all views above are looked up, since it toggles their visibility.
        syncUIForReferralCode();
    }

    @Override
    public void onPreGotScreenOwnership () {
        super.onPreGotScreenOwnership();
        // Re-syncing before ownership returns lets a screen coming back from verification switch
        // to the unlocked state once the counts match.
        syncUIForReferralCode();
    }

    @Override
    public void onGotScreenOwnership () {
        super.onGotScreenOwnership();
        // Reset before the check so a later regain of ownership cannot trigger the auto-open logic
        // a second time.
        if (isCreatedAfterVerificationCycle) {
            isCreatedAfterVerificationCycle = false;
            checkAutoOpenAfterVerificationCycle();
        }
    }

    private void checkAutoOpenAfterVerificationCycle () {
        if (UIConfigData.global__exception_during_reload_of_locked_data != null) {
            // verification cycle ended with an exception
            // -> display error dialog and then close this screen
            Throwable errorInfo = UIConfigData.global__exception_during_reload_of_locked_data;
            // The global is cleared before the dialog is shown so the same error is not reported
            // again; the error branch is checked first and wins over the other outcomes.
            UIConfigData.global__exception_during_reload_of_locked_data = null;
            logScreenEvent("detected cycle end [with error] - display error dialog for x: " + errorInfo);
            IDialogActionListener simpleDialogActionListener = new IDialogActionListener(){
                public void onDialogAction (ActionType actionType, Object... actionArgs) {
                    // Any dialog action closes the screen, whatever action type is reported.
                    doOnBack("auto close screen");
                }
            };
            DialogContentV3Utils.showSimpleDialogForException(errorInfo, singletonsHolder.dialogManager, simpleDialogActionListener);
            return;
        }
        if (verifyInfoHolder.allCriteriasVerified()) {
            // verification successful
            // -> stay on same screen to show the user that the screen is now unlocked
            logScreenEvent("detected cycle end [allCriteriasVerified] - stay on same screen");
            return;
        }
        // Only applies when the cycle left the card registration workflow and the user still has
        // no registered payment instrument.
        if (UIConfigData.global__cycle_exit_from_card_registration_workflow && !model.getLoggedUserInfo().hasRegisteredPaymentInstrument()) {
            // user left the card registration workflow without registering a card
            // -> stay on same screen
            logScreenEvent("detected cycle end [no hasRegisteredCard] - stay on same screen");
            return;
        }
        // Any remaining case, e.g. mobile verified and card registered but card not verified,
        // sends the user straight back into verification.
        logScreenEvent("detected cycle end - auto open verify");
        openCommonVerifyScreen();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            implonClick(view);
        }
    };

    /**
     * Dispatch compares view identity with the stored fields; both info texts lead to the same
     * action and an unmatched view does nothing.
     */
    private void implonClick (View view) {
        if (view == textViewMoreInfo1) {
            onClickedOnMoreInfo();
        } else if (view == textViewMoreInfo2) {
            onClickedOnMoreInfo();
        } else if (view == panelButtonShare) {
            onClickedOnShare();
        } else if (view == panelButtonSend) {
            onClickedOnSend();
        }
    }

    private void onClickedOnShare () {
        LocalLoggedUserInfo loggedUserInfo = model.getLoggedUserInfo();

        String email = ViewHelperCommon.nullToNA(loggedUserInfo.getEmail());
        String code = ViewHelperCommon.nullToNA(loggedUserInfo.getReferralCode());
        String subject, body;

        // load strings from resources and build message to be sent
        String x_messageSubjectPattern = singletonsHolder.activityContext.getResources().getString(R.string.screen_promo_invite_friend_share__x_message_subject);
        String x_messageBodyPattern    = singletonsHolder.activityContext.getResources().getString(R.string.screen_promo_invite_friend_share__message_body);
        // Both patterns get email as the first and code as the second format argument;
        // String.format ignores arguments a pattern does not use.
        subject = String.format(x_messageSubjectPattern, email, code);
        body = String.format(x_messageBodyPattern, email, code);

        // append the sender's referral code as referrer parameter to the share link
        String messageURL = null;
        // Only when the body contains this link is a referrer query appended:
        // "sender_referral_code=" plus the code, passed through U.urlEncode and prefixed with
        // "referrer=". String.replace rewrites every occurrence; otherwise messageURL stays null
        // and the log line shows null.
        if (body.indexOf("http://share-link.example/ts.jsp") != -1) {
            String referrer = U.urlEncode("sender_referral_code=" + code);
            referrer = "referrer=" + referrer;
            messageURL = "http://share-link.example/ts.jsp?" + referrer;
            body = body.replace("http://share-link.example/ts.jsp", messageURL);
        }

        // share
        logScreenEvent(getUserPrefix() + " onClickedOnShare: " + messageURL);
        U.shareText(singletonsHolder.activityContext, subject, body);
    }

    private void openCommonVerifyScreen () {
        ProtectedScreensHelper.startWithVerification(singletonsHolder, verifyInfoHolder);
    }

    private void onClickedOnReveal () {
        logScreenEvent("action - verify");
        openCommonVerifyScreen();
    }

    private void onClickedOnSend () {
        logScreenEvent(getUserPrefix() + " onClickedOnSend");
        singletonsHolder.viewActionExecutor.executeAction(ViewActions.SHOW_SEND_INVITATION_VIA_EMAIL_DIALOG);
    }

    private void onClickedOnMoreInfo () {
        logScreenEvent("action - more info");
        singletonsHolder.viewActionExecutor.executeAction(ViewActions.SHOW_INVITE_FRIEND_MORE_INFO_WEB_VIEW);
    }

    /**
     * Builds the user part of log lines, e.g. "user: [email] code: [code]", with both values
     * passed through nullToNA.
     */
    private String getUserPrefix () {
        LocalLoggedUserInfo loggedUserInfo = model.getLoggedUserInfo();
        return "user: [" + ViewHelperCommon.nullToNA(loggedUserInfo.getEmail())  + "] code: [" + ViewHelperCommon.nullToNA(loggedUserInfo.getReferralCode()) + "]";
    }

    /**
     * Locked while done verifications are fewer than required; in share mode three are required,
     * so with only the mobile number verified (1 of 3) the locked panel and the verify action
     * button show. Unlocked shows the code text and share buttons, and the image view stays hidden
     * in both branches.
     */
    private void syncUIForReferralCode () {
        if (verifyInfoHolder.getNumberOfDoneVerifications() < verifyInfoHolder.getTotalNumberOfRequiredVerifications()) {
            installActionButton(R.string.screen_promo_invite_friend__button_need_verify_line_1_allcaps);
            panelRestrictionsLocked.setVisibility(View.VISIBLE);
            panelRestrictionsUnlocked.setVisibility(View.GONE);
            imageViewReferralCode.setVisibility(View.GONE);
            textViewReferralCode.setVisibility(View.GONE);
            panelShareCodeButtons.setVisibility(View.GONE);
        } else {
            panelRestrictionsLocked.setVisibility(View.GONE);
            panelRestrictionsUnlocked.setVisibility(View.VISIBLE);
            String referralCode = model.getLoggedUserInfo().getReferralCode();
            imageViewReferralCode.setVisibility(View.GONE);
            textViewReferralCode.setVisibility(View.VISIBLE);
            textViewReferralCode.setText(referralCode);
            panelShareCodeButtons.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached through the action button installed in the locked state, so pressing it starts the
     * verification flow.
     */
    protected void doOnAction () {
        onClickedOnReveal();
    }

}
