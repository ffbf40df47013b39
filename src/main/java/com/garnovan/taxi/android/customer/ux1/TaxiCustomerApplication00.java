/*
 * onCreate runs once per process in a fixed order. It detects the process and installs logging,
 * then sets the start-up flags, the static UI configuration and the external modules. It then
 * builds the Guice injector and last the SingletonsHolder, which the modules manager, the language
 * wrapper and the log upload all use. The core process also stamps the exit reason, takes over the
 * saved deep link and starts the warnings upload. The start-up memory log is flushed at the end.
 */
package com.garnovan.taxi.android.customer.ux1;

import android.content.Context;
import android.content.ContextWrapper;

import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.core.lib.api.net.ICommunicatorFactory;
import com.garnovan.taxi.android.OmgApplication;
import com.garnovan.taxi.android.customer.ux1.ex_modules.ExModulesManagerImpl;
import com.garnovan.taxi.android.customer.ux1.ex_modules.IExModulesManager;
import com.garnovan.taxi.android.customer.ux1.guice.GuiceCustomerModelModule;
import com.garnovan.taxi.android.customer.ux1.guice.GuiceCustomerModule;
import com.garnovan.taxi.android.customer.ux1.guice.GuiceLocatorModule;
import com.garnovan.taxi.android.customer.ux1.guice.GuiceNetCommunicationModule;
import com.garnovan.taxi.android.customer.ux1.guice.ui.GuiceLanguagesModule;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup.YLoginWizard_Step_0_Init;
import com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4.HomeScreen_ux4;
import com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4.MenuPageDefinition_ux4;
import com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4.OrderInProgressMainSubScreenFactory_ux4;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;
import com.garnovan.taxi.android.customer.ux1.utils.BotDetectorUtils;
import com.garnovan.taxi.android.customer.ux1.utils.StartupEventsHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.utils.net.CombinedURLCommunicator;
import com.garnovan.taxi.android.guice_bind.GuiceIngector;
import com.garnovan.taxi.android.guice_bind.modules.reachability.GuiceReachabilityModule;
import com.garnovan.taxi.android.utils.AppLangContextHelper;
import com.garnovan.taxi.android.utils.DebugExtraWorkflowFileLoggerHelper;
import com.garnovan.taxi.android.utils.FileLoggerHelper;
import com.garnovan.taxi.android.utils.LogUploader;
import com.google.inject.AbstractModule;

/**
 * The application: configures the ux4 screens and classes, builds the Guice injector and the
 * application-wide SingletonsHolder, and runs the start-up helpers. Process mode 102 is the
 * ":core" process that runs the UI.
 */
public class TaxiCustomerApplication00 extends OmgApplication {

	/**
	 * Created and initialised in onCreate before the injector exists; it receives the
	 * SingletonsHolder only after that is built.
	 */
	public static IExModulesManager exModulesManager;

	/** The exit reason saved by the previous run, read at start-up. */
	public static volatile String prevExitReason;

	/**
	 * Null until onCreate reaches the holder creation, so getSingletonsHolder returns null to any
	 * caller that runs earlier.
	 */
	private static SingletonsHolder singletonsHolder;

