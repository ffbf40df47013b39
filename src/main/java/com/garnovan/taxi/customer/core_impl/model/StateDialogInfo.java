/*
 * Immutable pair of a state id and a dialog type, stored by ModelCore as a context attribute and
 * read back through getState and getType.
 */
package com.garnovan.taxi.customer.core_impl.model;

public class StateDialogInfo {

	public final String stateId;
	public final String dialogType;

	public StateDialogInfo(String pStateId, String pDialogType) {
		stateId = pStateId;
		dialogType = pDialogType;
	}

	public String getState() {
		return stateId;
	}

	public String getType() {
		return dialogType;
	}
}
