package com.garnovan.core.lib.utils;

/**
 * Static logger. Every call goes to the installed LoggerHelper; until one is installed the lines
 * go to android.util.Log.
 */
public class L
{
	private static final String TAG="L";

	/** Time (ms) around which warnings are not written to the file logs (see AbstractFileLoggerHelper). */
	public static volatile long disableWarningsStamp=0;

	private static volatile LoggerHelper helper=new AbstractLoggerHelper()
	{
		@Override
		public void log(String msg, Throwable x)
		{
			android.util.Log.i(TAG,""+msg,x);
		}

		@Override
		public void warn(String msg, Throwable x)
		{
			android.util.Log.w(TAG,""+msg,x);
		}
	};

	public static LoggerHelper getHelper()
	{
		return helper;
	}

	public static void installHelper(LoggerHelper newHelper)
	{
		helper=newHelper;
	}

	public static void log(String msg)
	{
		helper.log(msg);
	}

	public static void warn(String msg)
	{
		helper.warn(msg);
	}

	public static void warn(String msg, Throwable x)
	{
		helper.warn(msg,x);
	}

	public static void registerThread(String name)
	{
		helper.registerThread(name);
	}
}
