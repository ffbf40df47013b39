package com.garnovan.core.lib.utils;

import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class UC
{
	private static Random random=new Random();
	
	public static String clean_http_urls(String p)
	{
		p=p.replace("http://api.service.example/","https://api.service.example/");
		p=p.replace("http://api.service.example:80/","https://api.service.example/");
		p=p.replace("https://api.service.example:80/","https://api.service.example/");
		return p;
	}
	
	public static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException x)
		{
			Thread.currentThread().interrupt();
		}
	}
	
	public static int randomInt(int max)
	{
		return random.nextInt(max);
	}
	
	public static String randomElement(String[] arr)
	{
		if (arr==null || arr.length==0)
			return null;
		return arr[randomInt(arr.length)];
	}
	
	public static String formatTime(long msec)
	{
		return formatTime(msec,true);
	}
	
	public static String formatTime(long msec, boolean cut)
	{
		StringBuffer sb=new StringBuffer();
		if (msec<0)
		{
			sb.append("-");
			msec=-msec;
		}
		long sec=msec/1000;
		long rem=msec%1000;
		sb.append(sec);
		sb.append(".");
		if (rem<10)
			sb.append("00");
		else if (rem<100)
			sb.append("0");
		sb.append(rem);
		String p=sb.toString();
		if (cut)
			return p.substring(0,p.length()-1);
		return p;
	}
	
	public static String formatTimeToHourMinSec(long msec)
	{
		boolean neg=false;
		if (msec<0)
		{
			neg = true;
			msec=-msec;
		}
		
		int sec_total=(int)(msec/1000);		
		int hours = sec_total / 3600;
		int minutes = (sec_total % 3600) / 60;
		int seconds = sec_total % 60;
		String p = String.format("%d:%02d:%02d", hours, minutes, seconds);
		if (neg)
			p="-"+p;
		return p;
	}
	
	public static StringBuffer formatDistance(float distanceMeters)
	{
		StringBuffer sb=new StringBuffer();
		int dist=(int)distanceMeters;
		long km=dist/1000;
		long meters=dist%1000;
		sb.append(km);
		sb.append(".");
		if (meters<10)
			sb.append("00");
		else if (meters<100)
			sb.append("0");
		sb.append(meters);
		return sb;
	}
	
	public static StringBuffer formatPointTwoDigits(double x)
	{
		StringBuffer sb=new StringBuffer();
		if (x<0)
		{
			sb.append("-");
			x=-x;
		}
		int i=(int)Math.round(x*100);
		long major=i/100;
		long minor=i%100;
		sb.append(major);
		sb.append(".");
		if (minor<10)
			sb.append("0");
		sb.append(minor);
		return sb;
	}
	
	public static StringBuffer formatPointOneDigit(double x)
	{
		StringBuffer sb=new StringBuffer();
		if (x<0)
		{
			sb.append("-");
			x=-x;
		}
		int i=(int)(x*10);
		long major=i/10;
		long minor=i%10;
		sb.append(major).append(".").append(minor);
		return sb;
	}
	
	public static String formatLong(long x,int size)
	{
		String p=""+x;
		while (p.length()<size)
			p=" "+p;
		return p;
	}
	
	public static String getRandomToken(int len)
	{
		String token="";
		String chars="abcdefghijklmnopqrstuvwxyz0123456789";
		for (int i=0;i<len;i++)
			token+=chars.charAt(randomInt(36));
		return token;
	}

	public static String classNameOnly(Object x)
	{
		String base_class_name=x.getClass().getName();
		int index=base_class_name.lastIndexOf(".");
		if (index!=-1)
			base_class_name=base_class_name.substring(index+1);
		return base_class_name;
	}
	
	public static String shortenExClassName(Throwable x)
	{
		String s=x.getClass().getName();
		return shortenExCommon(s);		
	}

	public static String shortenExString(Throwable x)
	{
		String s=""+x;
		return shortenExCommon(s);
	}	

	private static String shortenExCommon(String s)
	{
		if (s.startsWith("com.garnovan.core.lib.api.exceptions."))
			s=s.substring("com.garnovan.core.lib.api.exceptions.".length());
		return s;
	}
	
	public static Date parseJSONDateFromServer(String s)
	{
		return parseJSONDateFromServerImpl(s);
	}
	
	private static Date parseJSONDateFromServerImpl(String s)
	{
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		sdf2.setTimeZone(TimeZone.getTimeZone("Europe/Sofia"));
		try
		{
			return sdf.parse(s);
		}
		catch (ParseException x)
		{
			// fall back to the format without a zone offset
			try
			{
				return sdf2.parse(s);
			}
			catch (ParseException xx)
			{
				throw new JsonParseException("unable to parse date: "+s);
			}
		}
	}

	public static Date parseTripHistoryDateFromServer(String s)
	{
		return parseTripHistoryDateFromServerImpl(s);
	}
	
	private static Date parseTripHistoryDateFromServerImpl(String s)
	{
		SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yyyy HH:mm");
		sdf.setTimeZone(TimeZone.getTimeZone("Europe/Sofia"));
		try
		{
			return sdf.parse(s);
		}
		catch (ParseException x)
		{
			throw new JsonParseException("unable to parse date: "+s);
		}
	}
	
	public static TimeZone getAppTimeZone()
	{
		return TimeZone.getDefault();
	}
	
	public static String formatDateTimeInAppTz(long time)
	{
		return formatDateTimeInAppTz(time,null);
	}
	
	public static String formatDateTimeInAppTz(long time,String cfg_format)
	{
		return formatDateTime(time,getAppTimeZone(),cfg_format,"getAppTimeZone");
	}

	private static String formatDateTime(long time, TimeZone timezone, String cfg_format, String tz_src)
	{
		String dateFormatString=cfg_format;
		
		if (dateFormatString==null)
		{
			dateFormatString="yyyy-MM-dd HH:mm:ss.SSS";
		}
		
		SimpleDateFormat sdf=new SimpleDateFormat(dateFormatString,Locale.US);
		sdf.setTimeZone(timezone);
		return sdf.format(new Date(time));
	}

	public static String urlEncode(String p)
	{
		try
		{
			return URLEncoder.encode(p, "UTF-8");
		}
		catch (UnsupportedEncodingException x)
		{
			L.warn("UnsupportedEncodingException in urlEncode",x);
			throw new RuntimeException("UnsupportedEncodingException");
		}
	}
	
	public static String formatPhone(String a, String b)
	{
		if (a.length()==0)
			return b;
		return "("+a+")"+b;
	}
	
	public static String clearCharactersNotSupportedByMySQLutf8(String p)
	{
		if (p==null)
			return null;
		try
		{
			int len1=p.length();
			int len2=p.codePointCount(0,len1);
			if (len1!=len2)
			{
				L.warn("    ** [clearCharactersNotSupportedByMySQLutf8] [1] (len1 != len2)  ["+len1+" / "+len2+"]");
				L.warn("    ** [clearCharactersNotSupportedByMySQLutf8] [2] old ["+p+"]");
				p=p.replaceAll("[^\\u0000-\\uFFFF]", "\uFFFD");
				L.warn("    ** [clearCharactersNotSupportedByMySQLutf8] [3] new ["+p+"]");
				L.warn("    ** [clearCharactersNotSupportedByMySQLutf8] [4] len ["+p.length()+"]");
			}
		}
		catch (Throwable x)
		{
			L.warn("   ** x in clearCharactersNotSupportedByMySQLutf8",x);
		}
		return p;
	}
	
	public static void throwUnexpectedCase(String p)
	{
		Throwable x=new Throwable();
		warnUnexpectedCase(p,x);
		throw new RuntimeException(p);
	}
	
	public static void throwUnexpectedCase(String p, Throwable x)
	{
		warnUnexpectedCase(p,x);
		throw new RuntimeException(p);		
	}
	
	public static void warnUnexpectedCase(String p)
	{
		warnUnexpectedCase(p,new Throwable());
	}
	
	public static void warnUnexpectedCase(String p,Throwable x)
	{
		L.warn("   ** unexpected case: "+p,x);
	}
	
	public static void warnRareCase(String p)
	{
		L.warn("   ** rare case: "+p);
	}

}
