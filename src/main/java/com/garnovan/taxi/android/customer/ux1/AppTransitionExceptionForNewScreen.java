/*
 * Exception that carries a request to show another screen. The request is a ViewAction built from
 * a screen class, or looked up by code in ViewExtraActions.extraActions. It comes with optional
 * data and a bitmask mode. Unlike AppTransitionError, the factories return the exception, so
 * callers throw it.
 */
package com.garnovan.taxi.android.customer.ux1;

import com.garnovan.core.lib.api.exceptions.AppRuntimeException;
import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewAction;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class AppTransitionExceptionForNewScreen extends AppRuntimeException {

    private AppTransitionExceptionForNewScreen(ViewAction viewAction, Object data, int bitmask) {
        super("viewAction: " + viewAction);
        this.viewAction = viewAction;
        this.data = data;
        this.mode = bitmask;
    }

    public final ViewAction viewAction;
    public final Object data;
    public final int mode;

    /**
     * No data and mode 0.
     */
    public static AppTransitionExceptionForNewScreen create(Class screenClass) {
        return new AppTransitionExceptionForNewScreen(new ViewAction(screenClass), null, 0);
    }

    public static AppTransitionExceptionForNewScreen create(Class screenClass, Object data, int bitmask) {
        return new AppTransitionExceptionForNewScreen(new ViewAction(screenClass), data, bitmask);
    }

    public static AppTransitionExceptionForNewScreen create(String extraActionCode, Object data, int bitmask) {
        return new AppTransitionExceptionForNewScreen(getExtraActionForCode(extraActionCode), data, bitmask);
    }

    /**
     * An unknown code is passed to U.throwUnexpectedCase, with the code in the message.
     */
    private static ViewAction getExtraActionForCode(String extraActionCode) {
        ViewAction result = ViewExtraActions.extraActions.get(extraActionCode);
        if (result == null) {
            U.throwUnexpectedCase("(action == null) in getExtraActionForCode [" + extraActionCode + "]");
        }
        return result;
    }

    private static final long serialVersionUID = 1L;

}
