/*
 * Listener for a CustomEditText's back press and for touches inside or outside it, depending on
 * focus.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.common;

public interface CustomEditTextListener {

    void onBackPressed(CustomEditText editText);

    void onTouchInsideWhileNotFocused(CustomEditText editText);

    void onTouchOutsideWhileFocused(CustomEditText editText);
}