	public static SingletonsHolder getSingletonsHolder() {
		return singletonsHolder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The mode is used twice below; only Constants.PROCESS_CORE turns on the exit stamp, the
		// deep-link handover and the warnings upload.
		final int processMode = ProcessHelper.getModeOfCurrentProcess(startupMemoryLogger);
		FileLoggerHelper.installFileLoggerHelper(this, processMode == Constants.PROCESS_CORE);
		DebugExtraWorkflowFileLoggerHelper.installDebugExtraWorkflowLoggers();
		StartupEventsHelper.onAppCreated();

		// Read before the core process overwrites it on the next line; in the other order the
		// previous run's reason would be lost.
		prevExitReason = U.getExitReason();
		if (processMode == Constants.PROCESS_CORE) {
			// Stored value is "started [" plus the current epoch milliseconds and "]", replacing
			// the previous reason.
			U.saveExitReason("started [" + System.currentTimeMillis() + "]");
			// The deep link saved for after a restart is moved into ExternalCommunicationManager
			// and then cleared in the preferences, so it is picked up by one start only.
			ExternalCommunicationManager.savedDeepLinkOnAppStart = AppPreferences.getSavedDeepLinkForAfterRestart();
			AppPreferences.saveDeepLinkForAfterRestart(null);
		}

		PrevInstallHelper.detectPrevInstallFlags(startupMemoryLogger, this, processMode);
		BotDetectorUtils.detectBotOrEmulatorDevice(startupMemoryLogger);

		A.init();
		AA.init();

		// Fills the static UIConfigData entries before the modules and the injector are created.
		installUIConfig();

		exModulesManager = new ExModulesManagerImpl();
		exModulesManager.init(this);

		final Context appContext = getApplicationContext();
		// The anonymous module binds Context to the application context captured above, next to
		// the six listed modules.
		GuiceIngector.getInstance().createInjector(
				new AbstractModule() {
					@Override
					protected void configure() {
						bind(Context.class).toInstance(appContext);
					}
				},
				new GuiceNetCommunicationModule(),
				new GuiceCustomerModule(),
				new GuiceCustomerModelModule(),
				new GuiceLocatorModule(),
				new GuiceLanguagesModule(),
				new GuiceReachabilityModule());

		// Built after the injector, then handed to the modules manager.
		singletonsHolder = new SingletonsHolder();
		exModulesManager.setSingletonsHolder(singletonsHolder);

		AppLangContextHelper.installHelper(new AppLangContextHelper.Impl() {
			@Override
			public ContextWrapper wrapImpl(Context base) {
				// Reads the static holder at each wrap call, not at install time.
				return singletonsHolder.langManager.wrap(base);
			}
		});

		if (processMode == Constants.PROCESS_CORE) {
			// Needs the holder's communicator and preferences, so it must follow the holder
			// creation.
			LogUploader.startWarningsUpload(this, singletonsHolder.communicator, singletonsHolder.preferences);
		}

		startupMemoryLogger.flushLog();
	}

	/**
	 * The screens, activity/service classes and factories of this (ux4) build.
	 */
	private static void installUIConfig() {
		// Concrete activity and service classes looked up elsewhere through UIConfigData; the
		// default panel is login wizard step 0.
		UIConfigData.uxconfig_class_TaxiCustomerActivityMain = TaxiCustomerActivityMain.class;
		UIConfigData.uxconfig_class_TaxiCustomerService = TaxiCustomerService.class;
		UIConfigData.uxconfig_class_TaxiCustomerActivityExternalProxy = TaxiCustomerActivityExternalProxy.class;
		UIConfigData.uxconfig_class_HomeScreen = HomeScreen_ux4.class;
		UIConfigData.defPanelClass = YLoginWizard_Step_0_Init.class;

		UIConfigData.menu_factory = new MenuPageDefinition_ux4();
		// The normal and corporate help use the same pages and images arrays and differ only in
		// headers and footers.
		UIConfigData.faq_normal_array__questions = R.array.array_ux4_faq_normal__questions;
		UIConfigData.faq_normal_array__answers = R.array.array_ux4_faq_normal__answers;
		UIConfigData.faq_corporate_array__questions = R.array.array_ux4_faq_corporate__questions;
		UIConfigData.faq_corporate_array__answers = R.array.array_ux4_faq_corporate__answers;
		UIConfigData.help_normal_array_pages_resourceId = R.array.array_ux4_help__pages;
		UIConfigData.help_normal_array_headers_resourceId = R.array.array_ux4_help_normal__headers;
		UIConfigData.help_normal_array_footers_resourceId = R.array.array_ux4_help_normal__footers;
		UIConfigData.help_normal_array_images_resourceId = R.array.array_ux4_help__images;
		UIConfigData.help_corporate_array_pages_resourceId = R.array.array_ux4_help__pages;
		UIConfigData.help_corporate_array_headers_resourceId = R.array.array_ux4_help_corporate__headers;
		UIConfigData.help_corporate_array_footers_resourceId = R.array.array_ux4_help_corporate__footers;
		UIConfigData.help_corporate_array_images_resourceId = R.array.array_ux4_help__images;
		UIConfigData.inOrderMainSubScreenFactory = new OrderInProgressMainSubScreenFactory_ux4();
		// Each createCommunicator call returns a new CombinedURLCommunicator.
		UIConfigData.communicatorFactory = new ICommunicatorFactory() {
			@Override
			public ICommunicator createCommunicator() {
				return new CombinedURLCommunicator();
			}
		};
	}
}
