/*
 * Reports Android connectivity state, both as debug text for logs and as a compact
 * NetworkStatusSummary of int codes. getNetworkStatus reads the active network type, then builds
 * one TempInfoHolder for Wi-Fi and one for mobile from per-type NetworkInfo. It maps each holder's
 * detailed state to a status code, optionally logs the whole picture, and returns the three codes.
 * Whether mobile data is enabled is decided by two independent checks, and a disagreement between
 * them forces logging. Several entry points wrap their work in catch-all Throwable handlers that
 * return placeholder text or the UNKNOWN code.
 */
package com.garnovan.taxi.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.OmgApplication;
import com.garnovan.taxi.android.lib.os_tools.IOSTools;

import java.lang.reflect.Method;


public class NetworkMonitorHelper {
	
	/**
	 * The single registered receiver. Once it is non-null, initNetworkMonitor returns without
	 * registering another one.
	 */
	private static BroadcastReceiver broadcastReceiver = null; 
	
	/**
	 * Optional hook set from outside the class. When it is non-null, getNetworkStatus writes its
	 * mobile debug text as a second log line. It is volatile so a value set on one thread is seen
	 * by the thread that logs.
	 */
	public static volatile IOSTools hack_static_osTools;
	
	/**
	 * Any Throwable from the lookup is logged and becomes the literal text "null", so callers can
	 * put the result straight into a log line.
	 */
	public static String getNetworkDebugInfoX() {
		try {
			return getNetworkDebugInfoXImpl();
		} catch (Throwable e) {
			L.warn("x in getNetworkDebugInfoX", e); return "null";
		}
	}
	
