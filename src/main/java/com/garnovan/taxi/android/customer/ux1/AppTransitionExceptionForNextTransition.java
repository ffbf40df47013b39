/*
 * Exception that names the StartupAuthTransitionModel phase to move to next. The factory returns
 * it, so the caller throws it. The message is "transition_move_to_next_" followed by the phase.
 */
package com.garnovan.taxi.android.customer.ux1;

import com.garnovan.core.lib.api.exceptions.AppRuntimeException;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;

public class AppTransitionExceptionForNextTransition extends AppRuntimeException {

    private AppTransitionExceptionForNextTransition(StartupAuthTransitionModel.PHASE nextPhase) {
        super("transition_move_to_next_" + nextPhase);
        this.nextPhase = nextPhase;
    }

    public final StartupAuthTransitionModel.PHASE nextPhase;

    public static AppTransitionExceptionForNextTransition create(StartupAuthTransitionModel.PHASE nextPhase) {
        return new AppTransitionExceptionForNextTransition(nextPhase);
    }

}
