/*
 * Picks and applies the app's interface language. The constructor fills the static languages array
 * from two string-array resources. It then picks a code from the saved preference, the system
 * locale, the resource default, and finally "en", taking the first one in the supported list.
 * Applying a code stores it through StaticPreferences when asked, replaces the application
 * resources' locale and Locale.setDefault, and sets DevConstants.env_app_lang. wrap and
 * installLangOnActivityCreate later apply the current code to a given Context according to API
 * level.
 */
package com.garnovan.taxi.android.lib.lang;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.OmgApplication;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LangManager {

    /**
     * Fallback list with only English. It is kept when the resource arrays are empty or differ in
     * length, and because it is static, any instance's load replaces it for all.
     */
    private static LanguageBean[] languages = new LanguageBean[]{
            new LanguageBean("English", "en", 0),
    };

    private Context context;
    private int resIdDefLang;
    private int resIdSupportedLangCodes;
    private int resIdSupportedLangNames;

    private String defLangIsoCode;
    private LanguageBean defLanguageBean;

    public LangManager(int resIdDefLang, int resIdSupportedLangCodes, int resIdSupportedLangNames) {
        this.resIdDefLang = resIdDefLang;
        this.resIdSupportedLangCodes = resIdSupportedLangCodes;
        this.resIdSupportedLangNames = resIdSupportedLangNames;
        // The context must be set before loading, and loading must come before detection, because
        // detection searches the languages array.
        context = OmgApplication.getContext();
        loadSupportedLanguages();
        reinstallDefaultLang();
    }

    public void reinstallDefaultLang() {
        // installLang stores the detected code, so after the first run the saved preference
        // normally wins detection.
        detectDefaultLang();
        installLang(defLangIsoCode, true);
    }

    public String getLangIsoCode() {
        return defLangIsoCode;
    }

    public void setLangIsoCode(String langIsoCode) {
        setLangIsoCode(langIsoCode, true);
    }

    public void setLangIsoCode(String langIsoCode, boolean persistent) {
        // An unsupported code throws before any state changes. With persistent false the language
        // applies without being saved, so a later reinstallDefaultLang goes back to the stored
        // value.
        if (getLangForIsoCode(langIsoCode) != null) {
            this.defLangIsoCode = langIsoCode;
        } else {
            throw new RuntimeException("bad lang in setLangIsoCode [" + langIsoCode + "]");
        }

        installLang(this.defLangIsoCode, persistent);
    }

    private void loadSupportedLanguages() {
        String[] mSupportedLangIsoCode = context.getResources().getStringArray(resIdSupportedLangCodes);
        String[] mSupportedLangNames = context.getResources().getStringArray(resIdSupportedLangNames);

        // For example, 3 codes with 2 names logs a warning and keeps the previous array.
        if ((mSupportedLangIsoCode.length == 0) || (mSupportedLangIsoCode.length != mSupportedLangNames.length)) {
            L.warn("Error in loadSupportedLanguages [" + mSupportedLangIsoCode.length + " / " + mSupportedLangNames.length + "]");
        } else {
            languages = new LanguageBean[mSupportedLangNames.length];

            for (int i = 0; i < mSupportedLangNames.length; i++) {
                // Codes and names pair by index, so both resource arrays must be in the same
                // order.
                languages[i] = new LanguageBean(mSupportedLangNames[i], mSupportedLangIsoCode[i], 0);
            }
        }
    }

    private void detectDefaultLang() {
        // Each candidate is accepted only if it is in the supported list. For example, a stored
        // "fr" that is unsupported, with "de" as the system language and "de" supported, gives
        // "de". The exception is thrown only when none of the four candidates matches.
        defLangIsoCode = StaticPreferences.getAppLanguage();
        defLanguageBean = getLangForIsoCode(defLangIsoCode);

        if (defLanguageBean != null) {
            return;
        }

        /** Try to use from system default locale */
        defLangIsoCode = Locale.getDefault().getLanguage();
        defLanguageBean = getLangForIsoCode(defLangIsoCode);
        if (defLanguageBean != null) {
            return;
        }

        /** Try to use from resources */
        defLangIsoCode = context.getResources().getString(resIdDefLang);
        defLanguageBean = getLangForIsoCode(defLangIsoCode);
        if (defLanguageBean != null) {
            return;
        }

        /** Try 'en' */
        defLangIsoCode = "en";
        defLanguageBean = getLangForIsoCode(defLangIsoCode);
        if (defLanguageBean != null) {
            return;
        }

        throw new RuntimeException("cannot detect default lang");
    }

    private void installLang(String langIsoCode, boolean store) {
        if (store)
            StaticPreferences.setAppLanguage(langIsoCode);

        /*
         * Change App to New Language
         */
        Resources res = context.getResources();
        Configuration conf = new Configuration(res.getConfiguration());
        // The copied configuration gets the new locale before being pushed to the application
        // context's resources. Locale.setDefault changes the default for the whole process.
        conf.locale = new Locale(langIsoCode);
        Locale.setDefault(conf.locale);
        context.getResources().updateConfiguration(conf, res.getDisplayMetrics());

        /** Set env prop */
        DevConstants.env_app_lang = langIsoCode;
    }

    public LanguageBean getLangForIsoCode(String isoCode) {
        for (int i = 0; i < languages.length; i++) {
            // Exact, case-sensitive match, so "EN" does not find "en". Duplicate codes return the
            // first entry, and a null code matches nothing.
            if (languages[i].getIso_code().equals(isoCode))
                return languages[i];
        }

        return null;
    }

    public int getLangCount() {
        return languages.length;
    }

    public List<LanguageBean> getSupportedLanguages() {
        // Arrays.asList gives a fixed-size list backed by the static array, so set calls on it
        // write into the shared languages.
        return Arrays.asList(languages);
    }

    public ContextWrapper wrap(Context context) {
        final Locale locale = new Locale(getLangIsoCode());
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        // On N and above, the passed context's configuration object is changed in place and
        // becomes a new configuration context. On JELLY_BEAN_MR1 to M, a copy is used instead.
        // Below that, the original resources are updated and the original context is wrapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context = context.createConfigurationContext(configuration);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final Configuration newConfiguration = new Configuration(configuration);
            newConfiguration.setLocale(locale);
            Locale.setDefault(locale);
            context = context.createConfigurationContext(newConfiguration);
            context.getResources().updateConfiguration(newConfiguration, context.getResources().getDisplayMetrics());
        } else {
            configuration.locale = locale;
            Locale.setDefault(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return new ContextWrapper(context);
    }

    public void installLangOnActivityCreate(Context context) {
        // Only API levels JELLY_BEAN_MR1 up to below N are changed here. Other levels return
        // without touching the context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            return;

        final Locale locale = new Locale(getLangIsoCode());
        final Configuration newConfiguration = new Configuration(context.getResources().getConfiguration());
        newConfiguration.setLocale(locale);
        Locale.setDefault(locale);
        context.getResources().updateConfiguration(newConfiguration, context.getResources().getDisplayMetrics());
    }

}
