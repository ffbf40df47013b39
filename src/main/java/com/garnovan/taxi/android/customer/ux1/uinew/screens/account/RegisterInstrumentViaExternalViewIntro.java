/*
 * Intro screen shown before a payment instrument is registered through an external provider.
 * Cancel closes it, and Continue passes the vendor info to
 * RegisterPaymentInstrumentHelper.start_registration_process. While the screen is shown, its
 * ActivityExtension is installed on the main activity, so activity results reach
 * implonActivityResult. The extension is removed again when the screen loses ownership. A result
 * carrying the registration request code closes the screen, and other codes are logged and
 * ignored.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.account;

import android.content.Intent;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.IActivityResultHandler;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalPaymentInstrumentVendorInfo;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.Constants;

/**
 * intro screen for registering payment instrument by external provider
 */
public class RegisterInstrumentViaExternalViewIntro extends AbstractUXScreen {

    //////////////////////////////////////
    // DATA
    //////////////////////////////////////

    private final LocalPaymentInstrumentVendorInfo _request;
    private RegisterPaymentInstrumentHelper _helper;

    private final ActivityExtension localActivityExtension;

    //////////////////////////////////////
    // CTOR
    //////////////////////////////////////

    public RegisterInstrumentViaExternalViewIntro(SingletonsHolder singletonsHolder, Object initData)
    {
        // The layout must be known in the super call, before this instance exists, so a static
        // method picks it from the mode. initData must be a RegisterInstrumentInitData, or the
        // cast throws ClassCastException.
        super(singletonsHolder, getLayoutId((RegisterInstrumentInitData) initData));

        this.localActivityExtension = new ActivityExtension();

        RegisterInstrumentInitData data = (RegisterInstrumentInitData) initData;
        this._request = data.vendorInfo;
        this._helper = data.helper;

        screenDebugPrefix = "screen_register_payment_instrument_intro";
        logScreenExit = true;
    }

    private static int getLayoutId(RegisterInstrumentInitData initData)
    {
        // Only STANDARD_REGISTER_VIA_EPAY maps to a layout; any other mode throws here, which
        // makes construction fail.
        switch (initData.mode) {
            case STANDARD_REGISTER_VIA_EPAY:
                return R.layout.screen_register_payment_instrument_intro_epay;

            default:
                throw new RuntimeException("unexpected data.mode [" + initData.mode + "]");

        }
    }

    //////////////////////////////////////
    // BASE IMPL
    //////////////////////////////////////

    @Override
    protected void createView() {
        super.createView();

        setScreenTitle(R.string.screen_register_payment_instrument_intro__title_allcaps);
        // The main action button is Cancel and the alt button is Continue, which matches
        // doOnAction closing the screen and doOnAltAction starting registration.
        installActionButton(R.string.common_button_label__cancel_allcaps);
        installAltActionButton(R.string.common_button_label__continue_allcaps);

        logScreenEvent("init [" + LocalPaymentInstrumentVendorInfo.typeToString(this._request) + "]");
    }

    @Override
    public void showView() {
        super.showView();

        // Results are routed to this screen only between showView and onLostScreenOwnership, which
        // sets the activity's extension back to null.
        MainActivityTmp.getInstance().setActivityExtension(this.localActivityExtension);
    }

    @Override
    public void onLostScreenOwnership() {
        super.onLostScreenOwnership();

        MainActivityTmp.getInstance().setActivityExtension(null);
    }

    @Override
    protected void doOnAction() {
        doOnBack("doOnAction - cancel");
    }

    @Override
    protected void doOnAltAction()
    {
        logScreenEvent("doOnAltAction - continue");

        // The screen stays open after this call and closes only when a matching activity result
        // arrives.
        this._helper.start_registration_process(this._request);
    }

    //////////////////////////////////////
    // event handlers
    //////////////////////////////////////

    private void implonActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // only results of the external screen request are handled here
        if (requestCode != Constants.request_code_register_payment_instrument) {
            L.warn(" ** unexpected requestCode xx [" + requestCode + "]");
            return ;
        }

        // resultCode is only logged, so the screen closes whatever outcome the external view
        // reports.
        logScreenEvent("implonActivityResult - requestCode: "
            + requestCode + ", responseCode: " + resultCode);

        // just close this screen

        doOnBack("auto close (onActivityResult)");
    }

    //////////////////////////////////////
    // misc helpers
    //////////////////////////////////////

    private class ActivityExtension implements IActivityResultHandler
    {
        /**
         * Non-static inner class, so onActivityResult can call implonActivityResult on the
         * enclosing screen.
         */
        public ActivityExtension() {
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            implonActivityResult(requestCode, resultCode, data);
        }
    }
}
