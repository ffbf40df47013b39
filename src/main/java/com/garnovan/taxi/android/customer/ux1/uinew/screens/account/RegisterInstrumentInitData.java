/*
 * Fixed bundle that is passed as initData to the register-instrument intro screen. It holds the
 * vendor info, the helper that runs registration and a mode that picks the intro layout.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.account;

import com.garnovan.taxi.android.customer.ux1.model.LocalPaymentInstrumentVendorInfo;

public class RegisterInstrumentInitData {

    public enum Mode {
        STANDARD_REGISTER_VIA_EPAY,
        STANDARD_REGISTER_VIA_SAFECHARGE,
        STARTUP_REGISTER_VIA_SAFECHARGE,
    }

    ///////////////
    // DATA
    ///////////////

    public final LocalPaymentInstrumentVendorInfo vendorInfo;
    public final RegisterPaymentInstrumentHelper helper;
    public final Mode mode;

    ///////////////
    // API
    ///////////////

    public static RegisterInstrumentInitData forStandardRegister(
            LocalPaymentInstrumentVendorInfo vendorInfo,
            RegisterPaymentInstrumentHelper helper) {
        // This is the only public way to build an instance, since the constructor is private, and
        // it always sets STANDARD_REGISTER_VIA_EPAY.
        return new RegisterInstrumentInitData(vendorInfo, helper, Mode.STANDARD_REGISTER_VIA_EPAY);
    }

    // private

    private RegisterInstrumentInitData(
            LocalPaymentInstrumentVendorInfo vendorInfo,
            RegisterPaymentInstrumentHelper helper,
            Mode mode)
    {
        super();

        this.vendorInfo = vendorInfo;
        this.helper = helper;
        this.mode = mode;
    }
}
