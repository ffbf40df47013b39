/*
 * Lets the user pick a location from a main list, which shows either default entries or
 * text-search results, and, for some select modes, from a secondary list. The picked item is
 * written into the request pack's responseSelectedLab and the screen leaves through doOnBack.
 * createView wires the views, adapters and listeners, and syncSubheaderMode decides which
 * subheader panel and which list are visible. The options menu flips subheaderMode between 0 and
 * 1. Search text goes to tasksHelper.do_text_address_search, whose callback loads the results into
 * the main adapter. Per-row popups keep their row in objectForPopup and objectForPopupPos until an
 * action is chosen, and a confirmed delete runs a server task and then reloads both adapters.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.core.lib.ResolveLocAddressRequest;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.IActivityMenuHandler;
import com.garnovan.taxi.android.customer.ux1.InternalManagePOIPack;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.DefaultFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3Utils;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.AllUIActions;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.CommonPopupActionUIInfo;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.DefaultPopup;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.DefaultPopupActionListener;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux4.R;
import com.garnovan.taxi.customer.core_impl.model.LocalPOI;
import com.garnovan.taxi.customer.lib.DialogType;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectLocationFromSearchListScreen_ux4 extends AbstractUXScreen {

	/**
	 * Picks which menu resource implex_onCreateOptionsMenu inflates; syncSubheaderMode sets it
	 * from the visible subheader.
	 */
	private static final int MENU_BUTTON_MODE_1 = 100;
	private static final int MENU_BUTTON_MODE_2 = 101;

	/**
	 * A tab switch recomputes which subheader and list are shown, because tabs change how a
	 * non-zero subheaderMode is displayed.
	 */
	private TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			implonTabChanged(tabId);
		}
	};

	/**
	 * Installed on activityProxy while this screen holds ownership, so the activity's menu
	 * callbacks reach the implex_ methods.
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

	/**
	 * subheaderMode only ever holds 0 or 1, because it is toggled with 1 - x. The value 21 is
	 * never stored; syncSubheaderMode substitutes it when a tabHost exists.
	 */
	private static final int SUBHEADER_TYPE_1_DEFAULT = 0;
	private static final int SUBHEADER_TYPE_2_DEFAULT = 21;
	private static final int SUBHEADER_TYPE_3_RECENT_LOCATIONS = 1;

	private int subheaderMode;
	private int menuButtonMode;

	private View panelSubheaderType1;
	private View panelSubheaderType2;
	private View panelSubheaderType3;

	private View panelListMain;
	private View panelListSecondary;
	private EditText editTextSearch;
	private EditText editTextStealFocus;
	private ImageButton buttonSearch;
	private ImageButton buttonClearSearch;

	private SelectLocationFromSearchListAdapter_ux4 adapter;
	private SelectLocationFromSearchListAdapter_ux4 adapterSecondary;

	private ListView listMain;
	private ListView listSecondary;

	/**
	 * Shared by both adapters for the per-row popup button.
	 */
	public SelectLocationFromSearchListAdapter_ux4.AdapterListener adapterListener = new SelectLocationFromSearchListAdapter_ux4.AdapterListener() {
		@Override
		public void popupButtonPressed(
				int objectForPopupPos,
				SelectLocationFromSearchListAdapter_ux4.POIWrapper objectForPopup,
				View anchorView) {
			implpopupButtonPressed(objectForPopupPos, objectForPopup, anchorView);
		}

		@Override
		public boolean popupButtonIsVisible(
				SelectLocationFromSearchListAdapter_ux4.POIWrapper wrapperInfo) {
			return implpopupButtonIsVisible(wrapperInfo);
		}
	};

	/**
	 * Gates menu inflation; only syncActionButtonVisibility sets it, and only for the five modes
	 * that also get a secondary list.
	 */
	private boolean isMenuButtonDisplayed;

	/**
	 * Supplied by the caller; the selected location is handed back through its
	 * responseSelectedLab.
	 */
	private InternalManagePOIPack inreqpack;

	private ActivityExtension localActivityExtension = new ActivityExtension();

	/**
	 * True once a search has completed and false after clearing; it only changes log text.
	 */
	private boolean isSearchDisplayed;

	/**
	 * Holds the server POI id between the confirm dialog and the delete task, since the dialog
	 * answers asynchronously.
	 */
	private int currentPOIForDeleteId;

	/**
	 * The row whose popup is open, read later by the popup callbacks.
	 */
	private SelectLocationFromSearchListAdapter_ux4.POIWrapper objectForPopup;
	private int objectForPopupPos;
	private DefaultPopupActionListener popupActionListener = new DefaultPopupActionListener() {

		@Override
		public void onPopupShown() {
			implonPopupShown();
		}

		@Override
		public void onPopupDismissed() {
			implonPopupDismissed();
		}

		@Override
		public void onPopupItemSelected(CommonPopupActionUIInfo selectedActionUIInfo) {
			implonPopupItemSelected(selectedActionUIInfo);
		}
	};

	/**
	 * Stays false through most of createView, so the first syncSubheaderMode call writes no list
	 * log. It becomes true once both adapters exist.
	 */
	private boolean logListChanges;

	/**
	 * Construction fails if the object is not an InternalManagePOIPack (ClassCastException). It
	 * also fails if its selectMode is outside the six cases getDebugSuffix accepts
	 * (RuntimeException).
	 */
	public SelectLocationFromSearchListScreen_ux4(SingletonsHolder singletonsHolder, Object inreqpackAsObject) {
		super(singletonsHolder, R.layout.screen_ux4_select_location_from_list);
		inreqpack = (InternalManagePOIPack) inreqpackAsObject;
		screenDebugPrefix = "select_from_list" + "__" + SelectUtils.getDebugSuffix(inreqpack);
		logScreenExit = true;
	}

	@Override
	protected void implonTabChanged(String tabId) {
		syncSubheaderMode();
	}

	@Override
	protected void createView() {
		super.createView();

		panelSubheaderType1 = findById(R.id.panelSubheaderType1);
		panelSubheaderType2 = findById(R.id.panelSubheaderType2);
		panelSubheaderType3 = findById(R.id.panelSubheaderType3);

		panelListMain = findById(R.id.panelListMain);
		panelListSecondary = findById(R.id.panelListSecondary);

		adapter = new SelectLocationFromSearchListAdapter_ux4(
				singletonsHolder, inreqpack, adapterListener);
		listMain = (ListView) findById(R.id.listMain);
		listMain.setAdapter(adapter);
		listMain.setOnItemClickListener(protectedonItemClickListener);

		// The empty-list text depends on the select mode; see getListEmptyMessageId.
		setListEmptyMessage(getListEmptyMessageId());

		int titleLid = R.string.screen_ux4_select_location_from_list__title_allcaps;

		// Modes 17221 and 17223 get the point A title, 17222 and 17224 the point B title, and
		// every other mode the generic title.
		if (inreqpack.selectMode == 17221
				|| inreqpack.selectMode == 17223) {
			titleLid = R.string.screen_ux4_select_location_from_list__point_a_title_allcaps;
		} else if (inreqpack.selectMode == 17222
				|| inreqpack.selectMode == 17224) {
			titleLid = R.string.screen_ux4_select_location_from_list__point_b_title_allcaps;
		}

		setScreenTitle(titleLid);

		// Initial value only; syncSubheaderMode below overwrites it from the subheader mode.
		menuButtonMode = MENU_BUTTON_MODE_1;
		syncActionButtonVisibility();

		buttonClearSearch = (ImageButton) findById(R.id.buttonClearSearch);
		buttonClearSearch.setOnClickListener(protectedonClickListener);
		buttonSearch = (ImageButton) findById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(protectedonClickListener);

		editTextSearch = (EditText) findById(R.id.editTextSearch);
		editTextSearch.setOnEditorActionListener(protectedonEditorActionListener);
		editTextStealFocus = (EditText) findById(R.id.editTextStealFocus);

		// Moves focus to editTextStealFocus so editTextSearch does not start focused.
		cleanupFocus();

		String initLabResolvedAddress = null;
		if (inreqpack.initialLab != null) {
			initLabResolvedAddress = inreqpack.initialLab.getProcessedResolvedAddress();
			// Addresses built from coordinates are not prefilled. The field is set to empty text,
			// and the init log then shows "search text []".
			if (U.isAddressFromCoordinates(initLabResolvedAddress)) {
				initLabResolvedAddress = "";
			}
			editTextSearch.setText(initLabResolvedAddress);
		}

		// A non-zero ux4_initDisplayMode flips subheaderMode from 0 to 1, so the screen opens on
		// the secondary list.
		if (inreqpack.ux4_initDisplayMode != 0) {
			subheaderMode = 1 - subheaderMode;
		}

		syncSubheaderMode();

		// The secondary adapter, built with the extra argument 1, and its list exist only for
		// these five modes. For other modes adapterSecondary and listSecondary stay null, which
		// the null checks in logging and reload rely on.
		if (inreqpack.selectMode == 17221
				|| inreqpack.selectMode == 17222
				|| inreqpack.selectMode == 17223
				|| inreqpack.selectMode == 17224
				|| inreqpack.selectMode == 17207) {
			adapterSecondary = new SelectLocationFromSearchListAdapter_ux4(singletonsHolder,
					inreqpack, 1,
					adapterListener);
			listSecondary = (ListView) findById(R.id.listSecondary);
			listSecondary.setAdapter(adapterSecondary);
			listSecondary.setOnItemClickListener(protectedonItemClickListener);
			setListSecondaryEmptyMessage(R.string.screen_ux4_select_location_from_list__no_data_list2);
		}

		logScreenInit(initLabResolvedAddress);

		logListChanges = true;

		// Only modes 17221 and 17222 get the select-from-map action button.
		if (inreqpack.selectMode == 17221
				|| inreqpack.selectMode == 17222) {
			installActionButton(R.string.screen_ux4_select_location_from_list__button_select_from_map_allcaps);
		}
	}

	/**
	 * Builds a log line from the list counts and the prefilled text. For example, 5 main rows, 3
	 * secondary rows and text "Main St" give "init - data [5|3], search text [Main St]".
	 */
	private void logScreenInit(String initLabResolvedAddress) {
		String message;
		message = "[" + adapter.getCount();
		if (adapterSecondary != null) {
			message += "|" + adapterSecondary.getCount();
		}
		message += "]";
		if (initLabResolvedAddress != null) {
			message += ", " + "search text " + "[" + initLabResolvedAddress + "]";
		}
		logScreenEvent("init - data " + message);
	}

	private void syncSubheaderMode() {
		// Works on a local copy so subheaderMode keeps its 0/1 value while the tab case is mapped
		// to 21.
		int localsubheaderMode = subheaderMode;
		// with tabs present, any non-default mode shows the third subheader
		if (localsubheaderMode != SUBHEADER_TYPE_1_DEFAULT && tabHost != null) {
			localsubheaderMode = SUBHEADER_TYPE_2_DEFAULT;
		}

		// Mode 0 shows subheader 1 and the main list with menu mode 1. Mode 1 shows subheader 2
		// and the secondary list. Mode 21 shows subheader 3 and the secondary list. Both non-zero
		// cases use menu mode 2.
		if (localsubheaderMode == SUBHEADER_TYPE_1_DEFAULT) {
			menuButtonMode = MENU_BUTTON_MODE_1;
			panelSubheaderType1.setVisibility(View.VISIBLE);
			panelSubheaderType2.setVisibility(View.INVISIBLE);
			panelSubheaderType3.setVisibility(View.INVISIBLE);
			panelListMain.setVisibility(View.VISIBLE);
			panelListSecondary.setVisibility(View.INVISIBLE);
			if (logListChanges) {
				L.warn("[" + screenDebugPrefix + "] show main list ("
						+ (isSearchDisplayed ? "search" : "default")
						+ ") ["
						+ ((adapter != null ? "" + adapter.getCount() : "N/A") + "]"));
			}
		} else if (localsubheaderMode == SUBHEADER_TYPE_3_RECENT_LOCATIONS) {
			menuButtonMode = MENU_BUTTON_MODE_2;
			panelSubheaderType1.setVisibility(View.INVISIBLE);
			panelSubheaderType2.setVisibility(View.VISIBLE);
			panelSubheaderType3.setVisibility(View.INVISIBLE);
			panelListMain.setVisibility(View.INVISIBLE);
			panelListSecondary.setVisibility(View.VISIBLE);
			if (logListChanges) {
				L.warn("[" + screenDebugPrefix + "] show favourites list ["
						+ (adapterSecondary != null ? "" + adapterSecondary.getCount() : "N/A") + "]");
			}
		} else if (localsubheaderMode == SUBHEADER_TYPE_2_DEFAULT) {
			menuButtonMode = MENU_BUTTON_MODE_2;
			panelSubheaderType1.setVisibility(View.INVISIBLE);
			panelSubheaderType2.setVisibility(View.INVISIBLE);
			panelSubheaderType3.setVisibility(View.VISIBLE);
			panelListMain.setVisibility(View.INVISIBLE);
			panelListSecondary.setVisibility(View.VISIBLE);
			if (logListChanges) {
				L.warn("[" + screenDebugPrefix + "] show favourites list ["
						+ (adapterSecondary != null ? "" + adapterSecondary.getCount() : "N/A") + "]");
			}
		} else {
			// Cannot be reached while subheaderMode stays 0 or 1; it guards any other value.
			throw new RuntimeException("unexpected localsubheaderMode ["
					+ localsubheaderMode + "]");
		}

		// Re-registers the extension on every sync so the menu callbacks see the updated
		// menuButtonMode.
		singletonsHolder.activityProxy.setActivityExtension(localActivityExtension);
	}

	/**
	 * Never resets the flag, so modes not listed here keep it false.
	 */
	private void syncActionButtonVisibility() {
		if (inreqpack.selectMode == 17221
				|| inreqpack.selectMode == 17222
				|| inreqpack.selectMode == 17223
				|| inreqpack.selectMode == 17224
				|| inreqpack.selectMode == 17207) {
			isMenuButtonDisplayed = true;
		}
	}

	/**
	 * Later checks override earlier ones: 17203 gets the favourites text, 17221 to 17224 get the
	 * order text, 17207 gets the shortcut text, and every other mode keeps the generic text.
	 */
	private int getListEmptyMessageId() {
		int msgLid = R.string.info_common__address_list__no_data;
		if (inreqpack.selectMode == 17203) {
			msgLid = R.string.screen_ux4_select_location_from_list__no_data_list1_fav;
		}
		if (inreqpack.selectMode == 17221
				|| inreqpack.selectMode == 17222
				|| inreqpack.selectMode == 17223
				|| inreqpack.selectMode == 17224) {
			msgLid = R.string.screen_ux4_select_location_from_list__no_data_list1_order;
		}
		if (inreqpack.selectMode == 17207) {
			msgLid = R.string.screen_ux4_select_location_from_list__no_data_list1_shortcut;
		}
		return msgLid;
	}

	@Override
	protected void protectedimplonClick(View v) {
		// Clearing empties the field and returns the main list from search results to its default
		// data.
		if (v == buttonClearSearch) {
			editTextSearch.setText("");
			logScreenEvent("clear_search_1");
			disableSearchResults();
		} else if (v == buttonSearch) {
			doSearch("button");
		}
	}

	private void switchViewMode() {
		U.hideKeyboard();
		// Flips 0 to 1 or 1 to 0, then refreshes the panels and menu mode.
		subheaderMode = 1 - subheaderMode;
		syncSubheaderMode();
	}

	@Override
	protected boolean protectedimplonEditorAction(TextView v, int actionId, KeyEvent event) {
		// Done and Go both start a search and consume the event; any other action is left to the
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_GO) {
			doSearch("keyboard");
			return true;
		}
		return false;
	}

	private void doSearch(String location) {
		cleanupFocus();
		U.hideKeyboard();
		// The text is trimmed, so input of only spaces counts as empty and clears the search
		// instead of sending a request.
		String text = editTextSearch.getText().toString().trim();
		if (text.length() == 0) {
			logScreenEvent("[" + location + "] clear_search_2");
			disableSearchResults();
		} else {
			int serviceId;
			// Uses the selected service's id, or -1 when no service is selected.
			if (model.getLocalOrderRequestInfo().getSelectedService() != null) {
				serviceId = model.getLocalOrderRequestInfo().getSelectedService()
						.getServiceId();
			} else {
				serviceId = -1;
				U.warnRareCase("doSearch - (model.getLocalOrderRequestInfo().getSelectedService() == null) - searching for location without service");
			}
			int searchMode = getSearchMode();
			ResolveLocAddressRequest request = new ResolveLocAddressRequest(singletonsHolder.taxistartsSolrResolver,
					text, serviceId, searchMode,
							singletonsHolder.application,
					singletonsHolder.communicator, model.getDeviceLocationLsb());
			logScreenEvent("[" + location + "] do_search" + " [" + text + "/"
					+ serviceId + "]");

			int messageId = R.string.progress_dialog_default_message;
			// The task shows a progress dialog with messageId and reports back through this
			// callback.
			IFinishTaskCallback callback = new IFinishTaskCallback<Object>() {
				@Override
				public void onTaskComplete(boolean workFailed, Throwable error, Object output) {
					do_text_address_search_implonTaskComplete(workFailed, error, output);
				}
			};
			singletonsHolder.tasksHelper.do_text_address_search(request, messageId,
					callback);
		}
	}

	/**
	 * Favourite search is the default. Modes 17221 and 17223 search for a start point, and 17222
	 * and 17224 for an end point.
	 */
	private int getSearchMode() {
		int searchMode = ResolveLocAddressRequest.SEARCH_BY_NAME_MODE_FAVORITE;
		if (inreqpack.selectMode == 17222) {
			searchMode = ResolveLocAddressRequest.SEARCH_BY_NAME_MODE_ORDER_END_POINT;
		} else if (inreqpack.selectMode == 17224) {
			searchMode = ResolveLocAddressRequest.SEARCH_BY_NAME_MODE_ORDER_END_POINT;
		} else if (inreqpack.selectMode == 17221) {
			searchMode = ResolveLocAddressRequest.SEARCH_BY_NAME_MODE_ORDER_START_POINT;
		} else if (inreqpack.selectMode == 17223) {
			searchMode = ResolveLocAddressRequest.SEARCH_BY_NAME_MODE_ORDER_START_POINT;
		}
		return searchMode;
	}

	private void do_text_address_search_implonTaskComplete(boolean workFailed, Throwable workError, Object workOutput) {
		// After any search attempt, successful or not, the empty-list text switches to the search
		// message.
		isSearchDisplayed = true;
		setListEmptyMessage(R.string.screen_ux4_select_location_from_list__no_data_list1_mode_search);
		if (workFailed) {
			logScreenEvent("search done - error1");
			showEmptySearchResults();
			singletonsHolder.dialogManager.showStandardErrorDialog(workError);
		} else {
			// A successful task's output is assumed to be a LocAddressBean.
			LocAddressBean lab = (LocAddressBean) workOutput;

			// Only resolve status 12 counts as success. Any other status empties the list and
			// shows the search error dialog.
			if (lab.getResolveStatus() != 12) {
				logScreenEvent("search done - error2");
				showEmptySearchResults();
				DialogContentV3Utils.showSearchByAddressError(singletonsHolder.dialogManager);
			} else {
				// The adapter may drop some results, so the log compares the kept count with the
				// received count, for example "cleaned: 4 of 6".
				ArrayList searchResults = new ArrayList<>(
						Arrays.asList(lab.getAllResults()));
				adapter.setSearchResultsData(searchResults);
				logScreenEvent("search done - results [cleaned: "
						+ adapter.getCount() + " of "
						+ searchResults.size() + "]");
			}
		}
	}

	private void showEmptySearchResults() {
		// Passing null shows an empty search result, unlike disableSearchResults, which returns to
		// the default rows.
		adapter.setSearchResultsData(null);
	}

	private void disableSearchResults() {
		isSearchDisplayed = false;
		setListEmptyMessage(getListEmptyMessageId());
		adapter.disableSearchResults();
	}

	@Override
	protected void protectedimplonItemClick(AdapterView<?> parent, View view, int position, long id) {
		U.hideKeyboard();

		SelectLocationFromSearchListAdapter_ux4.POIWrapper wrapperInfo;
		String message;
		// The clicked ListView decides which adapter supplies the row; positions are logged
		// 1-based.
		if (parent == listMain) {
			wrapperInfo = adapter.getItem(position);
			message = "done - selected item " + "[" + (position + 1)
					+ " of " + adapter.getCount() + "]" + " from main"
					+ " (" + (isSearchDisplayed ? "search" : "default") + ")";
		} else if (parent == listSecondary) {
			wrapperInfo = adapterSecondary.getItem(position);
			message = "done - selected item " + "[" + (position + 1)
					+ " of " + adapterSecondary.getCount() + "]" + " from favourites";
		} else {
			throw new RuntimeException("implonItemClick - unknown callback ["
					+ parent + " / " + view + "]");
		}

		LocalPOI localPOI = wrapperInfo.lpoi;

		String itemSource = wrapperInfo.getItemSourceAsString();

		// The result must be in the pack before doOnBack so the caller can read it after this
		// screen closes.
		inreqpack.responseSelectedLab = U.createFromPOI(localPOI, itemSource);
		String pointTypeInfo = U.getPointInfo(inreqpack.responseSelectedLab);

		String serverName = U.getServerNameForLab(inreqpack.responseSelectedLab);
		message += " (type: " + pointTypeInfo
				+ (serverName != null ? ", server_name: " + serverName : "")
				+ ", distance: " + wrapperInfo.distanceToDeviceLocation
				+ ", address: " + inreqpack.responseSelectedLab.getProcessedResolvedAddress() + ")";
		message += " (location: " + inreqpack.responseSelectedLab.getLatitude()
				+ " / " + inreqpack.responseSelectedLab.getLongitude() + ")";
		doOnBack(message);
	}

	@Override
	public void onPreGotScreenOwnership() {
		super.onPreGotScreenOwnership();
		singletonsHolder.activityProxy.setActivityExtension(localActivityExtension);
	}

	@Override
	public void onLostScreenOwnership() {
		super.onLostScreenOwnership();
		singletonsHolder.activityProxy.setActivityExtension(null);
		U.hideKeyboard();
	}

	private boolean implex_onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
		// Nothing is inflated unless isMenuButtonDisplayed. Menu mode 1 inflates
		// menu_select_from_map_1, and any other mode inflates _2.
		if (isMenuButtonDisplayed) {
			if (menuButtonMode == MENU_BUTTON_MODE_1) {
				inflater.inflate(R.menu.menu_select_from_map_1, menu);
			} else {
				inflater.inflate(R.menu.menu_select_from_map_2, menu);
			}
		}

		return false;
	}

	private boolean implex_onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	private boolean implex_onOptionsItemSelected(MenuItem item) {
		// Both menu items do the same thing: flip between the two view modes.
		if (item.getItemId() == R.id.menuItemSelectFromAddresses) {
			switchViewMode();
		} else if (item.getItemId() == R.id.menuItemSearchForAddress) {
			switchViewMode();
		}
		return false;
	}

	private void cleanupFocus() {
		editTextStealFocus.setFocusable(true);
		editTextStealFocus.setFocusableInTouchMode(true);
		editTextStealFocus.requestFocus();
	}

	@Override
	protected void doOnAction() {
		doOnBack("doOnAction - select from map");
	}

	/**
	 * Reports false for every row.
	 */
	public boolean implpopupButtonIsVisible(
			SelectLocationFromSearchListAdapter_ux4.POIWrapper wrapperInfo) {
		return false;
	}

	/**
	 * Records the row first, because the popup callbacks read objectForPopup and objectForPopupPos
	 * after it is shown.
	 */
	private void implpopupButtonPressed(
				int position, SelectLocationFromSearchListAdapter_ux4.POIWrapper obj,
				View anchorView) {
		objectForPopup = obj;
		objectForPopupPos = position;

		CommonPopupActionUIInfo[] actions = getPopupActionsForObject(obj);

		DefaultPopup p = new DefaultPopup(ctx, popupActionListener, actions);
		p.showPopup(anchorView);
	}

	/**
	 * Checks run in order: user-defined, trip history, search result, then server suggestion. The
	 * first match picks the action set, and a row matching none throws.
	 */
	public static CommonPopupActionUIInfo[] getPopupActionsForObject(
			SelectLocationFromSearchListAdapter_ux4.POIWrapper wrapperInfo) {
		CommonPopupActionUIInfo[] actions;
		if (wrapperInfo.isUserDefinedPoi()) {
			actions = AllUIActions.ACTIONS_POI_LIST__USER_FAVOURITE_ITEM;
		} else {
			if (wrapperInfo.isTripHistoryPoi()) {
				actions = AllUIActions.ACTIONS_POI_LIST__LOCAL_HISTORY_ITEM;
			} else {
				if (wrapperInfo.isSearchPoi()) {
					actions = AllUIActions.ACTIONS_POI_LIST__SEARCH_RESULT_ITEM;
				} else {
					if (wrapperInfo.isServerSuggestion()) {
						actions = AllUIActions.ACTIONS_POI_LIST__SERVER_SUGGESTIONS_ITEM;
					} else {
						throw new RuntimeException(
								"[implpopupButtonPressed] - unexpected wrapperInfo ["
										+ wrapperInfo + "]");
					}
				}
			}
		}
		return actions;
	}

	private void implonPopupShown() {
		// Only the main adapter marks the popup row; setting -1 on dismiss clears the mark.
		adapter.setPopupPos(objectForPopupPos);
	}

	private void implonPopupDismissed() {
		adapter.setPopupPos(-1);
	}

	/**
	 * Only the delete and create actions are handled; any other action id throws.
	 */
	private void implonPopupItemSelected(CommonPopupActionUIInfo selectedActionUIInfo) {
		int actionId = selectedActionUIInfo.actionId;
		if (actionId == AllUIActions.ACTION_ADDRESS_DELETE) {
			onPopupMenuDelete(objectForPopup.lpoi.getServerPoiId());
		} else if (actionId == AllUIActions.ACTION_ADDRESS_CREATE) {
			onPopupMenuCreate(objectForPopup.lpoi);
		} else {
			throw new RuntimeException("unexpected actionId ["
					+ selectedActionUIInfo.actionId + "]");
		}
	}

	private void onPopupMenuCreate(LocalPOI localPOI) {
		LocalPOI poi = new LocalPOI(localPOI, LocalPOI.TYPE_USER_POI);
		poi.setServerPOIName("");

		new InternalManagePOIPack(17203);
	}

	/**
	 * Reloads the main adapter, and the secondary adapter when this mode has one, so a deleted
	 * entry disappears from both lists.
	 */
	private void implonAllWorkDone(boolean workSuccessful) {
		adapter.reload();

		if (adapterSecondary != null) {
			adapterSecondary.reload();
		}
	}

	/**
	 * Stores the id in a field because the delete runs later, from the dialog callback.
	 */
	private void onPopupMenuDelete(int serverPoiId) {
		currentPOIForDeleteId = serverPoiId;

		int message = R.string.poi_confirm_delete_message;

		IDialogActionListener callback = new IDialogActionListener() {
			@Override
			public void onDialogAction(IDialogActionListener.ActionType actionType, Object... args) {
				implDialogAction(actionType);
			}
		};

		DialogContentV3.Builder builder = new DialogContentV3.Builder();
		builder.buttonBackTextId(R.string.dialog_common_button_back_label);
		builder.buttonActionTextId(R.string.dialog_common_button_confirm_label);
		builder.message1TextId(message);

		singletonsHolder.dialogManager.showDialog(callback, DialogType.COMMON_DIALOG_V3, builder.build());
	}

	private void implDialogAction(IDialogActionListener.ActionType actionType) {
		// Back cancels; any other dialog action starts the server delete for
		// currentPOIForDeleteId.
		if (actionType == IDialogActionListener.ActionType.ACTION_BACK) {
			return;
		}

		DefaultFinishTaskCallback callback = new DefaultFinishTaskCallback<Object>(singletonsHolder) {
			@Override
			public void onComplete(Object output) {
				delete_address_implonTaskComplete(output);
			}
		};

		singletonsHolder.tasksHelper.delete_address(currentPOIForDeleteId, callback);
	}

	/**
	 * Shows a confirmation toast and then reloads both lists.
	 */
	private void delete_address_implonTaskComplete(Object workOutput) {
		showToastMessage(R.string.toast_update_address_delete_ok);

		implonAllWorkDone(false);
	}

	/**
	 * Looks the list and its empty view up by id and attaches the text view, so it is shown
	 * whenever the secondary list has no rows.
	 */
	protected void setListSecondaryEmptyMessage(int textId) {
		ListView list = (ListView) findById(R.id.listSecondary);
		TextView emptyView = (TextView) findById(R.id.textViewSecondaryNoData);
		emptyView.setText(textId);
		list.setEmptyView(emptyView);
	}

}
