/*
 * Wraps a subclass's resolveImpl call so that every outcome ends as a resolve status on the
 * LocAddressBeanImpl and updates per-instance error counters and an ErrorChannels channel.
 * resolveLab counts each attempt as an error before calling resolveImpl and takes that back only
 * on success, so any thrown exception leaves both counters raised. The exception type, and for an
 * IOException its message text, selects the status, which the finally block writes to the lab in
 * every case. Subclasses set errorChannel in their constructors.
 */
package com.garnovan.taxi.android.lib.resolver_v2.impl;

import android.os.SystemClock;

import com.garnovan.core.lib.api.exceptions.AppNetworkException;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.utils.ErrorChannels;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;

import java.io.IOException;

import org.json.JSONException;
import com.garnovan.core.lib.LocAddressBean;

public abstract class AbstractResolveHelper implements IResolveHelper {

	protected String errorChannel = "N/A";
	/**
	 * Counts failed calls over the instance's life: each call adds one up front, and a success
	 * takes it back.
	 */
	protected int totalErrorsCounter;
	/**
	 * Counts failures since the last success; every success resets it to zero.
	 */
	protected int consequtiveErrorsCounter;

	@Override
	public void resolveLab(LocAddressBeanImpl lab) {

		long timetart = SystemClock.elapsedRealtime();
		int resolveStatusIfCatched = -40;
		try {
			// Set before anything can throw, so the lab gets OTHER1 rather than the initial value
			// unless a later step replaces it.
			resolveStatusIfCatched = LocAddressBean.RESOLVE_STATUS_ERROR_OTHER1;
			totalErrorsCounter++;
			consequtiveErrorsCounter++;
			resolveImpl(lab);
			resolveStatusIfCatched = LocAddressBean.RESOLVE_STATUS_DONE;
			// Example: fail, fail, succeed gives consecutive counts 1, 2, then 0, and total counts
			// 1, 2, then 2.
			totalErrorsCounter--;
			consequtiveErrorsCounter = 0;

			// A "restored" warning is logged only when ErrorChannels returns text for this
			// channel. The suffix then shows a consecutive count of 0.
			String endOfErrorStr = ErrorChannels.onOperationDoneForChannel(errorChannel);
			if (endOfErrorStr != null) {
				endOfErrorStr += " " + getErrorSuffix(timetart);
				L.warn(errorChannel + " - restored [" + resolveStatusIfCatched + "] " + endOfErrorStr);
			}
		}
		catch (IOException x) {

			// Appending "" turns a null message into the text "null", so the checks below never
			// see null.
			String message = x.getMessage() + "";
			if ("Service not Available".equals(message)) {
				resolveStatusIfCatched = LocAddressBean.RESOLVE_STATUS_ERROR_SERVICE_NOT_AVAILABLE;
				logWarning(timetart, LocAddressBean.RESOLVE_STATUS_ERROR_SERVICE_NOT_AVAILABLE, "IOException1", lab, x, null);
			}
			else if (message.indexOf("OVER__NO_KEY_QUERY_LIMIT") != -1) {
				resolveStatusIfCatched = LocAddressBean.RESOLVE_STATUS_ERROR_OVER_QUERY_LIMIT;
				logWarning(timetart, LocAddressBean.RESOLVE_STATUS_ERROR_OVER_QUERY_LIMIT, "IOException21", lab, x, null);
			}
			else if (message.indexOf("OVER__KEY_QUERY_LIMIT") != -1) {
				resolveStatusIfCatched = LocAddressBean.RESOLVE_STATUS_ERROR_OVER_QUERY_LIMIT;
				logWarning(timetart, LocAddressBean.RESOLVE_STATUS_ERROR_OVER_QUERY_LIMIT, "IOException22", lab, x, null);
			}
			else if ("Unable to parse response from server".equals(message)) {
				resolveStatusIfCatched = LocAddressBean.RESOLVE_STATUS_ERROR_UNABLE_TO_PARSE_RESPONSE;
				logWarning(timetart, LocAddressBean.RESOLVE_STATUS_ERROR_UNABLE_TO_PARSE_RESPONSE, "IOException3", lab, x, null);
			}
			else if ("Timed out waiting for response from server".equals(message)) {
				resolveStatusIfCatched = LocAddressBean.RESOLVE_STATUS_ERROR_TIMED_OUT_WAITING_FOR_RESPONSE;
				logWarning(timetart, LocAddressBean.RESOLVE_STATUS_ERROR_TIMED_OUT_WAITING_FOR_RESPONSE, "IOException4", lab, x, null);
			}
			else if (message.indexOf("REQUEST_DENIED") != -1) {
				// REQUEST_DENIED gets the same status as an unrecognized IOException; only its log
				// label differs.
				resolveStatusIfCatched = LocAddressBean.RESOLVE_STATUS_ERROR_IO;
				logWarning(timetart, LocAddressBean.RESOLVE_STATUS_ERROR_IO, "IOException5", lab, x, null);
			}
			else {
				resolveStatusIfCatched = LocAddressBean.RESOLVE_STATUS_ERROR_IO;
				logWarning(timetart, LocAddressBean.RESOLVE_STATUS_ERROR_IO, "IOException", lab, x, null);
			}

		}
		catch (AppNetworkException x) {
			resolveStatusIfCatched = LocAddressBean.RESOLVE_STATUS_ERROR_IO;
			logWarning(timetart, LocAddressBean.RESOLVE_STATUS_ERROR_IO, "AppNetworkException", lab, x, null);
		}
		catch (AppServiceRequestFailed x) {
			resolveStatusIfCatched = LocAddressBean.RESOLVE_STATUS_ERROR_IO_SERVICE_EX;
			logWarning(timetart, LocAddressBean.RESOLVE_STATUS_ERROR_IO_SERVICE_EX, "AppServiceRequestFailed", lab, x, null);
		}
		catch (JSONException x) {
			resolveStatusIfCatched = LocAddressBean.RESOLVE_STATUS_ERROR_IO_JSON;
			logWarning(timetart, LocAddressBean.RESOLVE_STATUS_ERROR_IO_JSON, "JSONException", lab, x, null);
		}
		catch (Throwable x) {
			resolveStatusIfCatched = LocAddressBean.RESOLVE_STATUS_ERROR_OTHER1;
			// Only this branch passes the exception as stackEx, which forces a log with a stack
			// trace even when ErrorChannels returns null.
			logWarning(timetart, LocAddressBean.RESOLVE_STATUS_ERROR_OTHER1, "Throwable !!!", lab, x, x);
		}
		finally {
			lab.setResolveStatus(resolveStatusIfCatched);
		}

	}

