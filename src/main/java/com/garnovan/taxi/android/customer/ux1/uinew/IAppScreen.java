package com.garnovan.taxi.android.customer.ux1.uinew;

import com.garnovan.taxi.android.lib.ui.IFragment;

/**
 * A fragment kept on the screen stack. The stack tells it when it gains or loses screen ownership
 * and passes hardware back presses to it.
 */
public interface IAppScreen extends IFragment
{
    void onStackGotScreenOwnership();
    void onStackLostScreenOwnership();

    void onStackPreGotScreenOwnership(); // ! called earlier then onStackGotScreenOwnership

    // when the hardware back key is pressed (check the ret value for applying)
    boolean onHardwareBackKey();
    /**
     * when the hardware back key is pressed (check the ret value for applying)
     *
     * @param isRepeatedPress = is the back key repeatedly pressed
     */
    boolean onHardwareBackKey(boolean isRepeatedPress);

    /*
     * Common methods/flags for its behavior
     */
    boolean isDialogDisplayedAsScreen();
    boolean propagateTouchEventsToLowerViews();
}
