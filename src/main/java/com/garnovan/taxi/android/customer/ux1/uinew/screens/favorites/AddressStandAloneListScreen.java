/*
 * Lists the user's favourite addresses and routes each user action to creating, editing or
 * deleting one. AddressListAdapter supplies the rows. Tapping a row or the bottom action button
 * leads to doManagePoi, while a row's popup button opens a popup whose chosen action either edits
 * the address or starts a delete. A delete runs in order: confirmation dialog, then a server task
 * through tasksHelper, then a toast, a log entry and a list reload. Fields set when the popup
 * opens (objectForPopup, objectForPopupPos) and when the dialog opens (currentPOIId) carry the
 * selected address across these asynchronous callbacks.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.favorites;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnovan.taxi.android.customer.ux1.InternalManagePOIPack;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.DefaultFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.api.ITasksHelper;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogManager;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.AllUIActions;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.CommonPopupActionUIInfo;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.DefaultPopup;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.DefaultPopupActionListener;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;
import com.garnovan.taxi.customer.lib.DialogType;

/**
 * So called stand alone screen address list - including dialogs, popup
 * actions, etc.
 */
public class AddressStandAloneListScreen extends AbstractUXScreen {
	private ListView listMain;
	private AddressListAdapter adapter;
	/**
	 * Server id of the address awaiting delete confirmation; it is set when the dialog opens and
	 * read once the user confirms.
	 */
	private int currentPOIId;
	/**
	 * Address and row whose popup button was pressed last. Popup callbacks and the
	 * delete-completion log read them, and they are not cleared when the popup closes.
	 */
	private LocalPOI objectForPopup;
	private int objectForPopupPos;
	/**
	 * Lets updateListData skip logging the first reload, since createView already logged the
	 * initial count.
	 */
	private boolean isFirstListUpdate = true;

	private IDialogManager dialogManager;
	private ITasksHelper tasksHelper;

	public AddressStandAloneListScreen(SingletonsHolder singletons, Object extra) {
		super(singletons, R.layout.screen_address_list);
		this.dialogManager = singletons.dialogManager;
		this.tasksHelper = singletons.tasksHelper;
		screenDebugPrefix = "screen_fav_list";
		logScreenExit = true;
	}

	@Override
	protected void createView() {
		super.createView();
		setScreenTitle(R.string.screen_fav_addresses__title_allcaps);
		adapter = new AddressListAdapter(singletonsHolder, adapterListener);
		listMain = (ListView) findById(R.id.listMain);
		listMain.setAdapter(adapter);
		listMain.setOnItemClickListener(onItemClickListener);
		setListEmptyMessage(R.string.info_common__address_list__no_data);

		installActionButton(R.string.common_button_initiate_create_label);

		logScreenEvent("init [" + getAdapterCount() + "]");
	}

	/**
	 * On when previous screen in stack is gone - normally we have to update
	 * list data
	 */
	@Override
	public void onPreGotScreenOwnership() {
		// Reloads, re-sorts and re-filters the rows from the model each time this hook fires.
		updateListData();
	}

	public void onGotScreenOwnership() {
	}

	public void onLostScreenOwnership() {
	}

	private void updateListData() {
		adapter.reload();
		if (!isFirstListUpdate) {
			logScreenEvent("update data [" + adapter.getCount() + "]");
		}
		isFirstListUpdate = false;
	}

	private void deletePOIConfirmationDialog(int currentPOIId) {
		// The id is kept in a field because confirmDeleteDialogAction receives only the dialog's
		// action type.
		this.currentPOIId = currentPOIId;
		IDialogActionListener dal = new IDialogActionListener() {
			@Override
			public void onDialogAction(ActionType at, Object... params) {
				confirmDeleteDialogAction(at);
			}
		};
		int messageId = R.string.poi_confirm_delete_message;
		DialogContentV3.Builder builder = new DialogContentV3.Builder()
				.buttonBackTextId(R.string.dialog_common_button_back_label)
				.buttonActionTextId(R.string.dialog_common_button_confirm_label)
				.message1TextId(messageId);
		singletonsHolder.dialogManager.showDialog(dal, DialogType.COMMON_DIALOG_V3, builder.build());
	}

	/** Bottom action button pressed in the Address List screen */
	@Override
	protected void doOnAction() {
		logScreenEvent("onAction - initiate create");
		doManagePoi(null);
	}

