package com.garnovan.core.lib.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the logger helpers: the one-argument calls go to the two-argument ones and every line
 * is built by buildLogString as "[time][type][extra] message", the stack trace and a newLine.
 */
public abstract class AbstractLoggerHelper implements LoggerHelper
{
	protected static final String newLine="\n";

	private static final SimpleDateFormat timeFormat=new SimpleDateFormat("MM-dd HH:mm:ss.SSS",Locale.US);

	@Override
	public void log(String msg)
	{
		log(msg,null);
	}

	@Override
	public void warn(String msg)
	{
		warn(msg,null);
	}

	@Override
	public void registerThread(String name)
	{
	}

	protected String buildLogString(String type, String msg, String extra, Throwable x)
	{
		String time;
		synchronized (timeFormat)
		{
			time=timeFormat.format(new Date());
		}
		StringBuilder sb=new StringBuilder();
		sb.append('[').append(time).append("][").append(type).append(']');
		if (extra!=null && extra.length()>0)
			sb.append('[').append(extra).append(']');
		sb.append(' ').append(msg).append(newLine);
		if (x!=null)
		{
			StringWriter sw=new StringWriter();
			x.printStackTrace(new PrintWriter(sw));
			sb.append(sw.toString().replace("\r\n",newLine));
		}
		return sb.toString();
	}
}
