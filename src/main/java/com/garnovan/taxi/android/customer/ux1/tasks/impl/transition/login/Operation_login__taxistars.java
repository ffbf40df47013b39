/*
 * Logs in with a username and password by preparing a fresh operation pack and passing it, with
 * the transition, to Operation_common_login_with_user_and_pass. No social login or account
 * registration step runs first.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.login;

import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.OperationPackInfo;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Operation_common_login_with_user_and_pass;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.Transition_abstract_base;

public class Operation_login__taxistars {

    public static void execute(SingletonsHolder singletonsHolder, Transition_abstract_base trans) {
        StartupAuthTransitionModel startupAuthModel;

        startupAuthModel = singletonsHolder.model.startupAuthModel;

        // The pack is prepared per call, so no proxy state is shared with earlier login attempts.
        Operation_common_login_with_user_and_pass.execute(singletonsHolder, OperationPackInfo.prepare_operation_pack(singletonsHolder), trans);
    }
}
