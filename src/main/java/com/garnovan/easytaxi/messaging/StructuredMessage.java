/*
 * Maps each MSG constant to its ordinal and back. getMsg returns the ordinal as text. The table
 * filled at class load lets getMsgFromIndex return null for an unknown index.
 */
package com.garnovan.easytaxi.messaging;

import java.util.Hashtable;

public class StructuredMessage
{
	static protected Hashtable<Integer,MSG> msgTable=new Hashtable<Integer,MSG>();
	
	public enum MSG
	{
		VIVA_TWITTER,
		SAMO_CHALGA,
	};
	
	static
	{
		for (MSG m : MSG.values())
		{
			msgTable.put(m.ordinal(),m);
		}	
	}
	
	public static String getMsg(MSG msg)
	{
		return Integer.toString(getMsgIndex(msg));
	}
	
	public static MSG getMsgFromIndex(Integer msg_index)
	{
		return msgTable.get(msg_index);		
	}
	
	public static int getMsgIndex(MSG msg)
	{
		return msg.ordinal();
	}

}
