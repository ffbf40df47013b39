package com.garnovan.core.lib.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps repeated failures of one operation (a "channel") from flooding the log. The calls return
 * a text to append to the warning when it should be logged, or null when it should be skipped.
 * Errors are reported for the first 3 of a series, when the error text changes and then every
 * 10th; the first success after errors reports the recovery. Without a channel every error is
 * reported and no recovery is.
 */
public class ErrorChannels
{
	private static final int ALWAYS_REPORTED_ERRORS=3;
	private static final int REPORT_EVERY_NTH_ERROR=10;
	private static final long TIMED_REPORT_INTERVAL=60*1000;

	private static class Channel
	{
		int errors;
		long firstErrorTime;
		String lastError;
		int timedErrors;
		long lastTimedReport;
	}

	private static final Map<String,Channel> channels=new HashMap<String,Channel>();

	public static synchronized String onOperationErrorForChannel(String channelName, String error)
	{
		if (channelName==null)
			return "[err]";
		long now=SystemClock.elapsedRealtime();
		Channel ch=channels.get(channelName);
		if (ch==null)
		{
			ch=new Channel();
			channels.put(channelName,ch);
		}
		if (ch.errors==0)
			ch.firstErrorTime=now;
		ch.errors++;
		boolean changed=ch.lastError!=null && !ch.lastError.equals(error);
		ch.lastError=error;
		if (ch.errors<=ALWAYS_REPORTED_ERRORS || changed || ch.errors%REPORT_EVERY_NTH_ERROR==0)
			return "[err #"+ch.errors+" for "+(now-ch.firstErrorTime)/1000+"s]";
		return null;
	}

	public static synchronized String onOperationDoneForChannel(String channelName)
	{
		if (channelName==null)
			return null;
		Channel ch=channels.get(channelName);
		if (ch==null || ch.errors==0)
			return null;
		long now=SystemClock.elapsedRealtime();
		String s="[after "+ch.errors+" err for "+(now-ch.firstErrorTime)/1000+"s]";
		ch.errors=0;
		ch.lastError=null;
		return s;
	}

	/** At most one report per minute for the channel; the text counts the errors since the last one. */
	public static synchronized String onTimedOperationErrorForChannel(String channelName)
	{
		if (channelName==null)
			return "[timed err]";
		long now=SystemClock.elapsedRealtime();
		Channel ch=channels.get(channelName);
		if (ch==null)
		{
			ch=new Channel();
			channels.put(channelName,ch);
		}
		ch.timedErrors++;
		if (ch.lastTimedReport!=0 && now-ch.lastTimedReport<TIMED_REPORT_INTERVAL)
			return null;
		String s="[timed err x"+ch.timedErrors+"]";
		ch.lastTimedReport=now;
		ch.timedErrors=0;
		return s;
	}
}
