/*
 * Collects log and warn messages in one shared in-memory buffer. Every overload funnels into
 * commonlog, which formats the entry and appends it. getReadableBuffer and flushLog wrap the
 * contents in start and end markers and prefix each line. Each method that touches the buffer is
 * synchronized on the single instance.
 */
package com.garnovan.core.lib.utils;

public class MemoryLoggerHelper extends AbstractLoggerHelper
{
	private static MemoryLoggerHelper theLogger=new MemoryLoggerHelper();
	
	public static MemoryLoggerHelper getLogger()
	{
		return theLogger;
	}
	
	private StringBuffer logBuffer=new StringBuffer();

	@Override
	public void log(String msg)
	{
		log(msg,null);
	}
	
	@Override
	public void log(String msg, Throwable x)
	{
		commonlog("log ",msg,x);
	}
	
	@Override
	public void warn(String msg)
	{
		warn(msg,null);
	}
	
	@Override
	public void warn(String msg, Throwable x)
	{
		commonlog("warn",msg,x);
	}
	
	public synchronized void commonlog(String s2,String msg, Throwable x)
	{
		String new_text=buildLogString(s2,msg,"",x);		
		logBuffer.append(new_text);		
	}
	
	public synchronized String getBuffer()
	{
		return logBuffer.toString();
	}
	
	public synchronized String getReadableBuffer()
	{
		String log=getBuffer();
		
		String s="";
		
		s+="==== memory log start ====";
		// Adding newLine first lets the first entry get the prefix too; replaceAll reads newLine
		// as a regex.
		s+=(newLine+log).replaceAll(newLine,newLine+"  [memory] ");
		s+=newLine+"==== memory log end ====";
		
		return s;
	}
		
	public synchronized void resetBuffer()
	{
		logBuffer=new StringBuffer();
	}

	public synchronized void flushLog()
	{
		String log=getBuffer();
		// Under this lock no append can land between the read and the reset, so no entry is lost
		// or flushed twice.
		resetBuffer();
		String s="";
		s+="==== memory log start ====";
		s+=(newLine+log).replaceAll(newLine,newLine+"  [memory] ");
		s+=newLine+"==== memory log end ====";
		L.log(s);
	}
	
}
