/*
 * Holds one s2dm protocol line, "id|type|data", with the id lowercased and trimmed. Outgoing
 * messages keep a data object that getData renders through the shared codec. Parsed messages get
 * their text directly and are marked rendered, so the codec is never used for them. toString
 * writes the same layout that parseMessage reads.
 */
package com.garnovan.easytaxi.s2dm;

import com.garnovan.easytaxi.s2dm.model.S2DMCommaSupportException;

public class Message
{
	public static final char DELIMITER='|';
	
	public static interface S2DMLineCodec {
		public String write(Object data);
	}
	
	/**
	 * Shared by all messages. It must be set before getData first runs on a message with data;
	 * otherwise that message caches "" for good.
	 */
	private static S2DMLineCodec codec;
	
	public static void setS2DMLineCodec(S2DMLineCodec c)
	{
		codec=c;
	}
	
	/**
	 * parseMessage matches names exactly, so renaming a constant breaks lines that use the old
	 * name.
	 */
	public enum MessageType
	{
		NULL,

		S2D_CHALANGE,
		S2D_LOGIN_OK, 
		S2D_LOGIN_ERR,
		S2D_LOGOUT,

		S2C_ORD_STATE,
		D2S_LOGIN,
		D2S_LOGOUT,
		D2S_REDUCED_MESSAGING,
		D2S_SENSOR,
		S2D_ORDER_STATE_CHANGE,
		S2D_DRIVER_STATE_CHANGE,
		S2D_CUSTOMER_STATE_CHANGE,
		S2D_NEW_MESSAGE,

		S2D_DRV_NEW_ORDER,
		S2D_DRV_ORDER_TIMEOUT,
		S2D_DRV_IN_SEVICE,
		S2D_DRV_OUT_OF_SEVICE,
		S2D_DRV_BREAK_TIMEOUT,
		S2D_DRV_NEW_MESSAGE,
		S2D_DRV_CLIENT_POS,
		D2S_DRV_LOCATION,
		S2D_DRV_ORDER_CANCEL_BY_CUSTOMER,
		S2D_DRV_POLYGON_POSITION,
		S2D_ORD_MARKET,

		S2D_ORD_STATE,
		S2D_DRV_RESTART,

		S2D_CLI_DRV_LOCATION,
		D2S_CLI_LOCATION, 
		S2C_ORD_DISPATCHING,
		S2C_ORD_DRIVING_TO_CLIENT,
		S2C_ORD_CANCEL_BY_DRIVER,
		S2C_ORD_DELAY,
		S2C_ORD_ON_START,
		S2C_ORD_TRAVELLING,
		S2C_ORD_TRIP_ENDED,
		S2C_ORD_MANUAL_DISPATCHABLE,
		S2C_ORD_TERMINATED,
		S2C_ORD_FIINISH_ORDER,
		S2C_ORD_PING,
		S2C_ORD_ACCIDENT,

		S2C_ORD_CANCEL_BY_CUSTOMER,
		S2C_ORD_MARKET,
		S2C_ORD_CASH_PAYMENT,
		S2C_ORD_TERMINAL_PAYMENT,
		S2C_ORD_REQUEST_EL_PAYMENT,
		S2C_ORD_REQUEST_EL_PAYMENT_ERROR,
		S2C_ORD_PROCESSING_EL_PAYMENT,
		S2C_ORD_CONFIRM_EL_PAYMENT,
		S2C_ORD_CONFIRM_EL_PAYMENT_ERROR,
		S2C_ORD_CANCEL_EL_PAYMENT,
		S2C_ORD_CANCEL_EL_PAYMENT_MAX_RETRIES,
		S2D_ORD_EL_PAYMENT_CODE,
		S2C_ORD_NO_CLIENT,
		S2C_ORD_FAIL,

		CMN_PING,
		CMN_PONG,
		CMN_RECONNECT,

		S2D_DRV_CONNECTED,
		S2D_DRV_DISCONNECTED,
		S2D_CUST_CONNECTED,
		S2D_CUST_DISCONNECTED,

