/*
 * Shows a unified history report as a list with the report name in a header; it covers trips,
 * transactions or both, depending on the filter mode of the report passed in. While the screen
 * owns the display, it installs an activity extension, so the activity's options menu lists the
 * selectable periods and routes choices back here. A chosen period, either a preset computed by
 * TimeUtils or one entered in a from-to dialog, goes through periodSelected, which rejects spans
 * over 94 days and otherwise loads a new report with the same filter mode. The loaded report
 * replaces data, and the list is refilled and scrolled to the top. Tapping a row opens trip or
 * transaction details.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.reports;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.IActivityMenuHandler;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.ViewActions;
import com.garnovan.taxi.android.customer.ux1.api.DefaultFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3Utils;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.period_selector.ActivityMenuItemInfo;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.period_selector.IPeriodSelectionListener;
import com.garnovan.taxi.android.customer.ux1.utils.TimeUtils;
import com.garnovan.taxi.customer.core_impl.model.LocalDriverInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalReportPeriod;
import com.garnovan.taxi.customer.core_impl.model.LocalUnifiedHistoryItem;
import com.garnovan.taxi.customer.core_impl.model.LocalUnifiedHistoryReport;
import com.garnovan.taxi.customer.lib.DialogType;

import java.util.HashMap;

public class HistoryScreen extends AbstractUXScreen 
	implements IPeriodSelectionListener, HistoryScreenListAdapter.HistoryScreenListAdapterListener {

	/**
	 * Forwards the activity's menu callbacks to this screen; it is installed on gaining ownership
	 * and removed on losing it.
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
	 * Filter mode of the first report; it stays fixed and is copied into every period requested
	 * later.
	 */
	private int filterMode;
	
	private LocalUnifiedHistoryReport data;
	private HistoryScreenListAdapter adapter;
	
	private HashMap<Integer, ActivityMenuItemInfo> menuItemInfos;
	private ActivityExtension localActivityExtension = new ActivityExtension();
	
	private View panelListHeader;
	private ListView listMain;
	private TextView textViewPanelHeader1;
	private ActivityMenuItemInfo[] periods;
	
	public HistoryScreen(SingletonsHolder singletonsHolder, Object extraParam) {
		super(singletonsHolder, R.layout.screen_history);
		// extraParam must be a LocalUnifiedHistoryReport; its period decides the filter mode,
		// which in turn picks the debug prefix and the title.
		this.data = (LocalUnifiedHistoryReport) extraParam;
		
		filterMode = data.period.filterMode;
		periods = ActivityMenuItemInfo.PERIODS_FOR_HISTORY;
        
        this.localActivityExtension = new ActivityExtension();
        
        if (filterMode == LocalReportPeriod.FILTER_MODE_TRIPS_ONLY) {
        	screenDebugPrefix = "screen_trips_history";
        } else if (filterMode == LocalReportPeriod.FILTER_MODE_TRANSACTIONS_ONLY) {
        	screenDebugPrefix = "screen_transaction_history";
        } else {
        	screenDebugPrefix = "screen_global_history";	
        }

        logScreenExit = true;
	}
	
	@Override
	protected void createView() {
		super.createView();
	 
		findById(R.id.panelSubheaderBottomOffset).setVisibility(View.GONE);
		
		panelListHeader = findById(R.id.panelListHeader);
		textViewPanelHeader1 = (TextView) findById(R.id.textViewPanelHeader1);
		
        adapter = new HistoryScreenListAdapter(singletonsHolder, this);
		listMain = (ListView) findById(R.id.listMain);
        listMain.setAdapter(adapter);
        listMain.setOnItemClickListener(protectedonItemClickListener);

        // The no-data text takes the list's place whenever the adapter has zero rows.
        listMain.setEmptyView(findById(R.id.textViewNoData));

        logScreenEvent("init");
	}

    @Override
    public void showView() {
    	super.showView();
    	
    	// The current report is bound again every time the screen is shown.
    	updateData();
    	logScreenEvent("install data [" + data.period.periodVisualInfo() + "] [" + adapter.getCount() + "]");
    }
	
	@Override
	public void onPreGotScreenOwnership() {
		super.onPreGotScreenOwnership();
		
		// Redraws the rows from the adapter's existing data without reloading the report.
		adapter.notifyDataSetChanged();
		// While the extension is installed, the activity's options-menu calls reach the implex_
		// methods through ActivityExtension.
		singletonsHolder.activityProxy.setActivityExtension(localActivityExtension );
	}
	
	@Override
	public void onLostScreenOwnership() {
		super.onLostScreenOwnership();
		// Removing the extension stops menu callbacks from reaching a screen that no longer owns
		// the display.
		singletonsHolder.activityProxy.setActivityExtension(null);
	}
	
    @Override
    public void onClickOnDriverPhoto(LocalDriverInfo driverInfo) {
    	singletonsHolder.viewActionExecutor.executeAction(ViewActions.SHOW_DRIVER_DETAILS, driverInfo);
    }
	
    private void updateData() {
    	// The title follows the fixed filter mode, so it stays the same across period changes.
    	if (filterMode == LocalReportPeriod.FILTER_MODE_TRIPS_ONLY) {
        	setScreenTitle(R.string.screen_trips_history__title_allcaps);
        } else if (filterMode == LocalReportPeriod.FILTER_MODE_TRANSACTIONS_ONLY) {
        	setScreenTitle(R.string.screen_trips_payments_transactions__title_allcaps);
        } else {
        	setScreenTitle(R.string.screen_history__title_allcaps);	
        }
    	
    	panelListHeader.setVisibility(View.VISIBLE);
  		textViewPanelHeader1.setVisibility(View.VISIBLE);
  		textViewPanelHeader1.setText(data.getReportName());
        // Each new report changes only the items and the header text, which carries the report's
        // name.
        adapter.reload(data.reportItems);
    }
    
    
    // implonItemClick
    
    @Override
    protected void protectedimplonItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// A row holds either a trip history or a transaction; a non-null tripHistory wins, and
    	// otherwise the transaction is opened.
    	LocalUnifiedHistoryItem info = adapter.getItem(position);
    	if (info.tripHistory != null) {
    		// The trip receives the whole report's items before its details open.
    		info.tripHistory.xparentHistoryData = data.reportItems;
    		singletonsHolder.viewActionExecutor.executeAction(ViewActions.DISPLAY_TRIP_DETAILS, info.tripHistory);
    	} else {
    		singletonsHolder.viewActionExecutor.executeAction(ViewActions.SHOW_TRANSACTION_DETAILS, info.transaction);	
    	}
    }
    
    @Override
    public void periodSelected(LocalReportPeriod increasedPeriod) {
    	
    	// Spans are capped at 94 days: a period counted as 95 days shows the too-long error and
    	// loads nothing, while 94 days proceeds.
    	if (increasedPeriod.calcNumberOfDaysForFromToPeriod() > 94) {
    		DialogContentV3Utils.showPeriodTooLongError(dialogManager);
            return;
    	}
    	
    	// The requested period carries this screen's filter mode, so the new report is filtered
    	// the same way as the first.
    	increasedPeriod.filterMode = filterMode;

		final DefaultFinishTaskCallback callback = new DefaultFinishTaskCallback<Object>(singletonsHolder) {
			@Override
			public void onComplete(Object o) {
				implonComplete(o);
			}
		};
		// The report is loaded through tasksHelper; implonComplete runs from the callback with the
		// result.
		singletonsHolder.tasksHelper.load_history_report(increasedPeriod, callback);
    }

    private void implonComplete(Object o) {
		// The result must be a LocalUnifiedHistoryReport; it replaces the current report, and the
		// list then jumps back to its first row.
		data = (LocalUnifiedHistoryReport) o;
		updateData();
		listMain.setSelection(0);

    	logScreenEvent("update data [" + data.period.periodVisualInfo() + "] [" + adapter.getCount() + "]");
	}    
    
    //
    // implex_onCreateOptionsMenu
    //
    
    private boolean implex_onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
    	inflater.inflate(R.menu.main_activity_actions, menu);
    	
    	// clear removes the items just inflated, leaving only the period entries added below.
    	menu.clear();
    	
        menuItemInfos = new HashMap<Integer, ActivityMenuItemInfo> ();
        
        for (int i=0; i<periods.length; i++) {
        	// Each entry uses the period type as its item id, so the map can turn a selected item
        	// back into its period info.
        	menu.add(1, periods[i].type, 1, periods[i].textId);
        	menuItemInfos.put(periods[i].type, periods[i]);
        }
        
        return false;
    }
    
	//
    // implex_onOptionsItemSelected
    //

    private boolean implex_onOptionsItemSelected(MenuItem item) {
    	// Item ids are looked up in the map built when the menu was created; an id not found there
    	// throws.
    	ActivityMenuItemInfo info = menuItemInfos.get(item.getItemId());
    	
    	if (info == null) {
    		throw new RuntimeException("(info == null)");
    	}
    	
		// custom from-to period
		if (info.type == LocalReportPeriod.PERIOD_FROM_TO) {
			final IDialogActionListener listener = new IDialogActionListener() {
				@Override
				public void onDialogAction(IDialogActionListener.ActionType action, Object... params) {
					HistoryScreen.this.selectFromTo_implonDialogAction(action, params);
				}
			};
			singletonsHolder.dialogManager.showDialog(listener, DialogType.SELECT_FROM_TO_PERIOD);
		} else {
    		// Preset periods are turned into concrete ranges by TimeUtils and pass through the
    		// same 94-day check as custom ones.
    		LocalReportPeriod period = TimeUtils.calcPeriodInfo(info.type);
    		periodSelected(period);
    	}
		
    	return false;
    }
    
	private boolean implex_onPrepareOptionsMenu(Menu menu) {
		return false;
	}
	
	private void selectFromTo_implonDialogAction(IDialogActionListener.ActionType action, Object... params) {
		// Back closes the dialog without loading anything; any other action supplies the chosen
		// LocalReportPeriod as the first parameter.
		if (action == IDialogActionListener.ActionType.ACTION_BACK) {
			return;
		}
		
		LocalReportPeriod period = (LocalReportPeriod) params[0];
		periodSelected(period);
	}
}
