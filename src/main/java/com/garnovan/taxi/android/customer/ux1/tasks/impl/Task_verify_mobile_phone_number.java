/*
 * Runs one of two phone verification backend calls, chosen by the request type, and wraps the
 * backend reply in a local response. The registration type requests a code for the country code
 * and number. The confirmation type sends the received code along with them. Any other type
 * throws, failing the task.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.easytaxi.services.mappmodel.client.CustomerVerificationResponse;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.model.LocalMobileNumberVerificationRequest;
import com.garnovan.taxi.android.customer.ux1.model.LocalMobileNumberVerificationResponse;

public class Task_verify_mobile_phone_number extends
                                            Task_abstract_base<LocalMobileNumberVerificationResponse> {

    /**
     * Kept whole because the confirmation branch also needs verificationCode, which registration
     * ignores.
     */
    private final LocalMobileNumberVerificationRequest request;

    public Task_verify_mobile_phone_number(SingletonsHolder singletonsHolder,
            LocalMobileNumberVerificationRequest request, IFinishTaskCallback<LocalMobileNumberVerificationResponse> finishTaskCallback) {
        super(singletonsHolder, R.string.progress_dialog_default_message, finishTaskCallback);

        this.request = request;
    }

    @Override
    protected LocalMobileNumberVerificationResponse runTask() throws Exception {

        // 2114: request a verification code, 2115: verify the received code
        if (request.type == LocalMobileNumberVerificationRequest.TYPE_REGISTRATION) {
            CustomerVerificationResponse response = //
                proxy.requestPhoneVerification(request.countryCode, request.phoneNumber);

            return new LocalMobileNumberVerificationResponse(response);

        } else if (request.type == LocalMobileNumberVerificationRequest.TYPE_CONFIRMATION) {

            CustomerVerificationResponse response = //
                proxy.verifyPhoneNumber(request.countryCode,//
                    request.phoneNumber, request.verificationCode);

            return new LocalMobileNumberVerificationResponse(response);

        } else {
            // Reached for any type value other than the two constants; the exception carries the
            // value to help diagnosis.
            throw new RuntimeException("unexpected request.type [" + request.type + "]");
        }
    }
}
