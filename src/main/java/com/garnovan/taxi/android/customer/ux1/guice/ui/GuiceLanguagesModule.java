/*
 * Supplies one LangManager singleton built from resource ids for the default language, the
 * supported language ISO codes and the supported language names.
 */
package com.garnovan.taxi.android.customer.ux1.guice.ui;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.lib.lang.LangManager;

public class GuiceLanguagesModule extends AbstractModule {

	public GuiceLanguagesModule() {

	}

	@Override
	protected void configure() {

	}

	@Provides
	@Singleton
	public LangManager getLangManager() {
		return new LangManager(R.string.def_language_id, R.array.supported_languages_iso_codes,
			R.array.supported_languages_names);
	}

}
