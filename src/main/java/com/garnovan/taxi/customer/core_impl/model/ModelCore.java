/*
 * Top of the model chain, built on ModelMap and ModelOrder. Typed getters and setters store the
 * logged user, state dialog and POI pack as context attributes under string keys, and each getter
 * casts the stored value back to its type. Post-final info is held in a plain field instead. Each
 * read or write of that field first calls assertInMainUIThreadInChild, which a subclass supplies.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.core.lib.ILocalServiceCoverageInfo;

public abstract class ModelCore extends ModelMap {

	public static final String LOGGED_USER_INFO = "LOGGED_USER_INFO";
	public static final String MODEL_POI_LOCAL_POI_PACK = "MODEL_POI_LOCAL_POI_PACK";
	public static final String STATE_DIALOG_INFO = "STATE_DIALOG_INFO";

	/**
	 * Unlike the keyed attributes, this lives only in this object, and its accessors check the
	 * thread first.
	 */
	private LocalPostFinalInfo localPostFinalInfo;

	// ------- user

	public void setLoggedUserInfo(LocalLoggedUserInfo pLoggedUserInfo) {
		context_setAttribute(LOGGED_USER_INFO, pLoggedUserInfo);
	}

	public LocalLoggedUserInfo getLoggedUserInfo() {
		// Storing some other type under this key would make this cast throw ClassCastException.
		return (LocalLoggedUserInfo) context_getAttribute(LOGGED_USER_INFO);
	}

	// ------- state dialog

	public StateDialogInfo getStateDialogInfo() {
		return (StateDialogInfo) context_getAttribute(STATE_DIALOG_INFO);
	}

	public void setStateDialogInfo(StateDialogInfo pInfo) {
		context_setAttribute(STATE_DIALOG_INFO, pInfo);
	}

	// ------- local post final info

	public void setLocalPostFinalInfo(LocalPostFinalInfo pLocalPostFinalInfo) {
		assertInMainUIThreadInChild();
		localPostFinalInfo = pLocalPostFinalInfo;
	}

	public LocalPostFinalInfo getLocalPostFinalInfo() {
		assertInMainUIThreadInChild();
		return localPostFinalInfo;
	}

	// --------- POI

	public void setLocalPOIPack(LocalPOIPack pPack) {
		context_setAttribute(MODEL_POI_LOCAL_POI_PACK, pPack);
	}

	public LocalPOIPack getLocalPOIPack() {
		return (LocalPOIPack) context_getAttribute(MODEL_POI_LOCAL_POI_PACK);
	}

	// ----------------- abstracts

	public abstract void assertInMainUIThreadInChild();

	public abstract ILocalServiceCoverageInfo getLocalServiceCoverageInfo();

}
