/*
 * Confirmation dialog for adding a driver to, or removing one from, a favourite or unfavoured
 * driver list. createView reads the command, the list type and the driver name from positional
 * arguments and fills four text views with the matching pieces of the sentence. It then hands back
 * and OK labels to setupButtons.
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
import com.garnovan.taxi.customer.lib.DialogType;
import com.garnovan.taxi.customer.core_impl.model.ServiceConstantsCore;

public class DialogDriverListChange extends NormalDialogView {
    
    /**
     * Command code from args[0], compared only against the add constant.
     */
    private int listCommand;

    /**
     * List type code from args[1], compared only against the favourite constant.
     */
    private int listType;

    private String driverName;

    
    DialogDriverListChange(SingletonsHolder holder,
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
        this.view = LayoutInflater.from(activityContext).inflate(R.layout.dialog_driver_list_change, null);
        this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Values are parsed from their string form, so both Integer and numeric String arguments
        // work; null or non-numeric input throws NumberFormatException. args[2] is never read, and
        // a null args[3] shows as the text "null".
        listCommand = Integer.parseInt("" + args[0]);
        listType = Integer.parseInt("" + args[1]);
        driverName = "" + args[3];
        
        TextView tvText1 = (TextView)V.findById(view, R.id.textView1);
        TextView tvText2 = (TextView)V.findById(view, R.id.textView2);
        TextView tvText3 = (TextView)V.findById(view, R.id.textView3);
        TextView tvText4 = (TextView)V.findById(view, R.id.textView4);

        // The name sits in textView2, between the add or remove wording in textView1 and the to or
        // from wording in textView3, with the list name in textView4.
        tvText2.setText(driverName);
        
        // 801: add command, anything else: remove
        if (listCommand == ServiceConstantsCore.DRIVER_LIST_COMMAND_ADD) {
            tvText1.setText(R.string.dialog_fav_driver_add);
            tvText3.setText(R.string.dialog_fav_driver_to);
        }
        else {
            tvText1.setText(R.string.dialog_fav_driver_remove);
            tvText3.setText(R.string.dialog_fav_driver_from);
        }
        
        // 825: favourite drivers list, anything else: unfavoured list
        if (listType == ServiceConstantsCore.DRIVER_LIST_TYPE_FAV) {
            tvText4.setText(R.string.dialog_fav_driver_fav_list);
        }
        else {
            tvText4.setText(R.string.dialog_fav_driver_unfav_list);
        }
        
        int textForButton1 = R.string.dialog_common_button_back_label;
        int textForButton2 = R.string.dialog_common_button_ok_label;

        // The back label is passed first and the OK label second.
        setupButtons(textForButton1, textForButton2);
    }


    @Override
    public String toString() {
        return "DialogDriverListChange";
    }
}
