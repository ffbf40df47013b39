/*
 * A static map from ViewActions code strings to ViewAction objects, filled once when the class
 * loads. Most codes open a screen class directly. Three codes use createBackgroundAction with a
 * task name: the two server suggestion searches and the switch to the personal account. The
 * corporate-account codes carry an XX_ prefix and lead to the switch screens or the switch login
 * workflow.
 */
package com.garnovan.taxi.android.customer.ux1;

import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewAction;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.configure_order.ConfigureOrderMessageScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.favorites.AddressStandAloneListScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.WhatsNewScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup.YLoginWizard_Step_1_1_Switch_Personal_SelectLoginWorkflow;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup.YLoginWizard_Step_1_SelectLoginWorkflow;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.ystartup.YLoginWizard_Step_1_Switch_SelectLoginWorkflow;
import com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4.ConfigureOrderPreferencesScreen_ux4;
import com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4.ConfirmOrderScreen_ux4;
import com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4.InOrderServiceTariffInfoScreen_ux4;
import com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4.ScreenPostOrder_ReconfigureService;
import com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4.SelectLocationFromMapScreen_ux4;
import com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4.SelectLocationFromSearchListScreen_ux4;
import com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4.SwitchToCorpAccountMainScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4.SwitchToCorpAccountRegisterScreen;
import com.garnovan.taxi.android.customer.ux1.x_home.MainAppUIScreen;

import java.util.HashMap;

/**
 * The actions behind the string action codes of ViewActions (used by screens, transitions and
 * menu entries), for the ux4 screens.
 */
public class ViewExtraActions {

	/**
	 * Filled only by the static block below; a later put with an existing code would replace its
	 * action.
	 */
	public static final HashMap<String, ViewAction> extraActions = new HashMap<String, ViewAction>();

	static {
		// the home screen is hosted by MainAppUIScreen (UIConfigData.uxconfig_class_HomeScreen)
		extraActions.put(ViewActions.SHOW_HOME, new ViewAction(MainAppUIScreen.class));
		// Before login the app opens step 1 of the login wizard; step 0 is the default panel set
		// in the application.
		extraActions.put(ViewActions.SHOW_SCREEN_BEFORE_LOGIN, new ViewAction(YLoginWizard_Step_1_SelectLoginWorkflow.class));

		extraActions.put(ViewActions.SHOW_SELECT_ADDRESS, new ViewAction(SelectLocationFromMapScreen_ux4.class));
		// The start and end point entries differ only in the task name; both use
		// InternalManagePOIPack and end on the same search list screen.
		extraActions.put(ViewActions.SHOW_UX4_LOCATION_SEARCH_TYPE_SERVER_SUGGESTIONS_FOR_START_POINT, ViewAction.createBackgroundAction(
				"get_suggestions_for_start_point", InternalManagePOIPack.class, SelectLocationFromSearchListScreen_ux4.class));
		extraActions.put(ViewActions.SHOW_UX4_LOCATION_SEARCH_TYPE_SERVER_SUGGESTIONS_FOR_END_POINT, ViewAction.createBackgroundAction(
				"get_suggestions_for_end_point", InternalManagePOIPack.class, SelectLocationFromSearchListScreen_ux4.class));
		// Opens the same search list screen as the two entries above, but as a plain ViewAction
		// with no background task.
		extraActions.put(ViewActions.SHOW_UX4_LOCATION_SEARCH_TYPE_LOCAL_DATA_ONLY, new ViewAction(SelectLocationFromSearchListScreen_ux4.class));
		extraActions.put(ViewActions.SHOW_FAVOURITE_ADDRESSES, new ViewAction(AddressStandAloneListScreen.class));

		extraActions.put(ViewActions.SHOW_UX4_CONFIRM_ORDER, new ViewAction(ConfirmOrderScreen_ux4.class));
		extraActions.put(ViewActions.SHOW_UX4_CONFIGURE_ORDER_PREFERENCES, new ViewAction(ConfigureOrderPreferencesScreen_ux4.class));
		extraActions.put(ViewActions.SHOW_CONFIGURE_ORDER_MESSAGE, new ViewAction(ConfigureOrderMessageScreen.class));

		extraActions.put(ViewActions.SHOW_SCREEN_IN_ORDER_TARIFF_INFO, new ViewAction(InOrderServiceTariffInfoScreen_ux4.class));
		extraActions.put(ViewActions.SHOW_SCREEN_POST_ORDER_RECONFIGURE_SERVICE, new ViewAction(ScreenPostOrder_ReconfigureService.class));

		extraActions.put(ViewActions.XX_SHOW_SWITCH_TO_CORP_ACCOUNT_MAIN, new ViewAction(SwitchToCorpAccountMainScreen.class));
		extraActions.put(ViewActions.XX_SHOW_SWITCH_TO_CORP_ACCOUNT_REGISTER, new ViewAction(SwitchToCorpAccountRegisterScreen.class));
		// Corporate login reuses a login wizard step 1 variant instead of a separate screen.
		extraActions.put(ViewActions.XX_SHOW_SWITCH_TO_CORP_ACCOUNT_LOGIN, new ViewAction(YLoginWizard_Step_1_Switch_SelectLoginWorkflow.class));
		// Unlike the suggestion entries, this background action passes only the target screen and
		// no InternalManagePOIPack class.
		extraActions.put(ViewActions.XX_SHOW_SWITCH_TO_PERSONAL_ACCOUNT_LOGIN, ViewAction.createBackgroundAction(
				"switch_to_personal_profile", YLoginWizard_Step_1_1_Switch_Personal_SelectLoginWorkflow.class));

		extraActions.put(ViewActions.SHOW_WHATS_NEW, new ViewAction(WhatsNewScreen.class));
	}
}
