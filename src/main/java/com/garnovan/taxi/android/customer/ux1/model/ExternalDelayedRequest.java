/*
 * Captures an activity result, meaning request code, cancel flag, result code and intent, so it
 * can be handled later; the four-argument constructor marks it as not coming from the internal QR
 * scan. The static factory wraps a URL in such a request under the deep-link callback code.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import android.content.Intent;
import com.garnovan.taxi.android.customer.ux1.Constants;

public class ExternalDelayedRequest {

	public final int requestCode;
	public final boolean wasActivityCanceled;
	public final int resultCode;
	public final Intent resultIntent;

	public final boolean isResultFromInternalQRScan;

	/**
	 * Not final and set by neither constructor, so it stays null until assigned after
	 * construction.
	 */
	public String hack_linkType;

	public ExternalDelayedRequest(int requestCode, boolean wasActivityCanceled,
		int resultCode, Intent resultIntent) {
		this(requestCode, wasActivityCanceled, resultCode, resultIntent, false);
	}

	public ExternalDelayedRequest(int requestCode, boolean wasActivityCanceled,
		int resultCode, Intent resultIntent, boolean isResultFromInternalQRScan) {
		super();
		this.requestCode = requestCode;
		this.wasActivityCanceled = wasActivityCanceled;
		this.resultCode = resultCode;
		this.resultIntent = resultIntent;
		this.isResultFromInternalQRScan = isResultFromInternalQRScan;
	}

	@Override
	public String toString() {
		// Leaves isResultFromInternalQRScan and hack_linkType out of the text.
		return "ExternalDelayedRequest [requestCode: " + requestCode + ", wasActivityCanceled: "
			+ wasActivityCanceled + ", resultCode: " + resultCode + ", resultIntent: " + resultIntent
			+ "]";
	}

	public static ExternalDelayedRequest createExternalDelayedRequestForUrl(String url) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("data_url", url);
		// Result code -1 equals Android's Activity.RESULT_OK; the URL travels in the intent under
		// the data_url extra.
		return new ExternalDelayedRequest(Constants.callback_deep_link,
			false, -1, resultIntent, false);
	}

}
