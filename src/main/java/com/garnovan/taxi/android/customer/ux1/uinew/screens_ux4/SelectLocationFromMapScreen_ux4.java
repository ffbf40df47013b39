/*
 * Lets the user pick a location by moving the map under a fixed centre, then returns the result as
 * the request pack's select mode dictates. createView reads the InternalManagePOIPack and uses
 * selectMode to choose the title, the indicators and whether the options menu appears. An
 * AddressSelectorUX4Helper supplies the map/address connector whose current location drives syncUI
 * and every confirm. The ownership callbacks connect and disconnect that connector and install the
 * menu handler. Confirming either finishes at once through onAllWorkDone or, for modes 17203 and
 * 17207, opens EnterAddressNameScreen and, when ownership returns with a name, saves the POI
 * through a task before finishing.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.IActivityMenuHandler;
import com.garnovan.taxi.android.customer.ux1.InternalManagePOIPack;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConstants;
import com.garnovan.taxi.android.customer.ux1.api.DefaultFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderRequestInfo;
import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewAction;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.map_address_connector.ILocAddressSelectionHelperParent;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.map_address_connector.IMapAddressConnectorZ;
import com.garnovan.taxi.android.customer.ux1.uinew.map.IMapComponentWrapper;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.favorites.EnterAddressNameScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux4.R;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;

public class SelectLocationFromMapScreen_ux4 extends CommonMapCenterAnimScreen_ux4 implements ILocAddressSelectionHelperParent {

	protected IMapAddressConnectorZ curMapAddressConnector;
	protected IMapComponentWrapper mapWrapper;
	private boolean enableActionBarButton;
	private ImageButton buttonCenterMap;
	private AddressSelectorUX4Helper helperPointZ;
	private View panelTopBarPointZ;
	private View panelTopBarPoints;

	/**
	 * Request pack from the constructor; onAllWorkDone writes the chosen location into its
	 * responseSelectedLab.
	 */
	private InternalManagePOIPack inreqpack;
	/**
	 * Pack last sent to a search screen; on the next ownership gain its responseSelectedLab, if
	 * set, repositions the connector and the pack is dropped.
	 */
	private InternalManagePOIPack lastoutreqpack;
	/**
	 * Start location, applied on the first ownership gain only and then nulled so returning from
	 * another screen does not reset the map.
	 */
	private LocAddressBean initialLab;
	private ActivityExtension localActivityExtension = new ActivityExtension();
	/**
	 * Copies of the start location that are kept only for the init log and for the distance
	 * written by onAllWorkDone.
	 */
	private LocAddressBean debuginitialLab;
	private LocalPOI debuginitialLPoi;
	/**
	 * Pending naming request handed to EnterAddressNameScreen; it is read and cleared on the next
	 * ownership gain.
	 */
	private EnterAddressNameScreen.NameOperationWrapper reqdata;
	private LocalPOI reqcurrentPOI;
	/**
	 * Chosen before the asynchronous save so that the completion callback shows the matching
	 * create or update toast.
	 */
	private int savedToastMessageId;

	public SelectLocationFromMapScreen_ux4(SingletonsHolder singletonsHolder, Object reqdata) {
		super(singletonsHolder, R.layout.screen_ux4_select_location_from_map);
		// The cast throws ClassCastException unless the caller passes an InternalManagePOIPack.
		inreqpack = (InternalManagePOIPack) reqdata;
		screenDebugPrefix = "select_from_map__" + SelectUtils.getDebugSuffix(inreqpack);
		logScreenExit = true;
	}

	@Override
	protected void createView() {
		super.createView();

		panelTopBarPointZ = findById(R.id.panelTopBarPointZ);
		panelTopBarPointZ.setSelected(true);
		panelTopBarPointZ.setOnClickListener(protectedonClickListener);
		// The helper gets component id 4 in mode 17207 and 3 in every other mode.
		int compid = (inreqpack.selectMode == 17207) ? 4 : 3;
		helperPointZ = new AddressSelectorUX4Helper(singletonsHolder, panelTopBarPointZ, compid, this);

		mapWrapper = MainActivityTmp.getMapWrapper();

		// center map button
		buttonCenterMap = (ImageButton) findById(R.id.buttonCenterMap);
		buttonCenterMap.setOnClickListener(protectedonClickListener);

		// The connector is owned by the helper; all location reads and map state in this screen go
		// through it.
		curMapAddressConnector = helperPointZ.mapAddressConnector;

		panelTopBarPoints = findById(R.id.panelTopBarPoints);

		int screenTitleId = R.string.screen_ux4_select_location_from_map__title_allcaps;
		int screenButtonTitleId = R.string.screen_ux4_select_location_from_map__button_confirm;

		// Modes 17207, 17223 and 17224 also set enableActionBarButton, which lets the options menu
		// offer the address search. Any unlisted mode keeps the default title, installs no
		// indicators and shows no menu.
		switch (inreqpack.selectMode) {
		case 17203:
			installIndicatorsForPointZ();
			break;
		case 17207:
			installIndicatorsForPointB();
			enableActionBarButton = true;
			break;

		case 17221:
			screenTitleId = R.string.screen_ux4_select_location_from_list__point_a_title_allcaps;
			installIndicatorsForPointA();
			break;
		case 17222:
			screenTitleId = R.string.screen_ux4_select_location_from_list__point_b_title_allcaps;
			installIndicatorsForPointB();
			break;
		case 17223:
			screenTitleId = R.string.screen_ux4_select_location_from_list__point_a_title_allcaps;
			installIndicatorsForPointA();
			enableActionBarButton = true;
			break;
		case 17224:
			screenTitleId = R.string.screen_ux4_select_location_from_list__point_b_title_allcaps;
			installIndicatorsForPointB();
			enableActionBarButton = true;
			break;

		default:
			break;

		}

		setScreenTitle(screenTitleId);
		installActionButton(screenButtonTitleId);

		// The debug copies below outlive initialLab, so the distance can still be logged after
		// initialLab is cleared.
		initialLab = inreqpack.initialLab;
		debuginitialLab = null;
		debuginitialLPoi = null;
		String debuginitialText = "";

		if (initialLab != null) {
			debuginitialLab = initialLab;
			debuginitialLPoi = U.createLocalPOIFromLab(debuginitialLab);
			debuginitialText = " [address: " + initialLab.getProcessedResolvedAddress() + "]";
			// The server id and name are logged only when the id is above zero.
			if (debuginitialLPoi.getServerPoiId() > 0) {
				debuginitialText += " [id: " + debuginitialLPoi.getServerPoiId() + ", serverName: " + debuginitialLPoi.getServerPOIName() + "]";
			}
		}
		L.warn("[" + screenDebugPrefix + "] init" + debuginitialText);
	}

	@Override
	public void showView() {
		super.showView();
	}

	@Override
	public void refresh() {
		super.refresh();
		syncUI();
	}

	@Override
	public void onPreGotScreenOwnership() {
		super.onPreGotScreenOwnership();
		// needed because we want handle menu events
		singletonsHolder.activityProxy.setActivityExtension(localActivityExtension);
		// The phase stays PHASE_ENTERING_SCREEN until onGotScreenOwnership moves it to
		// PHASE_ADDRESS_RESOLVED.
		setAddressChangePhase(PHASE_ENTERING_SCREEN);
	}

	@Override
	public void onGotScreenOwnership() {
		super.onGotScreenOwnership();
		setAddressChangePhase(PHASE_ADDRESS_RESOLVED);

		// Overlay mode 1 is set while this screen owns the map; onLostScreenOwnership restores 0.
		mapWrapper.setTmpOverlayMode(1);

		// The start location wins on first entry. Later entries use the search screen's result; if
		// that result is null, the pack is kept and the connector keeps its last location.
		if (initialLab != null) {
			curMapAddressConnector.setCurrentLab(initialLab);
			initialLab = null;
		} else {
			if (lastoutreqpack != null) {
				if (lastoutreqpack.responseSelectedLab != null) {
					curMapAddressConnector.setCurrentLab(lastoutreqpack.responseSelectedLab);
					lastoutreqpack = null;
				}
			}
		}

		// Reconnecting after setCurrentLab makes the connector start from the location chosen
		// above.
		curMapAddressConnector.reconnect();

		// reqdata is cleared before savePoi so that a second ownership gain cannot save the same
		// name twice; nothing is saved when no name was entered.
		EnterAddressNameScreen.NameOperationWrapper localreqdata = reqdata;
		reqdata = null;
		if (localreqdata != null) {
			if (localreqdata.newPoiName != null) {
				savePoi(localreqdata.newPoiName);
			}
		}
	}

	@Override
	public void onLostScreenOwnership() {
		// Undoes each step of the ownership gain so that the menu handler, overlay mode and
		// connector do not stay active under another screen.
		singletonsHolder.activityProxy.setActivityExtension(null);
		mapWrapper.setTmpOverlayMode(0);
		curMapAddressConnector.disconnect();
		doAnimResetComponents();
	}

	@Override
	public void doSyncWithLocAddressComponent() {
		syncUI();
	}

	/**
	 * While the connector reports its current location as not OK, both top panels and the action
	 * button are disabled, so a confirm or search cannot use that location.
	 */
	protected void syncUI() {
		boolean isAllOK = curMapAddressConnector.isCurrentLabOk();
		boolean isMapMoving = curMapAddressConnector.isMapMoving();
		panelTopBarPointZ.setEnabled(isAllOK);
		panelTopBarPoints.setEnabled(isAllOK);
		buttonAction_setEnabled(isAllOK);
		setAddressChangePhaseFor(isAllOK, isMapMoving);
	}

	@Override
	protected AnimatorSet prepareAnimatorSet(int mode, boolean senseOfDirection) {
		ObjectAnimator anim1 = U.buildAnimator(findViewById(R.id.panelbuttonCenterMap), 3, mode, senseOfDirection);
		ObjectAnimator anim2 = U.buildAnimator(findViewById(R.id.panelHostButtons), 1, mode, senseOfDirection);
		ObjectAnimator anim3 = U.buildAnimator(findViewById(R.id.panelTopPanelsContainer), 0, mode, senseOfDirection);

		AnimatorSet set = new AnimatorSet();
		set.playTogether(anim1, anim2, anim3);
		return set;
	}

	@Override
	protected void protectedimplonClick(View v) {

		if (v == buttonCenterMap) {
			mapWrapper.centerMapOnGPSPosition();
		} else if (v == panelTopBarPointZ) {
			// A tap acts only while the panel is selected, which createView sets.
			if (panelTopBarPointZ.isSelected()) {
				onSearchForPointZ(0);
			}
		}
	}

	/**
	 * The mode is 0 for a panel tap and 1 for the menu item, and it is forwarded in the new pack.
	 * Nothing happens when the connector has no OK location.
	 */
	private void onSearchForPointZ(int mode) {
		LocAddressBean newOutputLab = curMapAddressConnector.getCurrentLabIfOk();

		if (newOutputLab == null) {
			return;
		}

		lastoutreqpack = new InternalManagePOIPack(
				newOutputLab, inreqpack.selectMode, mode);

		// With reqdata present, server suggestions are shown: the start-point variant for mode
		// 17223, the end-point variant for every other mode. Without reqdata, only local data is
		// searched.
		if (inreqpack.reqdata != null) {
			lastoutreqpack.reqdata = inreqpack.reqdata;

			if (inreqpack.selectMode == 17223) {
				singletonsHolder.viewActionExecutor.executeAction(
						"SHOW_UX4_LOCATION_SEARCH_TYPE_SERVER_SUGGESTIONS_FOR_START_POINT", lastoutreqpack
				);
			} else {
				singletonsHolder.viewActionExecutor.executeAction(
						"SHOW_UX4_LOCATION_SEARCH_TYPE_SERVER_SUGGESTIONS_FOR_END_POINT", lastoutreqpack
				);
			}
		} else {
			singletonsHolder.viewActionExecutor.executeAction(
					"SHOW_UX4_LOCATION_SEARCH_TYPE_LOCAL_DATA_ONLY", lastoutreqpack
			);
		}
	}

	@Override
	protected void doOnAction() {
		LocAddressBean newOutputLab = curMapAddressConnector.getCurrentLabIfOk();
		if (newOutputLab == null) {
			return;
		}
		L.warn("[" + screenDebugPrefix + "]" + " doOnAction");

		LocalPOI newResolvedPOI = U.createLocalPOIFromLab(newOutputLab, LocalPOI.TYPE_USER_POI);

		// In modes 17203 and 17207 the user must name the location first; the save happens on
		// return, in onGotScreenOwnership.
		if (inreqpack.selectMode == 17203
				|| inreqpack.selectMode == 17207
		) {
			if (inreqpack.selectMode == 17203) {
				// Copying the start location's server id and name means savePoi sees an id above
				// zero and picks the update toast rather than the create toast.
				if (inreqpack.initialLab != null) {
					LocalPOI dbgPOI = U.createLocalPOIFromLab(inreqpack.initialLab);
					newResolvedPOI.setServerPoiId(dbgPOI.getServerPoiId());
					newResolvedPOI.setServerPOIName(dbgPOI.getServerPOIName());
				}
			}

			reqcurrentPOI = newResolvedPOI;
			reqdata = new EnterAddressNameScreen.NameOperationWrapper(inreqpack, reqcurrentPOI);
			singletonsHolder.viewActionExecutor.executeAction(
					new ViewAction(EnterAddressNameScreen.class), reqdata
			);

		} else {
			onAllWorkDone(newResolvedPOI, false);
		}

	}

	/**
	 * Publishes the result into inreqpack and builds a log line. Saved POIs always log their id,
	 * while merely set ones log it only when it is above zero. When a start location existed, the
	 * old address and the distance from it to the new point are appended.
	 */
	public void onAllWorkDone(LocalPOI newResolvedPOI, boolean wasPoiSaved) {
		String eventLogEntry = "";
		String debugInfo = "";

		inreqpack.responseSelectedLab = U.createFromPOI(newResolvedPOI);
		if (newResolvedPOI != null) {
			debugInfo = "[address: " + inreqpack.responseSelectedLab.getProcessedResolvedAddress() + "]";

			if (wasPoiSaved) {
				eventLogEntry = "saved " + debugInfo;
				eventLogEntry += " [id: " + newResolvedPOI.getServerPoiId() + ", serverName: " + newResolvedPOI.getServerPOIName() + "]";
			} else {
				eventLogEntry = "set " + debugInfo;
				if (newResolvedPOI.getServerPoiId() > 0) {
					eventLogEntry += " [id: " + newResolvedPOI.getServerPoiId() + ", serverName: " + newResolvedPOI.getServerPOIName() + "]";
				}
			}

			if (debuginitialLPoi != null) {
				float diffMeters = U.distanceBetween(
						newResolvedPOI.getLatitude(), newResolvedPOI.getLongitude(),
						debuginitialLPoi.getLatitude(), debuginitialLPoi.getLongitude()
				);
				eventLogEntry += " old: [address: " + debuginitialLab.getProcessedResolvedAddress() + "]";
				if (debuginitialLPoi.getServerPoiId() > 0) {
					eventLogEntry += " [id: " + debuginitialLPoi.getServerPoiId() + ", serverName: " + debuginitialLPoi.getServerPOIName() + "]";
				}
				eventLogEntry += " distance: " + U.formatPointTwoDigits(diffMeters);
			}

		}

		// In affiliate mode the result becomes the order's second point and the confirm screen
		// opens, with the screen one below removed after the animation; otherwise the screen
		// closes with the log line.
		if (inreqpack.hack_is_ux4_affiliate_code_select_end_point_mode) {
			logScreenEvent("onAllWorkDone - affiliate_mode - open confirm screen");
			// affiliate mode: set the end point of the order and send the user to the confirm order screen
			LocalOrderRequestInfo localOrder = singletonsHolder.model.getLocalOrderRequestInfo();
			localOrder.setSecondLab(inreqpack.responseSelectedLab);
			localOrder.useSecondPoint(true);

			singletonsHolder.viewActionExecutor.executeAction(
					"SHOW_UX4_CONFIRM_ORDER",
					null, UIConstants.REMOVE_ONE_BELOW_AFTER_ANIMATION_COMPLETES
			);
		} else {
			doOnBack("onAllWorkDone - " + eventLogEntry);
		}
	}

	/**
	 * Runs only after doOnAction has set reqcurrentPOI. A null old name is logged as empty, and
	 * the entered name replaces the POI's server name before the create-or-update task starts.
	 */
	private void savePoi(String enteredName) {
		String oldName = reqcurrentPOI.getServerPOIName();
		if (oldName == null) {
			oldName = "";
		}
		logScreenEvent("enter_poi_name - done [" + enteredName + "] was [" + oldName + "]");

		reqcurrentPOI.setServerPOIName(enteredName);

		if (reqcurrentPOI.getServerPoiId() <= 0) {
			savedToastMessageId = R.string.toast_update_address_create_ok;
		} else {
			savedToastMessageId = R.string.toast_update_address_update_ok;
		}

		// On completion the callback shows the toast chosen above and finishes with wasPoiSaved
		// set to true.
		DefaultFinishTaskCallback<Object> completeCallback = new DefaultFinishTaskCallback<Object>(singletonsHolder) {
			@Override
			public void onComplete(Object returnData) {
				x_create_or_update_address_implonComplete(returnData);
			}
		};

		singletonsHolder.tasksHelper.x_create_or_update_address(
				reqcurrentPOI,
				completeCallback
		);
	}

	private void x_create_or_update_address_implonComplete(Object returnData) {
		singletonsHolder.showToast.ShowToastWithStringID(singletonsHolder.activityContext, savedToastMessageId);

		onAllWorkDone(reqcurrentPOI, true);
	}

	/**
	 * The menu is inflated only when the select mode enabled it, and every handler returns false.
	 */
	private boolean implex_onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
		if (enableActionBarButton) {
			inflater.inflate(R.menu.menu_select_from_map_1, menu);
		}
		return false;
	}

	/**
	 * The select-from-addresses item opens the address search with mode 1.
	 */
	private boolean implex_onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menuItemSelectFromAddresses) {
			onSearchForPointZ(1);
		}
		return false;
	}

	private boolean implex_onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Forwards the activity's menu callbacks to this screen's private handlers; it is installed
	 * only between onPreGotScreenOwnership and onLostScreenOwnership.
	 */
	private class ActivityExtension implements IActivityMenuHandler {

		@Override
		public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
			return implex_onCreateOptionsMenu(inflater, menu);
		}

		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			return implex_onPrepareOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			return implex_onOptionsItemSelected(item);
		}

	}

	@Override
	public boolean propagateTouchEventsToLowerViews() {
		return true;
	}

}
