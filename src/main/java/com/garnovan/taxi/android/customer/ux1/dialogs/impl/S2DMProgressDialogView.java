/*
 * Full-screen progress indicator that uses the same layout as ProgressDialogView but takes no
 * z-order offset, so zOrderOffset keeps whatever the base class sets; dialogZOrder is 2.
 */
package com.garnovan.taxi.android.customer.ux1.dialogs.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garnovan.taxi.android.customer.ux1.R;

public class S2DMProgressDialogView extends AbstractDialogView {

    public S2DMProgressDialogView(Context context, DialogManager dialogManager) {
        super(context, dialogManager);
        dialogZOrder = 2;
    }

    /**
     * delayed creation as soon as needed
     */
    @Override
    public void createView() {
        // Inflated on demand; the match-parent params make the progress view fill the dialog area.
        view = LayoutInflater.from(activityContext).inflate(R.layout.progress_dialog_communication, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * for easy debug - display as dialog type
     */
    @Override
    public String toString() {
        return "S2DMProgressDialogView";
    }
}
