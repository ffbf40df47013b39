/*
 * Shows a list of questions where only the answer under the tapped question is expanded.
 * createView builds a FaqAdapter over string-array resources and attaches it to the list. Each
 * item click goes through implonItemClick to the adapter, which records the open position and asks
 * the list to redraw. The adapter reuses row views through ViewHolder objects kept in each row's
 * tag.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;

public class FaqScreen extends AbstractUXScreen {
	
	private Object data;
	private FaqAdapter adapter;
	
	public FaqScreen(SingletonsHolder singletonsHolder, Object data) {
		super(singletonsHolder, R.layout.screen_faq);
		this.data = data;		
		screenDebugPrefix = "screen_faq";
		logScreenExit = true;
	}
	
	@Override
	protected void createView() {
		super.createView();
		
		// The title is set only when the screen gets no data; otherwise the title is left
		// unchanged.
		if(data == null) {
			setScreenTitle(R.string.screen_faq__title_allcaps);
		}
		
		// A new adapter is built each time the view is created, so every answer starts collapsed
		// after the view is rebuilt.
		adapter = new FaqAdapter(ctx);		
		
		final ListView lv = (ListView) findById(R.id.listMain);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(onItemClickListener);
		
		logScreenEvent("init [" + adapter.getCount() + "]");		
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			implonItemClick(parent, view, position, id);
		}
	};		
	
	private void implonItemClick(AdapterView<?> parent, View view, int position, long id) {
		logScreenEvent("onItemClick [" + position + "]");
		adapter.onItemClicked(position);
	}
	
	static class FaqAdapter extends BaseAdapter {

		/**
		 * questions and answers are parallel arrays: getView reads the answer at the same position
		 * as the question, so answers needs at least as many entries as questions.
		 */
		private String[] questions;
		private String[] answers;
		/**
		 * Position of the single expanded row, or -1 when every row is collapsed.
		 */
		private int selected = -1;
		
		public FaqAdapter(Context ctx) {
			// Corporate accounts read a separate pair of arrays; the flag is read once, when the
			// adapter is built.
			if (DevConstants.isCorporateAccount) {
				questions = ctx.getResources().getStringArray(UIConfigData.faq_corporate_array__questions);
				answers = ctx.getResources().getStringArray(UIConfigData.faq_corporate_array__answers);
			} else {
				questions = ctx.getResources().getStringArray(UIConfigData.faq_normal_array__questions);
				answers = ctx.getResources().getStringArray(UIConfigData.faq_normal_array__answers);
			}
		}
		
		@Override
		public int getCount() {
			return questions == null ? 0 : questions.length;
		}

		@Override
		public Object getItem(int position) {
			return questions == null ? null : questions[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			
			// A recycled row already carries its ViewHolder in its tag, so the child views are
			// looked up only when a row is first inflated.
			if (view == null) {
				LayoutInflater vi = LayoutInflater.from(TaxiCustomerApplication00.getApplication());
				view = vi.inflate(R.layout.screen_faq__list_item, null);
				
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			holder.txtQuestion.setText(questions[position]);
			// Only the selected row parses its answer as HTML. Other rows hide the answer on every
			// bind, because a recycled row may still be showing an earlier answer.
			if (selected == position) {
				holder.txtAnswer.setText(Html.fromHtml(answers[position]));
				holder.txtAnswer.setVisibility(View.VISIBLE);
				holder.imgChecked.setImageResource(R.drawable.icon_common_expand);
			} else {
				holder.txtAnswer.setVisibility(View.GONE);
				holder.imgChecked.setImageResource(R.drawable.icon_common_collapse);
			}
			
			return view;
		}
		
		void onItemClicked(int position) {
			// Toggles the selection: with selected 2, tapping row 2 sets -1 and closes it, and
			// tapping row 4 sets 4, which opens row 4 and closes row 2.
			selected = (position == selected) ? -1 : position;
			notifyDataSetChanged();
		}
	}
	
	static class ViewHolder {
		final TextView txtQuestion;
		final TextView txtAnswer;
		final ImageView imgChecked;
		public ViewHolder(View view) {
			txtQuestion = (TextView) V.findById(view, R.id.textViewQuestion);
			txtAnswer = (TextView) V.findById(view, R.id.textViewAnswer);
			imgChecked = (ImageView) V.findById(view, R.id.imageViewExpandIndicator);
		}
	}	
}
