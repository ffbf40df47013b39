/*
 * Runnable base whose run calls the subclass's runx and catches any Throwable, warning with the
 * task name instead of rethrowing it.
 */
package com.garnovan.core.lib.utils;

public abstract class RunnableX implements Runnable
{
	private String name;
	
	public RunnableX()
	{
		this("N/A");
	}
	
	public RunnableX(String name)
	{
		this.name=name;
	}
	
	abstract public void runx();
	
	@Override
	public void run()
	{
		try
		{
			runx();
		}
		catch (Throwable x)
		{
			L.warn("Throwable in runx ["+name+"]",x);
		}
	}
}
