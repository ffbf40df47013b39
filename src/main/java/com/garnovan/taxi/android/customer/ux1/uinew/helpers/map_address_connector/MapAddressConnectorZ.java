/*
 * Keeps an address text view and a resolve progress indicator in step with the map centre.
 * Map-centre events from a secondary navigation listener start address resolution, and the
 * resulting address bean becomes currentLab, which drives the text, the progress view and a sync
 * call to the parent. Resolution either snaps to a nearby stored user POI within a configured
 * distance, or asks the resolve provider asynchronously; the completion callback refreshes the UI
 * only if its bean is still current. connect and disconnect attach and detach the listener and
 * gate marquee scrolling, while reconnect restores the map or restarts resolution according to a
 * preset mode.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.map_address_connector;

import android.view.View;
import android.widget.TextView;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.core.lib.LocAddressBeanFixed;
import com.garnovan.core.lib.ResolveLocAddressRequest;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.uinew.map.IMapComponentWrapper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.map.IMapComponent;
import com.garnovan.taxi.android.lib.map.MapLatLng;
import com.garnovan.taxi.android.lib.map.MapNavigationListener;
import com.garnovan.taxi.android.lib.resolver_v2.IAddressLocResolveListener;
import com.garnovan.taxi.android.lib.resolver_v2.IAddressLocResolveProvider;
import com.garnovan.taxi.customer.core_impl.model.LocAddressBeanExternalData;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;

public class MapAddressConnectorZ implements IMapAddressConnectorZ {
	// Sync last address UI (Text + Progress) with currentLab when map stops (or in case of problems etc.)

	private SingletonsHolder singletonsHolder;
	private ILocAddressSelectionHelperParent parent;
	private TextView textViewAddress;

		private IMapComponentWrapper mapWrapper;
		    private IMapComponent mapComponent;
	private IAddressLocResolveProvider resolveManager;
	private Model model;

	private View progressBarResolve;
	private LocAddressBean currentLab;

	// snapping logic
	private boolean snapToExistingPOI;
	/**
	 * Read from an integer resource in the constructor; doResolveLocToAddress snaps only when the
	 * nearest user POI is strictly closer than this.
	 */
	private int smart_pickup_points_distance;

	/**
	 * Bean and status last rendered by syncLocalUIAndParentUIFromCurrentLabImpl, used to skip
	 * repeated renders of an unchanged final state.
	 */
	private LocAddressBean last2Lab;
	private int last2ResolveStatus;
	/**
	 * Consulted by reconnect only when currentLab is not a status-12 bean: 100 does nothing, 101
	 * resolves the map centre, 102 centres on GPS, and any other value throws.
	 */
	private int reconnectMode;

	private boolean isConnected;
	/**
	 * Stack traces captured at the last connect and disconnect, logged with a fresh trace when
	 * either is called twice in a row.
	 */
	private Throwable lastConnectThrowable;
	private Throwable lastDisconnectThrowable;

	private long lastConnectTime;
	private long lastDisconnectTime;

	// debug info
	private LocAddressBean lastLabWithInfo;
	private LocAddressBean lastLabWithSmartSnap;
	/**
	 * Number of bean changes since the last bean that carried point-source information; 0 means
	 * the current bean is that bean.
	 */
	private int counterMovesAfterLastLabWithInfo;

	/**
	 * Track the user-gesture phase sequence only for consistency warnings; -1 means no gesture is
	 * in progress.
	 */
	private int lastChangeType = -1;
	private int lastChangePhase = -1;

	public MapAddressConnectorZ(
				final SingletonsHolder singletonsHolder,
				final ILocAddressSelectionHelperParent parent,
				final TextView textViewAddress, final View progressBarResolve, boolean snapToExistingPOI
			) {
		this.singletonsHolder = singletonsHolder;
		this.textViewAddress = textViewAddress;
		this.progressBarResolve = progressBarResolve;
		this.snapToExistingPOI = snapToExistingPOI;

			this.mapWrapper = MainActivityTmp.getMapWrapper();
			    this.mapComponent = MainActivityTmp.getMapComponent();
		this.model = this.singletonsHolder.model;
		this.resolveManager = this.singletonsHolder.addressLocResolveProvider;
		this.parent = parent;

		smart_pickup_points_distance = singletonsHolder.activityContext.getResources().getInteger(R.integer.smart_pickup_points_distance);
	}

	public MapAddressConnectorZ (
			final SingletonsHolder singletonsHolder, final ILocAddressSelectionHelperParent parent,
			final TextView textViewAddress, final View progressBarResolve
	) {
		this(singletonsHolder, parent, textViewAddress, progressBarResolve, false);
	}

	// listeners:
	private IAddressLocResolveListener addressLocResolveListener = new IAddressLocResolveListener() {
		@Override
		public void onResolveDone(ResolveLocAddressRequest resolveLocAddressRequest, LocAddressBean lab) {
			// Forwards every resolve completion; implonResolveDone filters out stale ones.
			implonResolveDone(resolveLocAddressRequest, lab);
		}
	};

	private MapNavigationListener mapNavigationListener = new MapNavigationListener() {
		@Override
		public void onMapCenterChanging(MapLatLng latLng, int changeType, int changePhase) {
			// Installed as the map's secondary listener by connect and removed by disconnect; zoom
			// changes are ignored.
			implonMapCenterChanging(latLng, changeType, changePhase);
		}

		@Override
		public void onMapZoomChanged(float newZoom) {
		}
	};

	public void connect() {
		// A repeated connect is logged with both stack traces but still proceeds.
		if (isConnected) {
			L.warn("   ** MapAddressConnectorZ - (isConnected)");
			L.warn("   ** prev: " + lastConnectTime, lastConnectThrowable);
			L.warn("   **  now: " + System.currentTimeMillis(), new RuntimeException());
		}
		lastConnectThrowable = new RuntimeException(); lastConnectTime = System.currentTimeMillis();
		isConnected = true;
		// isConnected is set first, so this re-enables marquee scrolling if the last text asked
		// for it.
		syncAddressScroll();
		this.mapComponent.setSecondaryMapNavigationListener(mapNavigationListener);
	}

	@Override
	public void disconnect() {
		if (!isConnected) {
			L.warn("   ** MapAddressConnectorZ - (!isConnected)");
			L.warn("   ** prev: " + lastDisconnectTime, lastDisconnectThrowable);
			L.warn("   **  now: " + System.currentTimeMillis(), new RuntimeException());
		}
		lastDisconnectThrowable = new RuntimeException(); lastDisconnectTime = System.currentTimeMillis();
		// Cleared before syncAddressScroll so the text view stops scrolling.
		isConnected = false;
		syncAddressScroll();
		this.mapComponent.setSecondaryMapNavigationListener(null);
	}

	private boolean isMapMoving;

	@Override
	public boolean isMapMoving() {return isMapMoving;}

	@Override
	public void setCurrentLab(final LocAddressBean lab) {
		setCurrentLabImpl(lab, true);
	}

	private void setCurrentLabImpl(final LocAddressBean value) {
		setCurrentLabImpl(value, false);
	}

	public String getPointDebugInfo() {
		// Builds a debug line from the last informative bean. Example: its point info is X, two
		// moves followed, and the current bean is D metres from it, giving "X [D / 2]"; if the
		// current bean is not a snap but an earlier one was, a "[was_snap: ...]" part follows; a
		// snapped current bean adds the prefix "snap [distance] ".
		if (lastLabWithInfo == null && currentLab == null) return "";
		boolean cur_is_snap = false;
		String cur_smartSnapDistance = null;
		if (currentLab != null && currentLab.getExternalData() != null) {
			LocAddressBeanExternalData oExternalData = (LocAddressBeanExternalData) currentLab.getExternalData();
			cur_is_snap = oExternalData.is_smart_snap;
			cur_smartSnapDistance = oExternalData.smartSnapDistance;
		}
		String cur_pinfo = U.getPointInfo(lastLabWithInfo);
		String cur_diffDetails = "N/A";

		if (null == cur_pinfo) cur_pinfo = "N/A";

		if (counterMovesAfterLastLabWithInfo > 0) {
			cur_diffDetails = lastLabWithInfo != null && currentLab != null ? ("" + U.formatPointTwoDigits(U.distanceBetween(
					lastLabWithInfo.getLatitude(), lastLabWithInfo.getLongitude(), currentLab.getLatitude(), currentLab.getLongitude()))) : "N/A";

			String cur_diffDetailsSnap = "N/A";
			if (lastLabWithSmartSnap != null && currentLab != null)
				cur_diffDetailsSnap = "" + U.formatPointTwoDigits(U.distanceBetween(
						lastLabWithSmartSnap.getLatitude(), lastLabWithSmartSnap.getLongitude(), currentLab.getLatitude(), currentLab.getLongitude()));

			cur_pinfo += " [" + cur_diffDetails + " / " + counterMovesAfterLastLabWithInfo + "]";
			if (!cur_is_snap && lastLabWithSmartSnap != null) {
				cur_pinfo += " [was_snap: " + cur_diffDetailsSnap + "]";
			}
		}

		if (cur_is_snap) {
			cur_pinfo = "snap [" + cur_smartSnapDistance + "] " + cur_pinfo;
		}

		return cur_pinfo;
	}

	private void setCurrentLabImpl(final LocAddressBean value, final boolean callSyncUIThings) {
		currentLab = value;
		boolean cur_is_smart_snap = (currentLab != null && currentLab.getExternalData() != null && ((LocAddressBeanExternalData) currentLab.getExternalData()).is_smart_snap);
		// True for the first non-null bean after a reset, or for any bean with a point source.
		boolean cur_hasInformation = ((this.lastLabWithInfo == null && currentLab != null) || U.getPointSource(this.currentLab) != null);
		// A null bean resets all debug tracking, including the last snapped bean.
		if (currentLab == null) {
			this.lastLabWithInfo = null;
			this.lastLabWithSmartSnap = null;
			this.counterMovesAfterLastLabWithInfo = 0;
		} else if (cur_hasInformation) {
			this.lastLabWithInfo = currentLab;
			this.counterMovesAfterLastLabWithInfo = 0;
			// An informative bean without point info is tagged "from_map", which replaces its
			// external data, and counted as one move, so the first plain map bean after a reset
			// shows a counter of 1.
			if (U.getPointInfo(lastLabWithInfo) == null) {
				lastLabWithInfo.setExternalData(LocAddressBeanExternalData.createXExternalData("from_map"));
				this.counterMovesAfterLastLabWithInfo++;
			}
		} else {
			this.counterMovesAfterLastLabWithInfo++;
		}
		// lastLabWithSmartSnap is kept across later non-snap beans until a null bean resets it.
		if (cur_is_smart_snap)
			this.lastLabWithSmartSnap = currentLab;

		// Always re-renders, whatever the flag passed in.
		syncLocalUIAndParentUIFromCurrentLab();
	}

	// ON RESOLVE DONE:

	private void implonResolveDone(final ResolveLocAddressRequest resolveLocAddressRequest, final LocAddressBean lab) {
		// Identity check: a completion for a bean that has since been replaced by a newer resolve
		// or a snap is ignored; the refresh is posted to the UI thread rather than run inside the
		// callback.
		if (getCurrentInternalLab() != lab) return;
		U.postToUIThread(new Runnable() {@Override public void run() {syncLocalUIAndParentUIFromCurrentLab();}});
	}

	// change types: 11010 user, 11011 device location; phases: 11020 start, 11021 move, 11022 stop, 11023 cancel
	private void implonMapCenterChanging(final MapLatLng latLng, final int changeType, final int changePhase) {
		// Bookkeeping for user gestures only; it logs when the expected order (start 11020, moves
		// 11021, then stop 11022 or cancel 11023) is broken and never changes the flow below.
		if (changeType == 11010) {
			if (lastChangeType != -1 && lastChangeType != changeType) {
				L.warn(" ** implonMapCenterChanging check19 - diff [" + lastChangeType + " / " + lastChangePhase + "] [" + changeType + " / " + changePhase + "]");
			}
			if (changePhase == 11022) {
				if (lastChangePhase != 11020) {
					L.warn(" ** implonMapCenterChanging check29 - diff [" + lastChangeType + " / " + lastChangePhase + "] [" + changeType + " / " + changePhase + "]");
				}
				lastChangeType = -1;
				lastChangePhase = -1;
			} else if (changePhase == 11023) {
				if (lastChangePhase != 11020) {
					L.warn(" ** implonMapCenterChanging check3 - diff [" + lastChangeType + " / " + lastChangePhase + "] [" + changeType + " / " + changePhase + "]");
				}
				lastChangeType = -1;
				lastChangePhase = -1;
			} else if (changePhase == 11021) {
				if (lastChangePhase != 11020) {
					L.warn(" ** implonMapCenterChanging check4 - diff [" + lastChangeType + " / " + lastChangePhase + "] [" + changeType + " / " + changePhase + "]");
				}
			} else {
				if (lastChangePhase != -1) {
					L.warn(" ** implonMapCenterChanging check5 - diff [" + lastChangeType + " / " + lastChangePhase + "] [" + changeType + " / " + changePhase + "]");
				}
				lastChangeType = changeType;
				lastChangePhase = changePhase;
			}
		}
		if (DevConstants.debugMapEditMode) L.log("[loc_helper] implonMapCenterChanging: " + changeType + " / " + changePhase + " / " + latLng);
		// Only user drags (11010) and device-location moves (11011) lead to resolution.
		if (changeType != 11010 && changeType != 11011) return;
		// User phases other than stop, or a cancel with coordinates, only update the moving flag:
		// start sets it, a cancel without coordinates clears it without resolving, and moves do
		// nothing.
		if (changeType == 11010 &&
				!(changePhase == 11022 ||
						(changePhase == 11023 && latLng != null))) {
			if (changePhase == 11020) {
				onMapMoveStarted();
			} else if (changePhase == 11023) {
				onMapMoveCompleted();
			}
			return;
		}
		// Device-location changes resolve only on their start phase.
		if (changeType == 11011 &&
				changePhase != 11020) return;
		if (changeType == 11010) {
			onMapMoveCompleted();
		}
		// User stops resolve with no reason tag; device-location changes are tagged "device_loc".
		doResolveMapLatLngToAddress(latLng, changeType == 11011 ? "device_loc" : null);
	}

	private void onMapMoveStarted() {
		// While this is set, isCurrentLabOk returns false and status-12 beans do not overwrite the
		// text.
		isMapMoving = true;
		String newCurrentTextAddress = singletonsHolder.application.getString(R.string.screen_ux4_map_connector__resolve_point_selection_in_progress);
		textViewAddress_setText(newCurrentTextAddress, false);
		this.parent.doSyncWithLocAddressComponent();
	}

	private void onMapMoveCompleted() {
		isMapMoving = false;
	}

	private void doResolveLocToAddress(ResolveLocAddressRequest resolveLocAddressRequest, String changeReason) {
		LocAddressBean resolveInProgressForLab;
		// The map point is wrapped as a temporary POI with an empty address to search the user's
		// POIs. Example: with a resource distance of 30, a POI 12.5 away is snapped and one at
		// exactly 30 is not. A snapped bean keeps the requested coordinates but takes the POI's
		// resolved address, and no provider call is made.
		if (snapToExistingPOI) {
			LocalPOI newLocalPOI = U.createLocalPOIFromLab(new LocAddressBeanFixed(
				resolveLocAddressRequest.latitude, resolveLocAddressRequest.longitude, "", LocAddressBeanExternalData.createNullExternalData()
			));
			LocalPOI oNewNearestPOI = singletonsHolder.model.getLocalPOIPack().findNearestUserPOI(newLocalPOI, singletonsHolder.commonHelper);
			if (oNewNearestPOI != null) {
				float newLocalDistance = U.distanceBetween(
					oNewNearestPOI.getLatitude(), oNewNearestPOI.getLongitude(),
					newLocalPOI.getLatitude(), newLocalPOI.getLongitude()
				);
				if (newLocalDistance < smart_pickup_points_distance) {
					String newAddr_afterResolve = oNewNearestPOI.getResolvedAddress();
					LocAddressBeanExternalData classInternalAndExternalData = LocAddressBeanExternalData.createDataForSnappedPOI(oNewNearestPOI, changeReason, "" + U.formatPointTwoDigits(newLocalDistance));
					setCurrentLabImpl(new LocAddressBeanFixed(resolveLocAddressRequest.latitude, resolveLocAddressRequest.longitude, newAddr_afterResolve, classInternalAndExternalData));
					return;
				}
			}
		}
		// The returned bean becomes currentLab, so the later callback passes the identity check in
		// implonResolveDone.
		resolveInProgressForLab = resolveManager.asyncResolve(resolveLocAddressRequest, addressLocResolveListener);
		// A reason tag replaces the bean's external data; with a null reason the provider's data
		// is left as is.
		if (changeReason != null)
			resolveInProgressForLab.setExternalData(LocAddressBeanExternalData.createXExternalData(changeReason));

		setCurrentLabImpl(resolveInProgressForLab);
	}

	private void doResolveMapLatLngToAddress(MapLatLng onCoord) {
		doResolveMapLatLngToAddress(onCoord, null);
	}

	private void doResolveMapLatLngToAddress(MapLatLng onCoord, String changeReason) {
		String newAddr_startResolve = singletonsHolder.application.getString(R.string.screen_ux4_map_connector__resolve_resolve_address_in_progress);
		// The progress text is shown before resolution starts, so a snap immediately replaces it.
		textViewAddress_setText(newAddr_startResolve, false);
		// A null coordinate falls back to the current map centre; reconnect mode 101 relies on
		// this.
		if (onCoord == null) onCoord = mapComponent.getMapCenter();
		doResolveLocToAddress(new ResolveLocAddressRequest(singletonsHolder.taxistartsSolrResolver, onCoord.latitude, onCoord.longitude, singletonsHolder.application, singletonsHolder.communicator), changeReason);
	}

	private void showNewStreetNameAndNumber(String address) {
		textViewAddress_setText(address, true);
		// An address built from coordinates is replaced by the configurable non-scrolling label,
		// so the text is set twice.
		if (U.isAddressFromCoordinates(address)) {
			textViewAddress_setText(singletonsHolder.application.getString(noTextAddressLabelId), false);
		}
	}

	private int noTextAddressLabelId = R.string.screen_ux4_map_connector__resolve_no_text_address;
	/**
	 * 0 means a null bean leaves the text unchanged; only positive ids are shown.
	 */
	private int nullLabAddressLabelId = 0;
	public void setNoTextAddressLabel(int noTextAddressLabelId) {this.noTextAddressLabelId = noTextAddressLabelId;}
	public void setNullLabAddressLabelId(int nullLabAddressLabelId) {this.nullLabAddressLabelId = nullLabAddressLabelId;}

	private boolean lastshouldScroll;
	private void textViewAddress_setText(String text, boolean shouldScroll) {
		textViewAddress.setText(text);
		lastshouldScroll = shouldScroll;
		syncAddressScroll();
	}
	private void syncAddressScroll() {
		// Marquee scrolling runs only while connected and when the last text requested scrolling.
		textViewAddress.setSelected(lastshouldScroll && isConnected);
	}

	private void syncLocalUIAndParentUIFromCurrentLab() {
		// The local views are updated before the parent syncs.
		syncLocalUIAndParentUIFromCurrentLabImpl();
		this.parent.doSyncWithLocAddressComponent();
	}

	private void syncLocalUIAndParentUIFromCurrentLabImpl() {
		LocAddressBean lab = currentLab;
		int RETVAL_UI_IN_PROGRESS = 2;
		int RETVAL_UI_OK = 1;
		int RETVAL_UI_ERROR = 0;
		// -101 stands for a null bean throughout the render.
		int resolveStatus = lab == null ? -101 : lab.getResolveStatus();
		boolean isResolveLoc = lab == null || lab.isResolveLocToAddress();
		boolean isAddressFromCoords = lab != null && lab.getResolveStatus() == 12 && lab.getNumberOfResults() == 0;
		if (!isResolveLoc) throw new RuntimeException("(!isResolveLocToAddress)");
		// Failed beans (negative status) and status-12 beans with no results are swapped for a
		// dummy bean, also stored in currentLab, and their status is read again.
		if (lab != null && (resolveStatus < 0 || isAddressFromCoords)) lab = currentLab = U.createDummyLabWhenAdressNotResolved(lab);
		resolveStatus = lab == null ? -101 : lab.getResolveStatus();
		// An unchanged bean and status is skipped, except statuses 0 and 11, which render every
		// time.
		if (last2Lab == lab && last2ResolveStatus == resolveStatus && resolveStatus != 0 && resolveStatus != 11) return;
		last2Lab = lab;
		last2ResolveStatus = resolveStatus;
		int uiState = RETVAL_UI_IN_PROGRESS;
		if (lab == null) {
			if (!isMapMoving() && nullLabAddressLabelId > 0) {
				String newCurrentTextAddress = singletonsHolder.application.getString(nullLabAddressLabelId);
				textViewAddress_setText(newCurrentTextAddress, false);
			}
			return;
		}
		// 0 and 11 keep the progress view visible; 12 shows the address unless the map is moving;
		// every other status counts as an error and hides it.
		switch (resolveStatus) {
			case 0:
			case 11: {
				break;
			}
			case 12: {
				if (!isMapMoving()) {
					if (lab.getNumberOfResults() > 0) {
						showNewStreetNameAndNumber(lab.getProcessedResolvedAddress());
					} else {
						showNewStreetNameAndNumber("");
					}
				}
				uiState = RETVAL_UI_OK;
				break;
			}
			case -21:
			case -22:
			case -31: {
				uiState = RETVAL_UI_ERROR;
				break;
			}
			case -101: {
				L.warn("case -101: " + last2Lab + " / " + last2ResolveStatus);
				uiState = RETVAL_UI_ERROR;
				break;
			}
			default: {
				uiState = RETVAL_UI_ERROR;
				break;
			}
		}
		// set ui state
		if (uiState == RETVAL_UI_IN_PROGRESS) {
			progressBarResolve.setVisibility(View.VISIBLE);
		} else {
			progressBarResolve.setVisibility(View.INVISIBLE);
		}
	}

	public LocAddressBean getCurrentInternalLab() {return currentLab;}

	public LocAddressBean getCurrentLabIfOk() {return isCurrentLabOk() ? currentLab : null;}

		public void centerMapOnGPSPosition() {this.mapWrapper.centerMapOnGPSPosition();}

	/**
	 * Usable only when the map is still and the bean resolved with status 12 and at least one
	 * result; getCurrentLabIfOk returns null otherwise.
	 */
	public boolean isCurrentLabOk() {
		if (isMapMoving) return false;
		if (currentLab == null) return false;
		return currentLab.getResolveStatus() == 12 && currentLab.getNumberOfResults() > 0;
	}

	@Override
	public void setReconnectMode(int reconnectMode) {
		this.reconnectMode = reconnectMode;
	}

	@Override
	public void reconnect() {
		// The mode is read before connect so the branch below uses the value set beforehand.
		int cur_reconnectMode = this.reconnectMode;
		// 1. set state:
		isMapMoving = false;
		connect();
		// A resolved bean takes priority over the mode: the map is recentred on it instead.
		if (currentLab != null && currentLab.getResolveStatus() == 12) {
			MapLatLng oLatLng = new MapLatLng(currentLab.getLatitude(), currentLab.getLongitude());
			this.mapWrapper.centerMap(oLatLng);
		} else if (cur_reconnectMode == 100) {
			// nop
		} else if (cur_reconnectMode == 101) {
			doResolveMapLatLngToAddress(null);
		} else if (cur_reconnectMode == 102) {
			centerMapOnGPSPosition();
		} else {
			throw new RuntimeException("unexpected mode [" + cur_reconnectMode + "]");
		}
	}

	@Override
	public void setCurrentLabAndSyncMap(LocAddressBean oLab) {
		setCurrentLab(oLab);
		// The map is recentred only for a resolved bean; other beans change the address state
		// alone.
		if (oLab != null && oLab.getResolveStatus() == 12) {
			MapLatLng oMapLatLng = new MapLatLng(oLab.getLatitude(), oLab.getLongitude());
			this.mapWrapper.centerMap(oMapLatLng);
		}
	}
}