	protected abstract void resolveImpl(LocAddressBeanImpl lab) throws Exception;

	private void logWarning(long timetart, int resolveStatus, String lab, LocAddressBeanImpl lab2, Throwable x, Throwable stackEx) {
		// The lab parameter is a label such as "IOException1"; lab2 is the bean printed at the end
		// of the message.
		String netWarnAdd = ErrorChannels.onOperationErrorForChannel(errorChannel, lab);
		if (netWarnAdd != null || stackEx != null) {
			if (netWarnAdd == null) {
				netWarnAdd = "";
			}
			netWarnAdd += " " + getErrorSuffix(timetart);
			L.warn(errorChannel + " [" + resolveStatus + "] " + netWarnAdd + " - " + lab + " - x: " + UC.shortenExString(x) + ", lab: " + lab2,
					stackEx);
		}
	}

	/**
	 * Builds the "[consecutive errors / total errors] (elapsed time)" suffix
	 * appended to error channel messages.
	 * 
	 * @param timeStart elapsed realtime at which the operation started
	 */
	private String getErrorSuffix(long timeStart) {
		long timeNow = SystemClock.elapsedRealtime();
		String str = "[" + consequtiveErrorsCounter + " / " + totalErrorsCounter + "]";
		str += " (" + (timeNow - timeStart) + ")";
		return str;
	}
}