	private static String getNetworkDebugInfoXImpl() {
		
		ConnectivityManager manager = (ConnectivityManager) OmgApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

		if (manager == null) { return "connectivityManager == null"; }
		
		// With no active network it returns "none". For Wi-Fi or mobile it prints the state,
		// detailed state, raw subtype and subtype name, for example "mobile [CONNECTED, CONNECTED,
		// 13, NETWORK_TYPE_LTE{13}]".
		NetworkInfo info = manager.getActiveNetworkInfo();

		if (info == null) { return "none"; }
		
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi [" + info.getState() + ", " + info.getDetailedState() + ", " + info.getSubtype() + ", " + subTypeToString(info.getSubtype()) + "]";
		}
		else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "mobile [" + info.getState() + ", " + info.getDetailedState() + ", " + info.getSubtype() + ", " + subTypeToString(info.getSubtype()) + "]";
		}
		else {
			// fallback :
			return "" + info + " (debug: " + getNetworkDebugInfoDirectInfo() + ")";
		}
	}
	
	/**
	 * Describes the Wi-Fi and mobile NetworkInfo side by side, whichever one is active. The shown
	 * code calls it only from the fallback branch above.
	 */
	private static String getNetworkDebugInfoDirectInfo() {
		try {
			return "wifi: " + getNetworkDebugInfoDirectInfoForType(ConnectivityManager.TYPE_WIFI) + ", mobile: " + getNetworkDebugInfoDirectInfoForType(ConnectivityManager.TYPE_MOBILE);
		} catch (Throwable e) {
			L.warn("x in getNetworkDebugInfoDirectInfo", e); return "null";
		}
	}
	
	private static String getNetworkDebugInfoDirectInfoForType(int type) {
		ConnectivityManager manager = (ConnectivityManager) OmgApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// A null NetworkInfo from the per-type lookup is rendered as "null" by infoToString, not
		// dereferenced.
		NetworkInfo info = deprecated_getNetworkInfo(manager, type);
		
		return infoToString(info);		
	}
	
	public static String infoToString(NetworkInfo info) {
		if (info == null) { return "null"; }
		
		return info.toString();
	}
	
	
	/**
	 * Keeps any exception raised while handling a connectivity broadcast inside this method, where
	 * it is logged instead of propagating out of onReceive.
	 */
	private static void implonReceive(Context context, Intent intent) {
		try {
			implonReceiveImpl(context, intent);
		} catch (Throwable e) {
			L.warn("x in implonReceive", e);
		}
	}

	private static void implonReceiveImpl(Context context, Intent intent) {
	}


	/**
	 * Registers on the application object rather than on a screen's context, listening for
	 * CONNECTIVITY_ACTION. Repeat calls do nothing once the field is set.
	 */
	public static void initNetworkMonitor() {
		if (broadcastReceiver != null) { return; }
		
		broadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkMonitorHelper.implonReceive(context, intent);
				
			}
		};
		
		OmgApplication.getApplication().registerReceiver(broadcastReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}
	

    /**
     * loggingTag only labels the log lines. fillDebugInfo must run after each pack is built,
     * because it derives networkStatusEx from the NetworkInfo stored in that pack. The returned
     * summary carries the detailed-state codes (networkStatusEx). The basic networkStatus values
     * appear only in the log.
     */
    public static NetworkStatusSummary getNetworkStatus(String loggingTag) {

        
        TempInfoHolder wifiInfo;
        TempInfoHolder mobileInfo;

        int activeNetworkType = getActiveNetworkType();

        wifiInfo = getWifiNetworkPack();
        fillDebugInfo(wifiInfo);

        mobileInfo = getMobileNetworkPack();
        fillDebugInfo(mobileInfo);

        // Logging is guarded separately, so a failure while building the log text cannot stop the
        // summary from being returned.
        try {

            // Logs when the dev flag is on, and also when the two mobile-data checks disagreed,
            // even with the flag off.
            if (DevConstants.log_config_getNetworkStatus || mobileInfo.forceLogBecauseOfDiff) {

                String s = ", debug wifi [" + wifiInfo.networkInfo + "], debug mobile [" + mobileInfo.networkInfo + "]";
                // Example: active mobile, Wi-Fi disconnected, mobile connected and enabled. The
                // line then contains "[22] [36 / 32] [99 / 31]": the active type, then the
                // extended codes, then the basic codes.
                L.warn("[zz_getNetworkStatus_" + loggingTag + "] " + "[1]" + " [" + activeNetworkType + "] " + "[" + wifiInfo.networkStatusEx + " / " + mobileInfo.networkStatusEx + "] " + "[" + wifiInfo.networkStatus + " / " + mobileInfo.networkStatus + "], " + "debug1 mobile [" + mobileInfo.debugInfo1 + "]" + s);
                if (hack_static_osTools != null) {
                    L.warn("[zz_getNetworkStatus_" + loggingTag + "] " + "[2]" + " " + hack_static_osTools.isMobileNetworkDebugInfo1());
                }
            }
        } catch (Throwable e) {
            L.warn("  x in getNetworkStatus - x: " + e);
        }

        return new NetworkStatusSummary(activeNetworkType, wifiInfo.networkStatusEx, mobileInfo.networkStatusEx);
    }

	/**
	 * networkStatus starts at UNKNOWN and is raised to ENABLED if either check returns true.
	 * Otherwise it stays UNKNOWN; it is never set to DISABLED. Both checks always run, because
	 * each one appends its trace to debugInfo1 and the comparison below needs both results.
	 */
	private static TempInfoHolder getMobileNetworkPack() {

        ConnectivityManager connectivityManager = (ConnectivityManager) OmgApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = deprecated_getNetworkInfo(connectivityManager, ConnectivityManager.TYPE_MOBILE);

        TempInfoHolder holder = new TempInfoHolder(NetworkStatusSummary.NETWORK_STATUS_UNKNOWN, info);

        boolean enabled1 = isMobileDataEnabled1(holder);

        boolean enabled2 = isMobileDataEnabled2(holder);

        // Example: reflection returns true and the setting reads 0. The holder is flagged for
        // logging and a warning is written, and the status is still ENABLED because of the OR
        // below.
        if (enabled1 != enabled2) {
            holder.forceLogBecauseOfDiff = true;
            L.warn("[zz_getNetworkStatus] (isEnabled1 != isEnabled2) [" + enabled1 + " / " + enabled2 + "]");
        }

        if (enabled1 || enabled2) {
            holder.networkStatus = NetworkStatusSummary.NETWORK_STATUS_ENABLED;
        }

        return holder;

	}

	private static boolean isMobileDataEnabled1(TempInfoHolder holder) {
		// reads the hidden ConnectivityManager.getMobileDataEnabled() via reflection

        ConnectivityManager cm = (ConnectivityManager) OmgApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

        // s0 records each step as it completes, so the debug text shows how far the lookup got
        // before a failure. Any Throwable leaves res false.
        String s0 = "";
        boolean res = false;
        
        try {

            // The class is resolved from the manager's runtime class. getDeclaredMethod searches
            // only that class, not its superclasses.
            final Class<? extends Object> clazz = Class.forName(cm.getClass().getName());
            s0 += "clazz: " + clazz; 
            
            final Method method = clazz.getDeclaredMethod("getMobileDataEnabled");
            s0 += ", method: " + method ;
            
            method.setAccessible(true);
            s0 += ", setAccessible" ;
            
            Object invokeVal = method.invoke(cm);
            s0 += ", invoke: " + invokeVal;
            
            // A null result from invoke makes this unboxing throw. The catch below records it and
            // res stays false.
            res = (Boolean) invokeVal;
            s0 += ", res: " + res;

        } catch (Throwable e) {
        	s0 += " x: " + e;
        }
        
        // Appends rather than assigns, so debugInfo1 holds both checks one after the other, for
        // example " check1 [true / clazz: ..., res: true] check2 [...]".
        holder.debugInfo1 += " check1 [" + res + " / " + s0 + "]";
        
        return res;
	}
	
	/**
	 * Reads the secure setting "mobile_data", with 99 when it is absent. Only the value 1 counts
	 * as enabled: 0, an absent setting (99) or an exception all give false.
	 */
	@SuppressWarnings("deprecation")
	private static boolean isMobileDataEnabled2(TempInfoHolder holder) {
		
		String s0 = "";
        Boolean res = false;
		
        try {

        	int nn = Settings.Secure.getInt(OmgApplication.getApplication().getContentResolver(), 
                "mobile_data", 99);
        	
            
            s0 += "nn: " + nn; 
            
            res = nn == 1;
            
            s0 += ", res: " + res;

        } catch (Throwable e) {
        	s0 += " x: " + e;
        }
        
        holder.debugInfo1 += " check2 [" + res + " / " + s0 + "]";
        
        return res;
	}
	

	private static int getActiveNetworkType() {
		try {
			return getActiveNetworkTypeImpl();
		} catch (Throwable e) {
			L.warn(" x in getActiveNetworkType", e); return NetworkStatusSummary.ACTIVE_NETWORK_TYPE_UNKNOWN;
		}
	}
	
	/**
	 * No active network gives 20, Wi-Fi 21 and mobile 22. Any other connection type gives 23, the
	 * same code used when an exception is caught.
	 */
	private static int getActiveNetworkTypeImpl() {
		
		ConnectivityManager manager = (ConnectivityManager) OmgApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = manager.getActiveNetworkInfo();

		if (info == null) { return NetworkStatusSummary.ACTIVE_NETWORK_TYPE_NONE; } 
		
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetworkStatusSummary.ACTIVE_NETWORK_TYPE_WIFI;
		}
		else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return NetworkStatusSummary.ACTIVE_NETWORK_TYPE_MOBILE;
		}
		else {
			return NetworkStatusSummary.ACTIVE_NETWORK_TYPE_UNKNOWN;
		}
		
	}	
	
    /**
     * The Wi-Fi basic status comes from getWifiNetworkStatus, which returns UNKNOWN in every path
     * shown. Only networkStatusEx varies for Wi-Fi.
     */
    private static TempInfoHolder getWifiNetworkPack() {

        ConnectivityManager connectivityManager = (ConnectivityManager) OmgApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = deprecated_getNetworkInfo(connectivityManager, ConnectivityManager.TYPE_WIFI);

        int status = getWifiNetworkStatus();
        return new TempInfoHolder(status, info);
    }

    private static int getWifiNetworkStatus() {
        try {
            return getWifiNetworkStatusImpl();
        } catch (Throwable t) {
            L.warn(" x in getWifiNetworkStatus", t);
            return NetworkStatusSummary.NETWORK_STATUS_UNKNOWN;
        }
    }

    private static int getWifiNetworkStatusImpl() {
        return NetworkStatusSummary.NETWORK_STATUS_UNKNOWN;
    }

	private static int getExtendedWifiNetworkStatus() {
		try {
			return getExtendedStatusImpl(ConnectivityManager.TYPE_WIFI);
		} catch (Throwable e) {
			L.warn(" x in getExtendedWifiNetworkStatus", e); return NetworkStatusSummary.NETWORK_STATUS_UNKNOWN;
		}
	}
	
	private static int getExtendedMobileNetworkStatus() {
		try {
			return getExtendedStatusImpl(ConnectivityManager.TYPE_MOBILE);
		} catch (Throwable e) {
			L.warn(" x in getExtendedMobileNetworkStatus", e); return NetworkStatusSummary.NETWORK_STATUS_UNKNOWN;
		}
	}
	
	/**
	 * Looks up NetworkInfo for one type and delegates to the NetworkInfo overload below, so both
	 * the per-type and the holder-based paths share one mapping.
	 */
	private static int getExtendedStatusImpl(int type) {
		ConnectivityManager manager = (ConnectivityManager) OmgApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = deprecated_getNetworkInfo(manager, type);
		return getExtendedStatusImpl(info);
	}

    /**
     * Sets only networkStatusEx. The other holder fields are left as the pack builder set them.
     */
    private static void fillDebugInfo(TempInfoHolder holder) {
        holder.networkStatusEx = getExtendedStatusImpl(holder.networkInfo);
        
        
    }

        
	/**
	 * A null NetworkInfo gives 99. The four connecting states share 33, and IDLE and DISCONNECTED
	 * both give 36. Any state not listed, such as VERIFYING_POOR_LINK or CAPTIVE_PORTAL_CHECK,
	 * falls to 99.
	 */
	private static int getExtendedStatusImpl(NetworkInfo info) {
		
		if (info == null) { return NetworkStatusSummary.NETWORK_STATUS_UNKNOWN; }
		
		switch (info.getDetailedState()) {
			case CONNECTED:
				return NetworkStatusSummary.NETWORK_STATUS_CONNECTED;
			
			case AUTHENTICATING: // NETWORK_STATUS_CONNECTING
			case CONNECTING: // NETWORK_STATUS_CONNECTING
			case OBTAINING_IPADDR: // NETWORK_STATUS_CONNECTING
			case SCANNING: // NETWORK_STATUS_CONNECTING
				return NetworkStatusSummary.NETWORK_STATUS_CONNECTING;
			
			case SUSPENDED:
				return NetworkStatusSummary.NETWORK_STATUS_SUSPENDED;
				
			case BLOCKED:
				return NetworkStatusSummary.NETWORK_STATUS_BLOCKED;
				
			case IDLE:
				return NetworkStatusSummary.NETWORK_STATUS_DISCONNECTED;
				
			case DISCONNECTED:
				return NetworkStatusSummary.NETWORK_STATUS_DISCONNECTED;
				
			case DISCONNECTING:
				return NetworkStatusSummary.NETWORK_STATUS_DISCONNECTING;
				
			case FAILED:
				return NetworkStatusSummary.NETWORK_STATUS_FAILED;
				
			default:
				return NetworkStatusSummary.NETWORK_STATUS_UNKNOWN;
		}
	}
	
	
	/**
	 * Names TelephonyManager subtype constants for log text. A value not listed is shown with its
	 * number, for example 20 becomes "unknown ?? (20)".
	 */
	public static String subTypeToString(int subtype) {
		switch (subtype) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return "NETWORK_TYPE_1xRTT";
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return "NETWORK_TYPE_CDMA";
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return "NETWORK_TYPE_EDGE";
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return "NETWORK_TYPE_EVDO_0";
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return "NETWORK_TYPE_EVDO_A";
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return "NETWORK_TYPE_GPRS";
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return "NETWORK_TYPE_HSDPA";
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return "NETWORK_TYPE_HSPA";
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return "NETWORK_TYPE_HSUPA";
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return "NETWORK_TYPE_UMTS";
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return "NETWORK_TYPE_EHRPD{14}";
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return "NETWORK_TYPE_EVDO_B";
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "NETWORK_TYPE_HSPAP{15}";
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "NETWORK_TYPE_IDENs";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "NETWORK_TYPE_LTE{13}";
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return "NETWORK_TYPE_UNKNOWN";
		default:
			return "unknown ?? (" + subtype + ")";
		}
	}
	
	// deprecated network info :
	@SuppressWarnings("deprecation")
	private static NetworkInfo[] deprecated_getAllNetworkInfo(ConnectivityManager manager) {
		return manager.getAllNetworkInfo();
	}
	
	/**
	 * Keeps the deprecated per-type call in one place under a single warning suppression. The
	 * result can be null, which the callers turn into UNKNOWN or the text "null".
	 */
	@SuppressWarnings("deprecation")
	private static NetworkInfo deprecated_getNetworkInfo(ConnectivityManager manager, int networkType) {
		return manager.getNetworkInfo(networkType);
	}
}
