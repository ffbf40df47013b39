/*
 * Integer action ids and prebuilt CommonPopupActionUIInfo arrays for the action popups. They cover
 * address lists, payment instruments, driver favourite status and POI list items. Each entry pairs
 * an action id with a label string and one icon, used for both the normal and selected states.
 * getActionsForFavStatus picks the driver array that matches a favourite status.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.customer.core_impl.model.ServiceConstantsCore;

public class AllUIActions
{
	/**
	 * Address action ids occupy 1701 to 1703 and are shared by the address and POI arrays.
	 */
	public static final int ACTION_ADDRESS_UPDATE = 1701;
	public static final int ACTION_ADDRESS_DELETE = 1702;

	public static final int ACTION_ADDRESS_CREATE = 1703;


	/**
	 * Update and delete, in that order.
	 */
	public static final CommonPopupActionUIInfo[] DEF_ACTIONS_ADDRESS_LIST =
	{
		new CommonPopupActionUIInfo(ACTION_ADDRESS_UPDATE, R.string.common_action__update, R.drawable.icon_common_update_address),
		new CommonPopupActionUIInfo(ACTION_ADDRESS_DELETE, R.string.common_action__delete, R.drawable.icon_common_remove),
	};


	/**
	 * Payment instrument ids occupy 1741 to 1744.
	 */
	public static final int ACTION_PAYMENT_INSTRUMENT_SELECT = 1741;
	public static final int ACTION_PAYMENT_INSTRUMENT_TOPUP = 1742;
	public static final int ACTION_PAYMENT_INSTRUMENT_TRANSACTIONS = 1743;
	public static final int ACTION_PAYMENT_INSTRUMENT_REMOVE = 1744;


	/**
	 * Three rows: select, top up and remove.
	 */
	public static final CommonPopupActionUIInfo[] DEF_ACTIONS_PAYMENT_INSTRUMENT_LIST =
	{
		new CommonPopupActionUIInfo(ACTION_PAYMENT_INSTRUMENT_SELECT, R.string.payment_instrument_action_select, R.drawable.icon_epay_ok),
		new CommonPopupActionUIInfo(ACTION_PAYMENT_INSTRUMENT_TOPUP, R.string.payment_instrument_action_topup, R.drawable.icon_epay_topup),
		new CommonPopupActionUIInfo(ACTION_PAYMENT_INSTRUMENT_REMOVE, R.string.payment_instrument_action_remove, R.drawable.icon_common_remove),
	};


	/**
	 * Driver command ids occupy 1751 to 1754.
	 */
	public static final int DRIVER_COMMAND__ADD_TO_FAV_LIST = 1751;
	public static final int DRIVER_COMMAND__ADD_TO_UNFAV_LIST = 1752;
	public static final int DRIVER_COMMAND__REMOVE_FROM_FAV_LIST = 1753;
	public static final int DRIVER_COMMAND__REMOVE_FROM_UNFAV_LIST = 1754;


	/**
	 * For a blacklisted driver: add to favourites, or remove from the blacklist.
	 */
	public static final CommonPopupActionUIInfo[] ACTIONS_FOR_UNFAV_DRIVER =
	{
		new CommonPopupActionUIInfo(DRIVER_COMMAND__ADD_TO_FAV_LIST, R.string.popup_fav_add_to_favorites, R.drawable.icon_trip_driver_favlisted),
		new CommonPopupActionUIInfo(DRIVER_COMMAND__REMOVE_FROM_UNFAV_LIST, R.string.popup_fav_remove_from_blacklist, R.drawable.icon_common_remove),
	};


	/**
	 * For a favourite driver: remove from favourites, or add to the blacklist.
	 */
	public static final CommonPopupActionUIInfo[] ACTIONS_FOR_FAV_DRIVER =
	{
		new CommonPopupActionUIInfo(DRIVER_COMMAND__REMOVE_FROM_FAV_LIST, R.string.popup_fav_remove_from_favorites, R.drawable.icon_common_remove),
		new CommonPopupActionUIInfo(DRIVER_COMMAND__ADD_TO_UNFAV_LIST, R.string.popup_fav_add_to_blacklist, R.drawable.icon_trip_driver_blacklisted),
	};


	/**
	 * For a driver on neither list: add to favourites, or add to the blacklist.
	 */
	public static final CommonPopupActionUIInfo[] ACTIONS_FOR_NON_FAV_UNFAV_DRIVER =
	{
		new CommonPopupActionUIInfo(DRIVER_COMMAND__ADD_TO_FAV_LIST, R.string.popup_fav_add_to_favorites, R.drawable.icon_trip_driver_favlisted),
		new CommonPopupActionUIInfo(DRIVER_COMMAND__ADD_TO_UNFAV_LIST, R.string.popup_fav_add_to_blacklist, R.drawable.icon_trip_driver_blacklisted),
	};


	/**
	 * A FAVOURITE status returns ACTIONS_FOR_FAV_DRIVER. Any status other than blacklist or
	 * favourite, including unknown values, falls through to the neutral array. The shared static
	 * arrays are returned, not copies.
	 */
	public static CommonPopupActionUIInfo[] getActionsForFavStatus(int favStatus)
	{
		if(favStatus == ServiceConstantsCore.CONST_BELOVED_STATUS_BLACKLIST)
			return AllUIActions.ACTIONS_FOR_UNFAV_DRIVER;

		if(favStatus == ServiceConstantsCore.CONST_BELOVED_STATUS_FAVOURITE)
			return AllUIActions.ACTIONS_FOR_FAV_DRIVER;

		return AllUIActions.ACTIONS_FOR_NON_FAV_UNFAV_DRIVER;
	}


	/**
	 * Reuses ACTION_ADDRESS_DELETE from the address list, so a handler sees the same id from both
	 * popups.
	 */
	public static final CommonPopupActionUIInfo[] ACTIONS_POI_LIST__USER_FAVOURITE_ITEM =
	{
		new CommonPopupActionUIInfo(ACTION_ADDRESS_DELETE, R.string.common_action__delete, R.drawable.icon_common_remove),
	};


	/**
	 * This and the next two arrays hold the same single add-to-favourites row with
	 * ACTION_ADDRESS_CREATE, each as a separate instance.
	 */
	public static final CommonPopupActionUIInfo[] ACTIONS_POI_LIST__LOCAL_HISTORY_ITEM =
	{
		new CommonPopupActionUIInfo(ACTION_ADDRESS_CREATE, R.string.common_action__add_to_favourites, R.drawable.icon_common_create_address),
	};


	public static final CommonPopupActionUIInfo[] ACTIONS_POI_LIST__SEARCH_RESULT_ITEM =
	{
		new CommonPopupActionUIInfo(ACTION_ADDRESS_CREATE, R.string.common_action__add_to_favourites, R.drawable.icon_common_create_address),
	};


	public static final CommonPopupActionUIInfo[] ACTIONS_POI_LIST__SERVER_SUGGESTIONS_ITEM =
	{
		new CommonPopupActionUIInfo(ACTION_ADDRESS_CREATE, R.string.common_action__add_to_favourites, R.drawable.icon_common_create_address),
	};
}
