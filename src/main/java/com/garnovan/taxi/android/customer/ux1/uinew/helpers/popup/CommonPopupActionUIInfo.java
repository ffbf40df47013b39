/*
 * Immutable row description for a CommonPopup action: an action id, a label string resource, and
 * normal and selected icon resources.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup;

public class CommonPopupActionUIInfo
{
	public final int actionId;
	public final int textId;
	public final int iconNormalId;
	public final int iconSelectedId;


	/**
	 * One icon serves both the normal and selected states.
	 */
	public CommonPopupActionUIInfo(int actionId, int textId, int iconId)
	{
		this(actionId, textId, iconId, iconId);
	}


	public CommonPopupActionUIInfo(int actionId, int textId, int iconNormalId, int iconSelectedId)
	{
		this.actionId = actionId;
		this.textId = textId;
		this.iconNormalId = iconNormalId;
		this.iconSelectedId = iconSelectedId;
	}


	//
	//	CONSTANTS
	//

	public static final int ACTION_FILTER_SHOW_ALL = 1031;
	/**
	 * Filter ids run from 1031 to 1033.
	 */
	public static final int ACTION_FILTER_PAYMENTS_ONLY = 1032;
	public static final int ACTION_FILTER_TOPUPS_ONLY = 1033;
}
