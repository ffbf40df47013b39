/*
 * Carries the inputs and results of a POI selection or management flow: the final fields are fixed
 * at construction, and the public mutable fields receive values set later.
 */
package com.garnovan.taxi.android.customer.ux1;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;
import com.garnovan.taxi.customer.core_impl.model.LocalServerSuggestionsRequest;

import java.util.List;

public class InternalManagePOIPack
{
	public final int selectMode;
	public final LocAddressBean initialLab;
	public final int ux4_initDisplayMode;
	public final boolean ux3_useVisualTitleForCreatePoint;
	
	/**
	 * Left null, 0 or false by every constructor; code outside this class fills them in, e.g. the
	 * selected address.
	 */
	public LocAddressBean responseSelectedLab;
	public List<LocalPOI> serverSuggestions;
	public LocalServerSuggestionsRequest reqdata;
	public int ux4_local_shortcutId = 0;
	public boolean hack_is_ux4_affiliate_code_select_end_point_mode;
	
	/**
	 * Distinct int codes for selectMode, e.g. 0x4333 is 17203; the constructors do not check that
	 * selectMode is one of them.
	 */
	public final static int MODE_MANAGE_FAVOURITE = 0x4333;
	public final static int MODE_SELECT_ORDER_START_POINT = 0x4345;
	public final static int MODE_SELECT_ORDER_END_POINT = 0x4346;
	public final static int MODE_UPDATE_ORDER_START_POINT = 0x4347;
	public final static int MODE_UPDATE_ORDER_END_POINT = 0x4348;
	public final static int MODE_MANAGE_SHORTCUT_POINT = 0x4337;
	
	/**
	 * Every shorter constructor delegates to the full one, defaulting initialLab to null,
	 * ux4_initDisplayMode to 0 and ux3_useVisualTitleForCreatePoint to false.
	 */
	public InternalManagePOIPack(int _selectMode) { this(null, _selectMode, 0, false); }
	public InternalManagePOIPack(int _selectMode, boolean ux3_useVisualTitleForCreatePoint) { this(null, _selectMode, 0, ux3_useVisualTitleForCreatePoint); }
	
	public InternalManagePOIPack(LocAddressBean _initialLab, int _selectMode) { this(_initialLab, _selectMode, 0, false); }
	public InternalManagePOIPack(LocAddressBean _initialLab, int _selectMode, int _ux4_initDisplayMode) { this(_initialLab, _selectMode, _ux4_initDisplayMode, false); }
	public InternalManagePOIPack(LocAddressBean _initialLab, int _selectMode, boolean ux3_useVisualTitleForCreatePoint) { this(_initialLab, _selectMode, 0, ux3_useVisualTitleForCreatePoint); }
	
	public InternalManagePOIPack(LocAddressBean _initialLab, int _selectMode, int _ux4_initDisplayMode, boolean ux3_useVisualTitleForCreatePoint)
	{
		selectMode = _selectMode;
		initialLab = _initialLab;
		ux4_initDisplayMode = _ux4_initDisplayMode;
		
		this.ux3_useVisualTitleForCreatePoint = ux3_useVisualTitleForCreatePoint;
	}
}
