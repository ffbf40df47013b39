/*
 * Provides static get and put helpers over the application's SharedPreferences from
 * OmgApplication.getPref(), along with the preference key constants and a few named accessors.
 * Each put opens a new editor, writes one key and commits synchronously through
 * commitAndVerifyResponse. That method logs failures instead of throwing, so callers never see a
 * write error. Getters without a default fall back to "" for strings and 0 for numbers.
 */
package com.garnovan.taxi.android.lib.preferences;

import android.content.SharedPreferences;

import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;
import com.garnovan.taxi.android.OmgApplication;

public class StaticPreferences {

    // ---------------------------------------------------------------------------------------------
    // generic

    public static final String getString(String preferenceName) {
        // A missing key therefore reads as "" rather than null.
        return getString(preferenceName, "");
    }

    public static final String getString(String preferenceName, String defaultVal) {
        SharedPreferences pref = OmgApplication.getPref();
        // Per the SharedPreferences contract, this throws ClassCastException if the key holds a
        // value of another type; the same applies to the other typed getters.
        return pref.getString(preferenceName, defaultVal);
    }

    public static final void putString(String preferenceName, String preferenceValue) {
        SharedPreferences.Editor prefsEditor = OmgApplication.getPref().edit();
        prefsEditor.putString(preferenceName, preferenceValue);

        // commit blocks until the write finishes, unlike apply.
        commitAndVerifyResponse(prefsEditor);
    }

    // ---------------------------------------------------------------------------------------------
    // generic

    public static final boolean getBoolean(String preferenceName, boolean defaultVal) {
        SharedPreferences pref = OmgApplication.getPref();
        return pref.getBoolean(preferenceName, defaultVal);
    }

    public static final void putBoolean(String preferenceName, boolean preferenceValue) {
        SharedPreferences.Editor prefsEditor = OmgApplication.getPref().edit();
        prefsEditor.putBoolean(preferenceName, preferenceValue);

        commitAndVerifyResponse(prefsEditor);
    }

    // ---------------------------------------------------------------------------------------------
    // generic

    public static final int getInteger(String preferenceName) {
        return getInteger(preferenceName, 0);
    }

    public static final int getInteger(String preferenceName, int defaultValue) {
        SharedPreferences pref = OmgApplication.getPref();
        return pref.getInt(preferenceName, defaultValue);
    }

    public static final void putInteger(String preferenceName, int preferenceValue) {
        SharedPreferences.Editor prefsEditor = OmgApplication.getPref().edit();
        prefsEditor.putInt(preferenceName, preferenceValue);

        commitAndVerifyResponse(prefsEditor);
    }

    // ---------------------------------------------------------------------------------------------
    // generic

    public static final long getLong(String preferenceName) {
        SharedPreferences pref = OmgApplication.getPref();
        // No default overload exists for longs, so a missing key reads as 0.
        return pref.getLong(preferenceName, 0);
    }

    public static final void putLong(String preferenceName, long preferenceValue) {
        SharedPreferences.Editor prefsEditor = OmgApplication.getPref().edit();
        prefsEditor.putLong(preferenceName, preferenceValue);

        commitAndVerifyResponse(prefsEditor);
    }

    // ---------------------------------------------------------------------------------------------
    // app language

    public static final String getAppLanguage() {
        // Returns "" until a language has been stored.
        return getString(APP_LANGUAGE);
    }

    public static final void setAppLanguage(String value) {
        putString(APP_LANGUAGE, value);
    }

    // ---------------------------------------------------------------------------------------------

    public static final boolean isLogUploadAllowed() {
        // Upload stays disallowed until true is stored explicitly.
        return getBoolean(IS_LOG_UPLOAD_ALLOWED, false);
    }

    public static final void setLogUploadAllowed(boolean value) {
        putBoolean(IS_LOG_UPLOAD_ALLOWED, value);
    }

    // ---------------------------------------------------------------------------------------------

    public static final String getAppInstallToken() {
        // On the first call, or while the stored value is empty, a 10-character random token is
        // created and saved; later calls return the stored token.
        String token = getString(APP_INSTALL_TOKEN);

        if (token == null || token.length() == 0) {
            token = UC.getRandomToken(10);
            putString(APP_INSTALL_TOKEN, token);
        }

        return token;
    }

    // ---------------------------------------------------------------------------------------------
    // preferences keys

    final static public String GOOGLE_ACCOUNT_MAP_PREFIX = "GOOGLE_ACCOUNT_MAP_PREFIX_";

    /**
     * These public keys let other classes store entries through the generic typed methods above.
     */
    final static public String UX4_SHORTCUT_DEF_PREFIX = "UX4_SHORTCUT_DEF_PREFIX_";
    final static public String DISABLE_WARNINGS_STAMP = "DISABLE_WARNINGS_STAMP";

    final static public String FILL_ORDER_ON_STARTUP__STAMP = "FILL_ORDER_ON_STARTUP__STAMP_x";
    final static public String FILL_ORDER_ON_STARTUP__INFO = "FILL_ORDER_ON_STARTUP__INFO_x";

    final static public String LAST_EXIT_REASON = "LAST_EXIT_REASON";
    final static public String LAST_INSTALLED_BUILD = "LAST_INSTALLED_BUILD";
    final static public String GOOGLE_PLAY_OPENED_FROM_APP = "GOOGLE_PLAY_OPENED_FROM_APP";

    final static public String ORDERED_GOOGLE_ACCOUNTS = "ORDERED_GOOGLE_ACCOUNTS";

    final static public String LAST_DIALOG_GOOGLE_PLAY_RATE_US__ORDER_ID = "LAST_DIALOG_GOOGLE_PLAY_RATE_US__ORDER_ID";
    final static public String LAST_DIALOG_GOOGLE_PLAY_RATE_US__TIMESTAMP = "LAST_DIALOG_GOOGLE_PLAY_RATE_US__TIMESTAMP";

    final static public String LAST_PUSH_TEXT_ID = "LAST_PUSH_TEXT_ID";

    /**
     * These keys are private, so their entries are reached only through the named accessors in
     * this class.
     */
    final static private String APP_LANGUAGE = "APP_LANGUAGE";
    final static private String IS_LOG_UPLOAD_ALLOWED = "IS_LOG_UPLOAD_ALLOWED";
    final static private String APP_INSTALL_TOKEN = "APP_INSTALL_TOKEN";

    final static public String LOGON_SERVER = "LOGON_SERVER";
    final static public String LOGON_SERVER_PORT = "LOGON_SERVER_PORT";

    // ---------------------------------------------------------------------------------------------

    public static void commitAndVerifyResponse(SharedPreferences.Editor prefsEditor) {
        try {
            if (!prefsEditor.commit()) {
                L.warn("  ** [prefsEditor.commit] returns false",
                       new Throwable());
            }
        }
        catch (ArrayIndexOutOfBoundsException aioobe) {
            L.warn("  ** [prefsEditor.commit] got ArrayIndexOutOfBoundsException", aioobe);
        }
        catch (Throwable th) {
            L.warn("  ** [prefsEditor.commit] got Throwable", th);
        }
    }
}
