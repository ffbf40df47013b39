/*
 * Stores login credentials and app settings in one private SharedPreferences file, implementing
 * IPreferences. Credentials sit in three slots, normal, alt and backup, each a username, password
 * and login type key. The switch, backup and restore methods move values between slots through one
 * editor, so each move is written in a single commit through
 * StaticPreferences.commitAndVerifyResponse. The typed getters and setters pass straight to
 * SharedPreferences, and each put commits at once.
 */
package com.garnovan.taxi.android.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnovan.core.lib.api.IPreferences;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;

public abstract class AbstractPreferences implements IPreferences {

    protected Context ctx;
    protected SharedPreferences pref;

    public AbstractPreferences(Context ctx) {
        this.ctx = ctx;
        // The preferences name is passed as null, so every instance and subclass reads and writes
        // the same file.
        pref = ctx.getSharedPreferences((String) null, Context.MODE_PRIVATE);
    }

    @Override
    public void setCustomerUsernameAndPassword(String username, String password, String loginType, String loginServer) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CUSTOMER_USERNAME, username);
        editor.putString(CUSTOMER_PASSWORD, password);
        editor.putString(CUSTOMER_LOGIN_TYPE, loginType);
        editor.putString(CUSTOMER_LOGIN_SERVER, loginServer);
        StaticPreferences.commitAndVerifyResponse(editor);
    }


    @Override
    public void saveAltUsernameAndPassword(String username, String password, String loginType) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CUSTOMER_ALT_USERNAME, username);
        editor.putString(CUSTOMER_ALT_PASSWORD, password);
        editor.putString(CUSTOMER_ALT_LOGIN_TYPE, loginType);
        StaticPreferences.commitAndVerifyResponse(editor);
    }

    @Override
    public boolean hasAltAccount() {
        // Missing keys read as "", so this is true only when both alt username and alt password
        // are non-empty. The alt login type is not checked.
        String username = pref.getString(CUSTOMER_ALT_USERNAME, "");
        String password = pref.getString(CUSTOMER_ALT_PASSWORD, "");

        return (username.length() > 0) && (password.length() > 0);
    }

    @Override
    public void switchToAltAccount() {
        // All six values are read before any write, so the swap uses the old values. For example,
        // normal "a" and alt "b" become normal "b" and alt "a". An empty alt slot leaves the
        // normal slot empty after the swap.
        String normUsername = pref.getString(CUSTOMER_USERNAME, "");
        String normPassword = pref.getString(CUSTOMER_PASSWORD, "");
        String normLoginType = pref.getString(CUSTOMER_LOGIN_TYPE, "");
        String altUsername = pref.getString(CUSTOMER_ALT_USERNAME, "");
        String altPassword = pref.getString(CUSTOMER_ALT_PASSWORD, "");
        String altLoginType = pref.getString(CUSTOMER_ALT_LOGIN_TYPE, "");

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CUSTOMER_USERNAME, altUsername);
        editor.putString(CUSTOMER_PASSWORD, altPassword);
        editor.putString(CUSTOMER_LOGIN_TYPE, altLoginType);
        editor.putString(CUSTOMER_ALT_USERNAME, normUsername);
        editor.putString(CUSTOMER_ALT_PASSWORD, normPassword);
        editor.putString(CUSTOMER_ALT_LOGIN_TYPE, normLoginType);
        StaticPreferences.commitAndVerifyResponse(editor);
    }


    @Override
    public void backupAccount() {
        // Moves the normal slot to backup and blanks the normal slot. A second call with no
        // restore in between reads the blanked normal slot and writes empty strings over the
        // backup.
        String normUsername = pref.getString(CUSTOMER_USERNAME, "");
        String normPassword = pref.getString(CUSTOMER_PASSWORD, "");
        String normLoginType = pref.getString(CUSTOMER_LOGIN_TYPE, "");

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CUSTOMER_USERNAME, "");
        editor.putString(CUSTOMER_PASSWORD, "");
        editor.putString(CUSTOMER_LOGIN_TYPE, "");
        editor.putString(CUSTOMER_BACKUP_USERNAME, normUsername);
        editor.putString(CUSTOMER_BACKUP_PASSWORD, normPassword);
        editor.putString(CUSTOMER_BACKUP_LOGIN_TYPE, normLoginType);
        StaticPreferences.commitAndVerifyResponse(editor);
    }

    @Override
    public void restoreCorpAccountToNormalSlot() {
        // Copies the backup slot over whatever the normal slot holds, then blanks the backup. With
        // no backup stored, the normal slot becomes empty strings.
        String normUsername = pref.getString(CUSTOMER_BACKUP_USERNAME, "");
        String normPassword = pref.getString(CUSTOMER_BACKUP_PASSWORD, "");
        String normLoginType = pref.getString(CUSTOMER_BACKUP_LOGIN_TYPE, "");

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CUSTOMER_USERNAME, normUsername);
        editor.putString(CUSTOMER_PASSWORD, normPassword);
        editor.putString(CUSTOMER_LOGIN_TYPE, normLoginType);
        editor.putString(CUSTOMER_BACKUP_USERNAME, "");
        editor.putString(CUSTOMER_BACKUP_PASSWORD, "");
        editor.putString(CUSTOMER_BACKUP_LOGIN_TYPE, "");
        StaticPreferences.commitAndVerifyResponse(editor);
    }

    @Override
    public void restoreCorpAccountToAltSlot() {
        // Works like restoreCorpAccountToNormalSlot but fills the alt slot, so the normal account
        // is kept and hasAltAccount becomes true if the backup had a username and password.
        String altUsername = pref.getString(CUSTOMER_BACKUP_USERNAME, "");
        String altPassword = pref.getString(CUSTOMER_BACKUP_PASSWORD, "");
        String altLoginType = pref.getString(CUSTOMER_BACKUP_LOGIN_TYPE, "");

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CUSTOMER_ALT_USERNAME, altUsername);
        editor.putString(CUSTOMER_ALT_PASSWORD, altPassword);
        editor.putString(CUSTOMER_ALT_LOGIN_TYPE, altLoginType);
        editor.putString(CUSTOMER_BACKUP_USERNAME, "");
        editor.putString(CUSTOMER_BACKUP_PASSWORD, "");
        editor.putString(CUSTOMER_BACKUP_LOGIN_TYPE, "");
        StaticPreferences.commitAndVerifyResponse(editor);
    }

    @Override
    public void setCustomerAltPassword(String password) {
        // Only the alt password changes. The alt username and login type stay as they were.
        putString(CUSTOMER_ALT_PASSWORD, password);
    }

    @Override
    public void setCustomerPassword(String password) {
        putString(CUSTOMER_PASSWORD, password);
    }

    @Override
    public String getCustomerUsername() {
        return getString(CUSTOMER_USERNAME, "");
    }

    @Override
    public String getCustomerPassword() {
        return getString(CUSTOMER_PASSWORD, "");
    }

    @Override
    public String getCustomerLoginType() {
        return getString(CUSTOMER_LOGIN_TYPE, "");
    }

    @Override
    public String getCustomerLoginServer() {
        return getString(CUSTOMER_LOGIN_SERVER, "");
    }

    @Override
    public void updateCustomerLoginServer(String loginServerStr) {
        putString(CUSTOMER_LOGIN_SERVER, loginServerStr);
    }

    @Override
    public String getAppLanguage() {
        return getString(LANGUAGE, "");
    }

    @Override
    public void setAppLanguage(String language) {
        putString(LANGUAGE, language);
    }

    /**
     * A key stored under a different type makes SharedPreferences throw ClassCastException, so
     * each key must be read and written with one type.
     */
    @Override
    public String getString(String stringKey, String defaultValue) {
        return pref.getString(stringKey, defaultValue);
    }

    @Override
    public void putString(String stringKey, String stringValue) {
        // Each single-key put opens its own editor and commits. Several puts in a row are separate
        // writes, not one atomic change.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(stringKey, stringValue);
        StaticPreferences.commitAndVerifyResponse(editor);
    }

    @Override
    public boolean getBoolean(String stringKey, boolean defaultValue) {
        return pref.getBoolean(stringKey, defaultValue);
    }

    @Override
    public void putBoolean(String stringKey, boolean booleanValue) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(stringKey, booleanValue);
        StaticPreferences.commitAndVerifyResponse(editor);
    }

    @Override
    public int getInt(String stringKey, int defaultValue) {
        return pref.getInt(stringKey, defaultValue);
    }

    @Override
    public void putInt(String stringKey, int intValue) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(stringKey, intValue);
        StaticPreferences.commitAndVerifyResponse(editor);
    }

    @Override
    public float getFloat(String stringKey, float defaultValue) {
        return pref.getFloat(stringKey, defaultValue);
    }

    @Override
    public void putFloat(String stringKey, float floatValue) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(stringKey, floatValue);
        StaticPreferences.commitAndVerifyResponse(editor);
    }

    @Override
    public long getLong(String stringKey, long defaultValue) {
        return pref.getLong(stringKey, defaultValue);
    }

    @Override
    public void putLong(String stringKey, long longValue) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(stringKey, longValue);
        StaticPreferences.commitAndVerifyResponse(editor);
    }

    /**
     * These strings are the stored keys. Changing any value here leaves data already saved under
     * the old key unreachable.
     */
    protected static final String CUSTOMER_ALT_USERNAME = "CUSTOMER_ALT_USERNAME";
    protected static final String CUSTOMER_ALT_PASSWORD = "CUSTOMER_ALT_PASSWORD";
    protected static final String CUSTOMER_ALT_LOGIN_TYPE = "CUSTOMER_ALT_LOGIN_TYPE";

    protected static final String CUSTOMER_BACKUP_USERNAME = "CUSTOMER_BACKUP_USERNAME";
    protected static final String CUSTOMER_BACKUP_PASSWORD = "CUSTOMER_BACKUP_PASSWORD";
    protected static final String CUSTOMER_BACKUP_LOGIN_TYPE = "CUSTOMER_BACKUP_LOGIN_TYPE";


    protected static final String CUSTOMER_LOGIN_SERVER = "CUSTOMER_LOGIN_SERVER";
    protected static final String LANGUAGE = "language";

    protected static final String CUSTOMER_USERNAME = "CUSTOMER_USERNAME";
    protected static final String CUSTOMER_PASSWORD = "CUSTOMER_PASSWORD";
    /**
     * The stored key differs from the constant name, and the code reads and writes through this
     * string.
     */
    protected static final String CUSTOMER_LOGIN_TYPE = "CUSTOMER_LOGIN_TYPE_X";
}
