/*
 * Produces the terms-and-conditions text from two string resources as rendered HTML, showing a
 * loading label while it runs.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.utils.U;

class Task_load_terms_and_conditions extends Task_abstract_base<Object> {

	public Task_load_terms_and_conditions(SingletonsHolder holder, IFinishTaskCallback<Object> cb) {
		super(holder, R.string.progress_dialog_loading__loading_label, cb);
	}

	@Override
	protected Object runTask() throws Exception {		

		String tos_text1 = U.ygetString(R.string.terms_and_conditions_text_1);
		String tos_text2 = U.ygetString(R.string.terms_and_conditions_text_2);
		
		// The two parts are joined before HTML parsing, so markup may start in the first string
		// and end in the second.
		return U.ygetHtml(tos_text1 + tos_text2);
	}

}