		S2CC_ORD_DISPATCHING,
		S2CC_MANUAL_TO_AUTO_DISPATCH,
		S2CC_MANUAL_DISPATCH,
		S2CC_MANUAL_EDIT_ORDER,
		S2CC_ORDER_REJECTED,
		S2CC_ORDER_TIMEOUT,
		S2CC_ORDER_DRIVING_TO_CLIENT,
		S2CC_ORDER_CANCEL_BY_DRIVER,
		S2CC_ORDER_CANCEL_BY_CUSTOMER,
		S2CC_ORDER_DELAY,
		S2CC_ORDER_ON_START,
		S2CC_ORDER_PING,
		S2CC_ORDER_NO_CLIENT,
		S2CC_ORDER_TRAVELLING,
		S2CC_ORDER_ACCIDENT,
		S2CC_ORDER_TRIP_ENDED,
		S2CC_ORDER_CASH_PAYMENT,
		S2CC_ORDER_REQUEST_EL_PAYMENT,
		S2CC_ORDER_CANCEL_EL_PAYMENT,
		S2CC_ORDER_REQUEST_EL_PAYMENT_ERROR,
		S2CC_ORDER_CONFIRM_EL_PAYMENT,
		S2CC_ORDER_CONFIRM_EL_PAYMENT_ERROR,
		S2CC_ORDER_FIINISH_ORDER,
		S2CC_ORDER_FAIL,
		S2CC_ORDER_MANUAL_FAIL,
		S2CC_ORDER_TERMINATED,
		S2CC_NEW_ORDER,
		S2CC_DRV_STATE_LOCATION,

		S2D_REFRESH,
	}

	private String id;
	private MessageType msgType;

	private Object data;
	private String stringData="";
	/**
	 * Once set, later codec changes no longer affect this message's text.
	 */
	private boolean stringDataInitialized=false;
	
	private Message()
	{
		// empty, just for parseMessage
	}
	
	public Message(String id, MessageType msgType)
	{
		this(id,msgType,null);
	}
	
	public Message(String id,MessageType msgType, Object data)
	{
		this.id=id==null?null:id.toLowerCase().trim();
		this.msgType=msgType;
		this.data=data;
	}
	
	// parses "id|type|data"; returns null if the line is malformed
	public static Message parseMessage(String text)
	{
		Message p=new Message();
		
		try {
			// split keeps at most three parts, so data containing '|' stays whole in the third
			// part, and "a|B|" gives empty data.
			String[] arr = text.split("\\|", 3);
			p.id=arr[0]==null?null:arr[0].toLowerCase().trim();
			// An unknown name, or a line without '|' (arr[1] out of range), ends in the catch and
			// returns null. For example, "Ab|CMN_PING" gives id "ab", type CMN_PING and data "".
			p.msgType=MessageType.valueOf(arr[1]);
			p.stringData= arr.length==3? arr[2] : "";
			p.stringDataInitialized=true;
			if(p.stringData.trim().length() > 0) p.stringData=p.stringData;
		}catch(Throwable x){
			System.out.println(x.getMessage());
			return null;
		}	
		return p;		
	}

	/**
	 * Renders once and caches. Null data gives "", and a failing codec leaves "" after printing
	 * the exception.
	 */
	public String getData()
	{
		if (stringDataInitialized)
			return stringData;
		
		stringDataInitialized=true;

		if (data!=null) {
			try {
				if (codec!=null) {
					stringData=codec.write(data);
				}
			} catch (S2DMCommaSupportException exception) {exception.printStackTrace();}
		} else
			stringData="";
		
		return stringData;
	}
	
	public Object getDataAsObject()
	{
		return data;
	}	
	
	public String getID()
	{
		return id==null?null:id.toLowerCase().trim();
	}
	
	public String getMqttID()
	{
		return id==null?null:id.toLowerCase().trim();
	}

	public MessageType getMsgType()
	{
		return msgType;
	}
	
	/**
	 * S2CC_ names don't match "S2C_" because their fourth character is 'C'. No other constant
	 * starts with S2D_NEW_MESSAGE.
	 */
	public boolean isClientMessage()
	{
		if (msgType.name().startsWith("S2C_"))
			return true;

		if (msgType.name().startsWith("S2D_NEW_MESSAGE"))
			return true;

		return false;
	}
	
	@Override
	public String toString()
	{
		// A null id prints as "null". Calling getData here also fixes the cached text.
		return id+"|"+msgType+"|"+getData();
	}
	
}
