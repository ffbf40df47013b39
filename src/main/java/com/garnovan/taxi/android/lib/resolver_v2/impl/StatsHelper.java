/*
 * Keeps per-period counters of geocoding requests in StaticPreferences. When a counter is
 * incremented, or flushStats is called, and the current period code differs from the saved one,
 * the previous period's counters are logged as one warning line and set to zero. A period is an
 * hour stamp "yyyy-MM-dd HH", or a minute stamp when the dev stamp flag is set, so each new hour
 * (or minute) starts a new period. incCounter is synchronized on the class, so two increments
 * cannot interleave their read and write of a counter.
 */
package com.garnovan.taxi.android.lib.resolver_v2.impl;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StatsHelper {
    
    private final static String LOC_STATS_CURRENT_PERIOD_CODE = "LOC_STATS_CURRENT_PERIOD_CODE";
    private final static String LOC_STATS_CURRENT_PERIOD_COUNTER_PREFIX = "LOC_STATS_CURRENT_PERIOD_COUNTER_PREFIX_";

    /**
     * Locale.US keeps the period code in ASCII digits whatever the device locale is, so codes
     * saved under one locale still compare equal later.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH", Locale.US);
    private static final SimpleDateFormat devdateFormat = new SimpleDateFormat("yyyy-MM-dd HH_mm", Locale.US);

    /**
     * Each id is appended to the counter prefix to form its preference key; for example, id 3
     * gives "LOC_STATS_CURRENT_PERIOD_COUNTER_PREFIX_3".
     */
    private final static int COUNTER_ID_REQUESTS_TOTAL = 1;
    
    private final static int COUNTER_ID_REQUESTS_WITH_KEY_TOTAL = 2;
    private final static int COUNTER_ID_REQUESTS_WITH_KEY_OK = 3;
    private final static int COUNTER_ID_REQUESTS_WITH_KEY_OUT_OF_QUOTA_ERROR = 4;
    private final static int COUNTER_ID_REQUESTS_WITH_KEY_OTHER_ERROR = 5;
    
    public static void incTotalRequests() {
        incCounter(COUNTER_ID_REQUESTS_TOTAL);
    }

    public static void incRequestsWithKeyTotal() {
        incCounter(COUNTER_ID_REQUESTS_WITH_KEY_TOTAL);
    }
    
    public static void incRequestsWithKeyOK() {
        incCounter(COUNTER_ID_REQUESTS_WITH_KEY_OK);
    }
    
    public static void incRequestsWithKeyOutOfQuotaError() {
        incCounter(COUNTER_ID_REQUESTS_WITH_KEY_OUT_OF_QUOTA_ERROR);
    }
    
    public static void incRequestsWithKeyOtherError() {
        incCounter(COUNTER_ID_REQUESTS_WITH_KEY_OTHER_ERROR);
    }
    
    public static void flushStats() {
        flushStatsForOldPeriod();
    }
    
    // private part -----
    
    private static synchronized void incCounter(int counterId) {
        // Flushes first, so this increment lands in the current period rather than being logged
        // with the previous one.
        flushStatsForOldPeriod();
        setCounterValue(counterId, getCounterValue(counterId) + 1);
    }
    
    private static void flushStatsForOldPeriod() {
        String currentCode = getCodeForCurrentPeriod();
        String savedCode = getString(LOC_STATS_CURRENT_PERIOD_CODE, "");
        if( savedCode.equals(currentCode) )
            return;
        
        // The new code is stored before the empty check, so the first run only records the period.
        putString(LOC_STATS_CURRENT_PERIOD_CODE, currentCode);

        // An empty saved code means no period was recorded before, so nothing is logged or reset.
        if( savedCode.length() == 0 )
            return;
        
        int total = getCounterValue(COUNTER_ID_REQUESTS_TOTAL);
        int withkey_total = getCounterValue(COUNTER_ID_REQUESTS_WITH_KEY_TOTAL);
        int withkey_ok = getCounterValue(COUNTER_ID_REQUESTS_WITH_KEY_OK);
        int withkey_errq = getCounterValue(COUNTER_ID_REQUESTS_WITH_KEY_OUT_OF_QUOTA_ERROR);
        int withkey_erro = getCounterValue(COUNTER_ID_REQUESTS_WITH_KEY_OTHER_ERROR);

        // A period with no activity is neither reset nor logged.
        if( total == 0 && 
            withkey_total == 0 && 
            withkey_ok == 0 && 
            withkey_errq == 0 &&
            withkey_erro == 0 )
            return;
        
        // Counters are zeroed before logging, so the log flag only controls the output and never
        // whether a reset happens.
        setCounterValue(COUNTER_ID_REQUESTS_TOTAL, 0);
        setCounterValue(COUNTER_ID_REQUESTS_WITH_KEY_TOTAL, 0);
        setCounterValue(COUNTER_ID_REQUESTS_WITH_KEY_OK, 0);
        setCounterValue(COUNTER_ID_REQUESTS_WITH_KEY_OUT_OF_QUOTA_ERROR, 0);
        setCounterValue(COUNTER_ID_REQUESTS_WITH_KEY_OTHER_ERROR, 0);
        
        if( !DevConstants.config_log__disable_geo_loc_stats ) {
            // For example, total 10 with 4 keyed requests (3 ok, 1 over quota) logs "total: 10,
            // with_key: 4 (ok: 3 , errq: 1 , erro: 0)".
            L.warn(   "[geo_loc_stats] ["+savedCode+"]" +
                " total: "+total+", "+
                "with_key: "+withkey_total+" (ok: "+withkey_ok+" , errq: "+withkey_errq+" , erro: "+withkey_erro+")");
        }
        
    }
    
    // ----- prefs
    
    private static final int getCounterValue(int counterId) {
        return getInteger(LOC_STATS_CURRENT_PERIOD_COUNTER_PREFIX + counterId);
    }
    
    private static final void setCounterValue(int counterId, int value) {
        putInteger(LOC_STATS_CURRENT_PERIOD_COUNTER_PREFIX + counterId, value);
    }

    private static String getCodeForCurrentPeriod() {
        // The dev stamp adds minutes, so periods roll over every minute instead of every hour.
        if( DevConstants.use_loc_stats_dev_stamp )
            return devdateFormat.format(new Date());
        else
            return dateFormat.format(new Date());
    }

    private static String getString(String key, String defaultValue)  {
        return StaticPreferences.getString(key, defaultValue);
    }

    private static final void putString(String key, String value) {
        StaticPreferences.putString(key, value);
    }

    private static final int getInteger(String key) {
        return StaticPreferences.getInteger(key);
    }

    private static final void putInteger(String key, int value) {
        StaticPreferences.putInteger(key, value);
    }

    
}
