/*
 * Backs the What's New list with two parallel string arrays, questions and answers, matched by
 * position. getView shows every question and, only for the row in selectedPos, the answer rendered
 * from HTML; onItemClicked changes selectedPos and asks the list to redraw, so at most one row is
 * expanded at a time.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;

import java.util.Arrays;
import java.util.List;

public class WhatsNewScreenListAdapter extends BaseAdapter {

    private Context ctx;
    private List<String> questions;
    /**
     * Indexed with the same positions as questions, so it needs at least as many entries; a
     * missing answer fails only when its row is expanded.
     */
    private List<String> answers;

    /**
     * -1 means no row is expanded.
     */
    private int selectedPos = -1;

    public WhatsNewScreenListAdapter(SingletonsHolder singletonsHolder) {
        this.ctx = singletonsHolder.activityContext;
        this.questions = Arrays.asList(this.ctx.getResources().getStringArray(R.array.array_ux4_whatsnew_normal__questions));
        this.answers = Arrays.asList(this.ctx.getResources().getStringArray(R.array.array_ux4_whatsnew_normal__answers));
    }

    @Override
    public int getCount() {
        return this.questions.size();
    }

    @Override
    public Object getItem(int position) {
        return this.questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row reuses the ViewHolder stored in its tag, so the view lookups happen once
        // per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.ctx).inflate(R.layout.screen_whats_new_list_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textViewQuestion.setText(this.questions.get(position));
        // Both branches set visibility and icon, because a recycled row may still show another
        // row's expanded state.
        if (this.selectedPos == position) {
            viewHolder.textViewAnswer.setText(Html.fromHtml(this.answers.get(position)));
            viewHolder.textViewAnswer.setVisibility(View.VISIBLE);
            viewHolder.imageViewExpandIndicator.setImageResource(R.drawable.icon_common_expand);
        }
        else {
            viewHolder.textViewAnswer.setVisibility(View.GONE);
            viewHolder.imageViewExpandIndicator.setImageResource(R.drawable.icon_common_collapse);
        }

        return convertView;
    }

    void onItemClicked(int position) {
        // Tapping the open row closes it, tapping any other opens that one and closes the
        // previous: with row 2 open, tapping 2 gives -1 and tapping 5 gives 5.
        this.selectedPos = (position == this.selectedPos) ? -1 : position;
        notifyDataSetChanged();
    }

    private static class ViewHolder {

        private final TextView textViewQuestion;
        private final TextView textViewAnswer;
        private final ImageView imageViewExpandIndicator;

        public ViewHolder(View parent) {
            this.textViewQuestion = (TextView) V.findById(parent, R.id.textViewQuestion);
            this.textViewAnswer = (TextView) V.findById(parent, R.id.textViewAnswer);
            this.imageViewExpandIndicator = (ImageView) V.findById(parent, R.id.imageViewExpandIndicator);
        }

    }

}
