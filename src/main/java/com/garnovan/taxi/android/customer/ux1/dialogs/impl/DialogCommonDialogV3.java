/*
 * Builds a generic dialog from a DialogContentV3 passed as the first argument. It inflates either
 * the default layout or the content's own layout, then shows only the buttons, title image, titles
 * and messages for which the content gives a positive resource id or a non-null text. The content
 * also decides whether confirm dismisses the dialog and which z-order the base class reports.
 * Clicks go through the base class's shared listener, and the keyboard back key acts as back only
 * while a back button is visible.
 */
package com.garnovan.taxi.android.customer.ux1.dialogs.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.lib.DialogType;

public class DialogCommonDialogV3 extends NormalDialogView {

    DialogCommonDialogV3(SingletonsHolder holder,
                         int zOrderOffset,
                         IDialogActionListener actionListener,
                         Context activityContext,
                         DialogManager dialogManager,
                         DialogType dialogType,
                         Object... args) {
        super(holder, zOrderOffset, actionListener, activityContext, dialogManager, dialogType, args);
    }

    @Override
    protected void createView(IDialogActionListener actionListener, Object... args) {
        // args[0] must be a DialogContentV3; any other type fails this cast.
        DialogContentV3 dc = (DialogContentV3)args[0];
        int dialogLayoutId = R.layout.dialog_v3_common;
        // A layout id of 0 or less keeps the default layout; the views found below are used
        // without null checks, so a custom layout needs the same ids.
        if (dc.dialogLayoutId > 0) {
            dialogLayoutId = dc.dialogLayoutId;
        }
        this.view = LayoutInflater.from(activityContext).inflate(dialogLayoutId, null);
        this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Button buttonOne = (Button)V.findById(view, R.id.buttonDialogBack1);
        Button buttonTwo = (Button)V.findById(view, R.id.buttonDialogBack2);
        Button buttonConfirm = (Button)V.findById(view, R.id.buttonDialogAction);

        ImageView imageViewTitle1 = (ImageView)V.findById(view, R.id.imageViewTitle1);
        TextView tvTitle1 = (TextView)V.findById(view, R.id.textViewTitle1);
        TextView tvTitle2 = (TextView)V.findById(view, R.id.textViewTitle2);
        TextView tvText0 = (TextView)V.findById(view, R.id.textViewMessage0);
        TextView tvText1 = (TextView)V.findById(view, R.id.textViewMessage1);
        TextView tvText2 = (TextView)V.findById(view, R.id.textViewMessage2);

        // These overwrite the base class defaults, so the content controls dismissal on confirm
        // and the value getDialogZOrder adds to the offset.
        autoDismissDialogOnActionButton = dc.autoDismissDialogOnActionButton;
        dialogZOrder = dc.dialogZOrder;

        // The resource id wins over the direct text when both are given. Both back buttons get the
        // same label and listener, but only the first is made visible here; the second is swapped
        // in further down when a confirm button is shown as well.
        if (dc.buttonBackTextId > 0 || dc.buttonBackText != null) {
            if (dc.buttonBackTextId > 0) {
                buttonOne.setText(dc.buttonBackTextId);
                buttonTwo.setText(dc.buttonBackTextId);
            }
            else {
                buttonOne.setText(dc.buttonBackText);
                buttonTwo.setText(dc.buttonBackText);
            }
            buttonOne.setOnClickListener(onClickListener);
            buttonOne.setVisibility(View.VISIBLE);
            buttonTwo.setOnClickListener(onClickListener);
        }
        // Confirm is shown only when it has a label; with neither id nor text it keeps the
        // layout's visibility and gets no click listener.
        if (dc.buttonActionTextId > 0 || dc.buttonActionText != null) {
            if (dc.buttonActionTextId > 0) {
                buttonConfirm.setText(dc.buttonActionTextId);
            }
            else {
                buttonConfirm.setText(dc.buttonActionText);
            }
            buttonConfirm.setOnClickListener(onClickListener);
            buttonConfirm.setVisibility(View.VISIBLE);
        }

        // Each title or message view stays as the layout defines it unless its resource id is
        // positive; text ids go through U.ygetHtml before being set.
        if (dc.title0ImageId > 0) {
            imageViewTitle1.setImageResource(dc.title0ImageId);
            imageViewTitle1.setVisibility(View.VISIBLE);
        }

        if (dc.title1TextId > 0) {
            tvTitle1.setText(U.ygetHtml(dc.title1TextId));
            tvTitle1.setVisibility(View.VISIBLE);
        }
        if (dc.title2TextId > 0) {
            tvTitle2.setText(U.ygetHtml(dc.title2TextId));
            tvTitle2.setVisibility(View.VISIBLE);
        }
        if (dc.message0TextId > 0) {
            tvText0.setText(U.ygetHtml(dc.message0TextId));
            tvText0.setVisibility(View.VISIBLE);
        }
        if (dc.message1TextId > 0) {
            tvText1.setText(U.ygetHtml(dc.message1TextId));
            tvText1.setVisibility(View.VISIBLE);
        }
        if (dc.message2TextId > 0) {
            tvText2.setText(U.ygetHtml(dc.message2TextId));
            tvText2.setVisibility(View.VISIBLE);
        }


        // texts given directly override the ones given by resource id
        if (dc.title1Text != null) {
            tvTitle1.setText(U.ygetHtml(dc.title1Text));
            tvTitle1.setVisibility(View.VISIBLE);
        }
        if (dc.title2Text != null) {
            tvTitle2.setText(U.ygetHtml(dc.title2Text));
            tvTitle2.setVisibility(View.VISIBLE);
        }
        // Only title1, title2 and message1 have direct-text fields, so message0 and message2 come
        // from resource ids alone.
        if (dc.message1Text != null) {
            tvText1.setText(U.ygetHtml(dc.message1Text));
            tvText1.setVisibility(View.VISIBLE);
        }


        // margin between buttons if it has two.
        if (buttonOne.getVisibility() == View.VISIBLE && buttonConfirm.getVisibility() == View.VISIBLE) {
            // With both a back and a confirm button, the first back button is hidden and the
            // second one shown in its place, and the confirm button gets a left margin of 10 dp
            // converted to pixels for the application.
            buttonOne.setVisibility(View.GONE);
            buttonTwo.setVisibility(View.VISIBLE);

            int dpmargin = (int)U.convertDpToPixel(10, singletonsHolder.application);

            // This cast assumes the confirm button's parent is a LinearLayout.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)buttonConfirm.getLayoutParams();
            p.setMargins(dpmargin, 0, 0, 0);
            buttonConfirm.setLayoutParams(p);
        }
    }


