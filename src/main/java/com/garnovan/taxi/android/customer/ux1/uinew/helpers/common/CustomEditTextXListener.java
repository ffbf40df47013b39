/*
 * Single callback passing the CustomEditTextX on which back was pressed.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.common;

public interface CustomEditTextXListener {

    void onBackPressed(CustomEditTextX editText);
}
