/*
 * Full-screen progress indicator with no buttons or listeners. The caller supplies the z-order
 * offset, and dialogZOrder is fixed at 2.
 */
package com.garnovan.taxi.android.customer.ux1.dialogs.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garnovan.taxi.android.customer.ux1.R;

public class ProgressDialogView extends AbstractDialogView {

    public ProgressDialogView(int zOrderOffset, Context context, DialogManager dialogManager) {
        super(context, dialogManager);
        this.zOrderOffset = zOrderOffset;
        dialogZOrder = 2;
    }

    /**
     * delayed creation as soon as needed
     */
    @Override
    public void createView() {
        // The view is inflated only when it is needed, and the match-parent params make it cover
        // the whole dialog area.
        view = LayoutInflater.from(activityContext).inflate(R.layout.progress_dialog_communication, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public String toString() {
        return "ProgressDialogView";
    }
}
