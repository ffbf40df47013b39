/*
 * Google ID-token login as three steps in a fixed order that share one operation pack. The
 * external Google sign-in fills socialLogin with the ID token and the checked email, registration
 * obtains the internal password, and the common login uses it. A step that throws stops the ones
 * after it.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.login;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.OperationPackInfo;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Operation_common_login_with_user_and_pass;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;

public class Operation_social_login__google_token_id {

    public static void execute(SingletonsHolder singletonsHolder, Transition_abstract_base trans) {
        OperationPackInfo cperf;

        cperf = OperationPackInfo.prepare_operation_pack(singletonsHolder);

        new Helper_social_login__google_token_id_external(singletonsHolder, cperf).execute(trans);

        // Runs only after the helper returned normally, so socialLogin already holds the ID token
        // and resolved email.
        Operation_social_login__register_in_taxistars.execute(singletonsHolder, cperf, trans);

        Operation_common_login_with_user_and_pass.execute(singletonsHolder, cperf, trans);
    }
}