    @Override
    public boolean onKeyboardBackKey() {
        boolean f;
        // The buttons are looked up again by id and a missing one counts as not visible; if
        // neither back button is visible the key does nothing, yet it still returns true.
        f = view.findViewById(R.id.buttonDialogBack1) != null && view.findViewById(R.id.buttonDialogBack1).getVisibility() == View.VISIBLE;
        boolean f2;
        f2 = view.findViewById(R.id.buttonDialogBack2) != null && view.findViewById(R.id.buttonDialogBack2).getVisibility() == View.VISIBLE;
        if (f || f2) {
            onActionBack();
        }
        return true;
    }

    @Override
    public String toString() {
        // Builds a debug label from the visible title1 and message0 to message2 texts only, e.g.
        // "DialogCommonDialogV3, textViewTitle1: Hi".
        String sx = "";

        try {
            TextView tvTitle1 = (TextView)V.findById(view, R.id.textViewTitle1);
            TextView tvText0 = (TextView)V.findById(view, R.id.textViewMessage0);
            TextView tvText1 = (TextView)V.findById(view, R.id.textViewMessage1);
            TextView tvText2 = (TextView)V.findById(view, R.id.textViewMessage2);

            if (tvTitle1 != null && tvTitle1.getVisibility() == View.VISIBLE) {
                sx += ", textViewTitle1: " + tvTitle1.getText();
            }
            if (tvText0 != null && tvText0.getVisibility() == View.VISIBLE) {
                sx += ", textViewMessage0: " + tvText0.getText();
            }
            if (tvText1 != null && tvText1.getVisibility() == View.VISIBLE) {
                sx += ", textViewMessage1: " + tvText1.getText();
            }
            if (tvText2 != null && tvText2.getVisibility() == View.VISIBLE) {
                sx += ", textViewMessage2: " + tvText2.getText();
            }
        }
        catch (Throwable e) {
            // Any failure while reading the views is logged, and the label keeps whatever was
            // collected before it.
            L.warn("   ** x in DialogCommonDialogV3.toString", e);
        }

        return "DialogCommonDialogV3" + sx;
    }
}
