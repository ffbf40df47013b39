/*
 * Holds process-wide navigation flags in static fields. Screens set these flags, and other code
 * queries them. Being logged in is judged only by whether the home screen was opened.
 * wasOrderScreenOpened is a latch: setInsideOrderScreen(true) sets it, and
 * resetWasOrderScreenOpened reads and clears it.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

public class AppStateHelper {

    private static boolean wasHomeScreenOpened = false;
    private static boolean isInsideOrderScreen = false;
    private static boolean isInOrderScreenTopLevel = false;
    private static boolean isHomeScreenTopLevel = false;

    private static boolean wasOrderScreenOpened = false;

    public static boolean isLoggedInApp() {
        return wasHomeScreenOpened;
    }

    public static boolean isLoggedAndNotInOrder() {
        return wasHomeScreenOpened && !isInsideOrderScreen;
    }

    public static boolean isInOrder() {
        return isInsideOrderScreen;
    }

    public static void setHomeScreenOpened(boolean v) {
        wasHomeScreenOpened = v;
    }

    /**
     * Entering the order screen also sets the opened latch and the top-level flag. Leaving it with
     * false only clears isInsideOrderScreen and leaves both of those unchanged.
     */
    public static void setInsideOrderScreen(boolean is) {
        isInsideOrderScreen = is;
        if(isInsideOrderScreen) {
            wasOrderScreenOpened = true;
            isInOrderScreenTopLevel = true;
        }
    }

    public static void setInOrderScreenTopLevel(boolean b) {
        isInOrderScreenTopLevel = b;
    }

    public static boolean isInOrderScreenTopLevel() {
        return isInOrderScreenTopLevel;
    }

    public static void setHomeScreenTopLevel(boolean b) {
        isHomeScreenTopLevel = b;
    }

    public static boolean isHomeScreenTopLevel() {
        return isHomeScreenTopLevel;
    }

    /**
     * Returns whether the order screen was entered since the last call, then clears the flag, so a
     * second call returns false until the screen is entered again.
     */
    public static boolean resetWasOrderScreenOpened() {
        boolean was = wasOrderScreenOpened;
        wasOrderScreenOpened = false;
        return was;
    }
}