	private void doManagePoi(LocalPOI lpoi) {
		boolean initiateCreate = (lpoi == null);
		// A null lpoi both marks the request as a create and is handed to U.createFromPOI. The
		// pack goes to the action executor under the SHOW_SELECT_ADDRESS key.
		InternalManagePOIPack pack = new InternalManagePOIPack(U.createFromPOI(lpoi), 17203, initiateCreate);
		singletonsHolder.viewActionExecutor.executeAction("SHOW_SELECT_ADDRESS", pack);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			handleItemClick(parent, view, position, id);
		}
	};

	public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
		logScreenEvent("onItemClick [" + position + "] - initiate update");
		// The position indexes the adapter's filtered, distance-sorted list, so the row's own
		// LocalPOI is passed for editing.
		doManagePoi(adapter.getItem(position).lpoi);
	}

	private void confirmDeleteDialogAction(IDialogActionListener.ActionType at) {
		// Only ACTION_BACK cancels; every other action type reported by the dialog goes on to the
		// server delete.
		if (at == IDialogActionListener.ActionType.ACTION_BACK) {
			logScreenEvent("onPopupAction - request 'delete' canceled");
			// .. do nothing more
			return;
		}
		logScreenEvent("onPopupAction - request 'delete' confirmed - call server api");
		deletePOI(currentPOIId);
	}

	private void deletePOI(int poiId) {
		@SuppressWarnings("rawtypes")
		DefaultFinishTaskCallback callback = new DefaultFinishTaskCallback<Object>(singletonsHolder) {
			@Override
			public void onComplete(Object result1) {
				handleDeleteAddressTaskComplete(result1);
			}
		};
		// The list is not touched here; it is reloaded only when the task reports completion.
		tasksHelper.delete_address(poiId, callback);
	}

	private void handleDeleteAddressTaskComplete(Object result) {
		showToastMessage(R.string.toast_update_address_delete_ok);
		// The log describes objectForPopup as it stands when the task finishes, which is the
		// address last picked in a popup.
		String poiSt = " <null>";
		if (objectForPopup != null) {
			poiSt = " [address: " + objectForPopup.getResolvedAddress() + "]";
			poiSt += " [id: " + objectForPopup.getServerPoiId() + ", serverName: " + objectForPopup.getServerPOIName() + "]";
		}
		logScreenEvent("poi deleted" + poiSt);
		// Rebuilds the rows from the model so the list reflects its current contents.
		updateListData();
	}

	private AddressListAdapter.AdapterListener adapterListener = new AddressListAdapter.AdapterListener() {
		@Override
		public void popupButtonPressed(int pos, LocalPOI lpoi, View wholeListItemView) {
			handlePopupButtonPressed(pos, lpoi, wholeListItemView);
		}
	};

	private void handlePopupButtonPressed(int pos, LocalPOI lpoi, View wholeListItemView) {
		objectForPopup = lpoi;
		// pos is the row's adapter position at press time; handlePopupShown hands it to the
		// adapter to highlight that row.
		objectForPopupPos = pos;
		CommonPopupActionUIInfo[] ACTIONS = AllUIActions.DEF_ACTIONS_ADDRESS_LIST;
		new DefaultPopup(ctx, popupActionListener, ACTIONS).showPopup(wholeListItemView);
	}

	private DefaultPopupActionListener popupActionListener = new DefaultPopupActionListener() {
		@Override
		public void onPopupShown() {
			handlePopupShown();
		}

		@Override
		public void onPopupDismissed() {
			handlePopupDismissed();
		}

		@Override
		public void onPopupItemSelected(CommonPopupActionUIInfo action) {
			handlePopupItemSelected(action);
		}
	};

	private void handlePopupShown() {
		logScreenEvent("onPopupShown [pos: " + objectForPopupPos + "] [" + adapter.getCount() + "]");

		adapter.setPopupPos(objectForPopupPos);
	}

	private void handlePopupDismissed() {
		// -1 matches no position, so every row returns to the normal background on the next
		// redraw.
		adapter.setPopupPos(-1);
	}

	private void handlePopupItemSelected(CommonPopupActionUIInfo action) {
		// Action ids other than update and delete are ignored.
		if (action.actionId == AllUIActions.ACTION_ADDRESS_UPDATE) {
			logScreenEvent("onPopupAction - initiate update");
			doManagePoi(objectForPopup);
		} else if (action.actionId == AllUIActions.ACTION_ADDRESS_DELETE) {
			logScreenEvent("onPopupAction - request 'delete'");
			// Only the server id is passed on; confirmation and the delete itself happen in later
			// callbacks.
			deletePOIConfirmationDialog(objectForPopup.getServerPoiId());
		}
	}

	int getAdapterCount() {
		return adapter.getCount();
	}
}
