package com.garnovan.taxi.android.customer.ux1.dialogs.impl;

import android.view.View;

import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;

/**
 * A dialog shown by DialogManager in the layer given by its z-order.
 */
public interface IDialogView {

    void createView();

    int getDialogZOrder();

    View getView();

    boolean isShowing();

    void setDialogActionListener(IDialogActionListener actionListener);
}
