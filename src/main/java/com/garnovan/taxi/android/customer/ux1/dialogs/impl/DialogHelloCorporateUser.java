/*
 * Greeting dialog for a logged-in corporate user. It inflates its layout, puts a greeting
 * formatted with the app name and the user's email into textView3 through U.ygetHtml, and passes
 * an OK label and a limit label to setupButtons.
 */
package com.garnovan.taxi.android.customer.ux1.dialogs.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.lib.DialogType;

public class DialogHelloCorporateUser extends NormalDialogView {

    DialogHelloCorporateUser(SingletonsHolder holder,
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
        this.view = LayoutInflater.from(activityContext).inflate(R.layout.dialog_hello_corp_user, null);
        this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The greeting is built once here, so a change to the user's email while the dialog is
        // open is not shown.
        String helloText = buildHelloString();
        TextView tvText3 = (TextView)V.findById(view, R.id.textView3);
        tvText3.setText(U.ygetHtml(helloText));

        int textForButton1 = R.string.dialog_common_button_ok_label;
        // The second button carries the limit label instead of a back label.
        int textForButton2 = R.string.dialog_hello_corp_user_limit_label_allcaps;

        setupButtons(textForButton1, textForButton2);
    }

    private String buildHelloString() {
        // The format arguments go in the order app name, then email, so the format string's first
        // placeholder receives the app name and its second the email.
        String appName = activityContext.getResources().getString(R.string.app_name);
        String email = model.getLoggedUserInfo().getEmail();
        String helloText = String.format(activityContext.getResources().getString(R.string.dialog_hello_corp_user_text),
                appName, email);
        return helloText;
    }

    @Override
    public String toString() {
        return "DialogHelloCorporateUser";
    }
}
