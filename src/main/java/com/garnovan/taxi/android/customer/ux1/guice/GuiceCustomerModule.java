/*
 * Registers the customer app's shared helpers with Guice: ShowToast is bound as a singleton in
 * configure, and each provider method builds one singleton for preferences, the task helper, the
 * common helper and the dialog manager.
 */
package com.garnovan.taxi.android.customer.ux1.guice;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.garnovan.core.lib.api.IPreferences;
import com.garnovan.taxi.android.customer.ux1.api.ITasksHelper;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogManager;
import com.garnovan.taxi.android.customer.ux1.dialogs.impl.DialogManager;
import com.garnovan.taxi.android.customer.ux1.preferences.CustomerUXPreferences;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.TasksHelperImpl;
import com.garnovan.taxi.android.customer.ux1.utils.AndroidCoreHelper;
import com.garnovan.taxi.android.customer.ux1.utils.ShowToast;
import com.garnovan.taxi.customer.lib.ICommonHelper;

public class GuiceCustomerModule extends AbstractModule {

	public GuiceCustomerModule() {

	}

	@Override
	protected void configure() {
		bind(ShowToast.class).in(Scopes.SINGLETON);
	}

	@Provides
	@Singleton
	public CustomerUXPreferences getPreferences(Context context) {
		return new CustomerUXPreferences(context);
	}

	@Provides
	@Singleton
	public ITasksHelper getITasksHelper() {
		return new TasksHelperImpl();
	}

	@Provides
	@Singleton
	public ICommonHelper getCommonHelper() {
		return new AndroidCoreHelper();
	}

	@Provides
	@Singleton
	public IDialogManager getDialogManager() {
		return new DialogManager("global");
	}

	@Provides
	@Singleton
	public IPreferences getPref(CustomerUXPreferences pref) {
		return pref;
	}

}
