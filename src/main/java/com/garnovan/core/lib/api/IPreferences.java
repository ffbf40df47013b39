/*
 * Declares the calls for account and settings state: one call sets username, password, login type
 * and login server together, while the password, the alternative password and the login server can
 * also be changed on their own. The alternative slot is saved, tested and switched to by separate
 * calls, and the backup and corporate restore calls move accounts between slots. Typed values are
 * written by string key and read with a default the caller passes in.
 */
package com.garnovan.core.lib.api;

/**
 * App preferences: the logged-in account (normal, alternative and backup slots), the app
 * language and plain typed values by key.
 */
public interface IPreferences
{
	void setCustomerUsernameAndPassword(String username, String password, String loginType, String loginServer);

	void saveAltUsernameAndPassword(String username, String password, String loginType);

	boolean hasAltAccount();

	void switchToAltAccount();

	void backupAccount();

	void restoreCorpAccountToNormalSlot();

	void restoreCorpAccountToAltSlot();

	void setCustomerAltPassword(String password);

	void setCustomerPassword(String password);

	String getCustomerUsername();

	String getCustomerPassword();

	String getCustomerLoginType();

	String getCustomerLoginServer();

	void updateCustomerLoginServer(String loginServerStr);

	String getAppLanguage();

	void setAppLanguage(String language);

	String getString(String stringKey, String defaultValue);

	void putString(String stringKey, String stringValue);

	boolean getBoolean(String stringKey, boolean defaultValue);

	void putBoolean(String stringKey, boolean booleanValue);

	int getInt(String stringKey, int defaultValue);

	void putInt(String stringKey, int intValue);

	float getFloat(String stringKey, float defaultValue);

	void putFloat(String stringKey, float floatValue);

	long getLong(String stringKey, long defaultValue);

	void putLong(String stringKey, long longValue);
}
