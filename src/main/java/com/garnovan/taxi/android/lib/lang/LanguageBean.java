/*
 * Immutable value set once by the constructor. Only the name and the code have getters.
 */
package com.garnovan.taxi.android.lib.lang;

/**
 * One supported app language: its display name and ISO 639-1 code.
 */
public class LanguageBean {

    private final String language;
    private final String iso_code;
    private final int flagResId;

    public LanguageBean(String language, String iso_code, int flagResId) {
        this.language = language;
        this.iso_code = iso_code;
        this.flagResId = flagResId;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Returns the code exactly as passed in, with no normalisation.
     */
    public String getIso_code() {
        return iso_code;
    }
}
