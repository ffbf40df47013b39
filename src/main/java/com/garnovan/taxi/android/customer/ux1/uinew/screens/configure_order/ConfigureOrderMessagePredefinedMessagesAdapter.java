/*
 * Supplies the rows of the predefined-message spinner from a fixed list whose first entry is a
 * placeholder option of type 0. The closed spinner and its drop-down both go through
 * getCommonView. It inflates one row layout, keeps the row's two text views in a ViewHolder stored
 * as the view tag, and lets the holder choose which text view to show. The closed spinner shows
 * the single-line view, centred for the placeholder. The drop-down shows real options in the
 * multi-line view, and the placeholder row there shows neither view.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.configure_order;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.utils.U;

import java.util.ArrayList;
import java.util.List;

public class ConfigureOrderMessagePredefinedMessagesAdapter extends ArrayAdapter<ConfigureOrderMessagePredefinedMessagesAdapter.PredefinedMessageOption> {

    private static int pixelsFor5Dp = -1;

    /**
     * One spinner entry: type 0 marks the placeholder, meaning no predefined message is chosen,
     * and any other type is a real message.
     */
    public static class PredefinedMessageOption {
        public final int type;
        public final String text;

        private static final int CURRENT_NON_EDIABLE_SELECT_OPTION = 0;

        public PredefinedMessageOption(int type, String text) {
            this.type = type;
            this.text = text;
        }
        public boolean isDummySelectOption() {
            return (type == CURRENT_NON_EDIABLE_SELECT_OPTION);
        }
    }

    public ConfigureOrderMessagePredefinedMessagesAdapter(SingletonsHolder singletonsHolder) {
        // Resource id 0 is passed because getView and getDropDownView are overridden and inflate
        // their own row layout.
        super(singletonsHolder.activityContext, 0, buildOptions());
    }

    private static List<PredefinedMessageOption> buildOptions() {
        List<PredefinedMessageOption> list = new ArrayList<>();
        // The placeholder must stay at index 0, because the screen resets the spinner to position
        // 0 to show that no option is chosen.
        list.add(new PredefinedMessageOption(PredefinedMessageOption.CURRENT_NON_EDIABLE_SELECT_OPTION, "<select predefined message>"));

        list.add(new PredefinedMessageOption(1, "LA LA LA LALA x LA LA LA LALA xxx LA LA LA LALA LA LA LA LALA LA LA LA LA LA LA LA LA LA LALA"));
        list.add(new PredefinedMessageOption(1, "trhoma asdj qpw qpwoeias asda dalsdlasd adasd asldalsdalsd asdlasdas qpw qpwoeias asda dalsdlasd"));
        return list;
    }

    @Override
    public View getView(int position, View existingView, ViewGroup parent) {
        return getCommonView(position, existingView, parent, false);
    }
    @Override
    public View getDropDownView(int position, View existingView, ViewGroup parent) {
        return getCommonView(position, existingView, parent, true);
    }

    public View getCommonView(int position, View existingView, ViewGroup parent, boolean isDropDown) {
        ViewHolder viewHolder;
        // With no view to recycle, a row is inflated and its holder is attached as the tag. A
        // recycled view already carries its holder, so the lookups are not repeated.
        if (existingView==null) {
            existingView = LayoutInflater.from(getContext()).inflate(R.layout.screen_configure_order_message_predefined_message_list_item, parent, false);
            viewHolder = new ViewHolder(existingView);
            existingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) existingView.getTag();
        }
        viewHolder.install(getItem(position), isDropDown);
        return existingView;
    }

    private static class ViewHolder {
        private final View wholeListItemView;
        private final TextView textViewMessageSingleLine;
        private final TextView textViewMessageMultiLine;

        private ViewHolder(View wholeListItemView) {
            this.wholeListItemView = wholeListItemView;
            this.textViewMessageSingleLine = (TextView) V.findById(wholeListItemView, R.id.textViewMessageSingleLine);
            this.textViewMessageMultiLine = (TextView) V.findById(wholeListItemView, R.id.textViewMessageMultiLine);
        }

        private static int pixelsFor5Dp = -1;

        private void install(PredefinedMessageOption option, boolean isDropDown) {
            if(pixelsFor5Dp == -1) {
                // convert following dp to pixels taking into account the current screen resolution
                final int dpValue = 5;
                pixelsFor5Dp = (int)U.convertDpToPixel(dpValue);
            }
            this.textViewMessageSingleLine.setText(option.text);
            this.textViewMessageMultiLine.setText(option.text);

            // Gravity and both visibilities are reset on every call because a recycled row may
            // still hold the state set for another position or for the other mode.
            this.textViewMessageSingleLine.setGravity(Gravity.LEFT);
            this.textViewMessageSingleLine.setVisibility(View.GONE);
            this.textViewMessageMultiLine.setVisibility(View.GONE);
            if(isDropDown) {
                // The placeholder stays blank in the drop-down, so only real messages are listed
                // there.
                if(!option.isDummySelectOption()) {
                    this.textViewMessageMultiLine.setVisibility(View.VISIBLE);
                }
            } else {
                this.textViewMessageSingleLine.setVisibility(View.VISIBLE);
                if(option.isDummySelectOption()) {
                    this.textViewMessageSingleLine.setGravity(Gravity.CENTER);
                }
            }
        }
    }


}
