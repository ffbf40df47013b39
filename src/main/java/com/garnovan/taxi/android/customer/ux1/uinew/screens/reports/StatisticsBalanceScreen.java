/*
 * Shows trip statistics for a report period: totals worked out from the report items, plus either
 * the user's disposable balance or the corporate monthly and daily debit limits with progress
 * bars. The screen gets its first LocalHistoryBalance in the constructor and draws it when shown.
 * Choosing a period from the options menu checks the range, loads a new report through the tasks
 * helper, replaces screenData and draws again. Menu callbacks reach the screen only while it owns
 * the screen, because it installs its ActivityExtension when it gains ownership and removes it
 * when it loses ownership.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.reports;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.easytaxi.services.mappmodel.client.AccountLimitBean;
import com.garnovan.taxi.android.customer.ux1.IActivityMenuHandler;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.api.DefaultFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3Utils;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.period_selector.ActivityMenuItemInfo;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.period_selector.IPeriodSelectionListener;
import com.garnovan.taxi.android.customer.ux1.utils.TimeUtils;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalHistoryBalance;
import com.garnovan.taxi.customer.core_impl.model.LocalReportPeriod;
import com.garnovan.taxi.customer.core_impl.model.LocalUnifiedHistoryStats;
import com.garnovan.taxi.customer.lib.DialogType;

import java.util.HashMap;

public class StatisticsBalanceScreen extends AbstractUXScreen implements IPeriodSelectionListener
{
	/**
	 * A single instance, installed on the activity proxy when the screen gains ownership so that
	 * menu events are routed to this screen.
	 */
	private ActivityExtension localActivityExtension = new ActivityExtension();
	
	private ActivityMenuItemInfo[] periods;
	/**
	 * Replaced after each loaded report; updateData needs it, and its historyInfo, to be non-null.
	 */
	private LocalHistoryBalance screenData;
	/**
	 * Keyed by menu item id, which is the period type; it is rebuilt on each createOptionsMenu
	 * call and must exist before optionsItemSelected reads it.
	 */
	private HashMap<Integer, ActivityMenuItemInfo> menuItemInfos;

	
	private TextView textViewPanelHeader1;
	private TextView textViewTotalCount;
	private TextView textViewTotalDistance;
	private TextView textViewTotalCost;
	private TextView textViewTotalEPaymentCost;
	private TextView textViewAverageCost;
	private TextView textViewBalanceCircle;
	private TextView textViewBalanceCircle2;
	private View panelBalanceInfo;
	private View panelCorpLimitsInfo;	
	private TextView textViewPanelHeader2Balance;
	private TextView textViewPanelHeader2Corp;
	
	private TextView textViewMonthlyUsageInfo;
	private TextView textViewDaylyUsageInfo;
	private ProgressBar progressBarMonthlyUsageInfo;
	private ProgressBar progressBarDaylyUsageInfo;
	
	public StatisticsBalanceScreen(SingletonsHolder singletonsHolder, Object screenData)
	{
		super(singletonsHolder, R.layout.screen_stats_balance);
		
		// Any object that is not a LocalHistoryBalance makes this cast throw ClassCastException;
		// null passes, but updateData would then fail.
		this.screenData = (LocalHistoryBalance) screenData;
		
		periods = ActivityMenuItemInfo.PERIODS_FOR_STATISTICS;
		
		screenDebugPrefix = "screen_balance";
		logScreenExit = true;
	}
	
	@Override
	protected void createView()
	{
		super.createView();
		
		this.textViewPanelHeader1 = (TextView) findById(R.id.textViewPanelHeader1);
		this.textViewTotalCount = (TextView) findById(R.id.textViewTotalCount);
		this.textViewTotalDistance = (TextView) findById(R.id.textViewTotalDistance);
		this.textViewTotalCost = (TextView) findById(R.id.textViewTotalCost);
		this.textViewTotalEPaymentCost = (TextView) findById(R.id.textViewTotalEPaymentCost);
		this.textViewAverageCost = (TextView) findById(R.id.textViewAverageCost);
		this.textViewBalanceCircle = (TextView) findById(R.id.textViewBalanceCircle);
		this.textViewBalanceCircle2 = (TextView) findById(R.id.textViewBalanceCircle2);
		this.panelBalanceInfo = findById(R.id.panelBalanceInfo);
		// Both panels contain a view with the id textViewPanelHeader2, so the lookup is scoped to
		// each panel to get two distinct views.
		this.textViewPanelHeader2Balance = (TextView) V.findById(panelBalanceInfo, R.id.textViewPanelHeader2);
		this.panelCorpLimitsInfo = findById(R.id.panelCorpLimitsInfo);
		this.textViewPanelHeader2Corp = (TextView) V.findById(panelCorpLimitsInfo, R.id.textViewPanelHeader2);
				
		this.textViewMonthlyUsageInfo = (TextView) findById(R.id.textViewMonthlyUsageInfo);
		this.textViewDaylyUsageInfo = (TextView) findById(R.id.textViewDaylyUsageInfo);
		this.progressBarMonthlyUsageInfo = (ProgressBar) findById(R.id.progressBarMonthlyUsageInfo);
		this.progressBarDaylyUsageInfo = (ProgressBar) findById(R.id.progressBarDaylyUsageInfo);
	
		// Hides the e-payment row, its separator and the balance panel once at creation;
		// updateStats hides the balance panel again on every refresh.
		if (UIConfigData.config_hide_epayments_from_statistics_screen)
		{
			View panelTotalEPaymentCost = findById(R.id.panelTotalEPaymentCost);
			View panelSeparatorTotalEPaymentCost = findById(R.id.panelSeparatorTotalEPaymentCost);
			View panelSeparatorBalanceInfo = findById(R.id.panelSeparatorBalanceInfo);
			
			panelTotalEPaymentCost.setVisibility(View.GONE);
			panelSeparatorTotalEPaymentCost.setVisibility(View.GONE); 
			panelBalanceInfo.setVisibility(View.GONE);
			panelSeparatorBalanceInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public void showView()
	{
		super.showView();
		
		// Draws the data before logging, so the init event follows a complete render.
		updateData();		
		
		// Corporate accounts log a fixed tag instead of balance details.
		if (DevConstants.isCorporateAccount)
		{
			logScreenEvent("init [corp]");
		}
		else
		{
			logScreenEvent("init [" + getBalanceDebugInfo() + "]");
		}
	}
	
	@Override
	public void onPreGotScreenOwnership()
	{
		super.onPreGotScreenOwnership();
		singletonsHolder.activityProxy.setActivityExtension(localActivityExtension);
	}
	
	@Override
	public void onLostScreenOwnership()
	{
		super.onLostScreenOwnership();
		// Clearing the extension stops menu events from reaching this screen once another screen
		// owns the display.
		singletonsHolder.activityProxy.setActivityExtension(null);
	}

	private String getBalanceDebugInfo()
	{
		// Returns "N/A" when there is no data or no personal balance, as in the corporate case.
		if (screenData == null || screenData.balanceInfo == null)
			return "N/A";
		return "" + screenData.balanceInfo.getBalanceDebugInfo();
	}

	private void updateData()
	{
		if (UIConfigData.config_hide_epayments_from_statistics_screen)
		{
			setScreenTitle(R.string.screen_stats_balance_no_epayments__title_allcaps);
		}
		else
		{
			setScreenTitle(R.string.screen_stats_balance__title_allcaps);
		}
		
		
		textViewPanelHeader1.setVisibility(View.VISIBLE);
		// Expects historyInfo to be present on every report, including reports loaded later.
		textViewPanelHeader1.setText((screenData.historyInfo.getReportName()));		
		
		textViewPanelHeader2Balance.setVisibility(View.VISIBLE);
		// Set even when the balance panel is hidden afterwards; the text is simply not visible
		// then.
		textViewPanelHeader2Balance.setText(model.getLoggedUserInfo().getEmail());
		
		updateStats();
	}

	private void updateStats()
	{
		// Every total shown below is derived from the report's items; nothing is read directly
		// from the server totals.
		LocalUnifiedHistoryStats stats = new LocalUnifiedHistoryStats(screenData.historyInfo.reportItems);
		
		// Holds the formatted total distance of completed trips, not a per-trip figure.
		String averageDistance = U.formatDistanceInMeters(stats.completedTripsTotalDistanceInMeters); 
		
		textViewTotalCount.setText("" + stats.completedTripsCount);
		textViewTotalDistance.setText(averageDistance);
		textViewTotalCost.setText(U.formatCurrencyText(stats.completedTripsTotalCost));
		textViewTotalEPaymentCost.setText(U.formatCurrencyText(stats.completedTripsTotalPaidEpayment));
		textViewAverageCost.setText(U.formatCurrencyText(stats.completedTripsAverageCost));
		
		// Exactly one of three layouts applies: both panels hidden by config, the personal balance
		// panel, or the corporate limits panel.
		if (UIConfigData.config_hide_epayments_from_statistics_screen)
		{
			panelBalanceInfo.setVisibility(View.GONE);
			panelCorpLimitsInfo.setVisibility(View.GONE);
		}
		else if (screenData.balanceInfo != null)
		{
			panelBalanceInfo.setVisibility(View.VISIBLE);
			panelCorpLimitsInfo.setVisibility(View.GONE);

			// The disposable amount is in cents and formatPrice turns it into a currency string.
			// The currency name goes in a separate view.
			String balanceInCurrency = U.formatPrice(screenData.balanceInfo.getBalanceDisposableAmountInCents());
			
			textViewBalanceCircle.setText(balanceInCurrency);
			textViewBalanceCircle2.setText("" + U.getCurrencyName());
		}
		else
		{
			// Reached when balanceInfo is null, which this branch treats as a corporate report, so
			// corpLimits and its data must be present.
			panelBalanceInfo.setVisibility(View.GONE);
			panelCorpLimitsInfo.setVisibility(View.VISIBLE);
			textViewPanelHeader2Corp.setVisibility(View.VISIBLE);
			textViewPanelHeader2Corp.setText(screenData.corpLimits.data.getLimits().getAccountEmail());
			
			AccountLimitBean limit;
			
			limit = screenData.corpLimits.data.getLimits().getMonthlyDebitTurnoverLimit();
			String softLimitMonthString = U.formatCurrencyText(limit.getSoftLimit());
			String usedLimitMonthString = U.formatCurrencyText(limit.getUsedLimit());
			String diffLimitMonthString = U.formatCurrencyText(limit.getSoftLimit() - limit.getUsedLimit());

			// A positive remainder picks the "left" label and anything else picks the "used"
			// label. Example: soft 10000 and used 2500 give diff 7500, which shows 7500 left of
			// 10000. Used 12000 gives diff -2000, which shows 12000 used of 10000.
			long diff = limit.getSoftLimit() - limit.getUsedLimit();
			boolean isLeft = diff > 0;
			String limitTextMonthly = isLeft ?
				 U.yformatString(R.string.screen_stats_balance__corp_limits_left_label, diffLimitMonthString, softLimitMonthString)
				:U.yformatString(R.string.screen_stats_balance__corp_limits_used_label, usedLimitMonthString, softLimitMonthString);
			
			// The bar shows the remaining amount against the soft limit, so it shrinks as the
			// limit is spent.
			int monthlyMaxProgress = (int) limit.getSoftLimit().longValue();
			int monthlyCurProgress = (int) (limit.getSoftLimit() - limit.getUsedLimit());
			
			// The maximum is kept at least 1 so the bar always has a range, and the current value
			// is kept within 0 to max. Example: soft 0 gives max 1. Soft 10000 with used 12000
			// gives -2000, which becomes 0.
			if (monthlyMaxProgress  < 1) monthlyMaxProgress = 1;
			if (monthlyCurProgress < 0) monthlyCurProgress = 0;
			if (monthlyCurProgress > monthlyMaxProgress) monthlyCurProgress = monthlyMaxProgress;
			
			textViewMonthlyUsageInfo.setText(limitTextMonthly);
			progressBarMonthlyUsageInfo.setMax(monthlyMaxProgress);
			progressBarMonthlyUsageInfo.setProgress(monthlyCurProgress);

			
			
			// The daily limit uses the same labels, the same arithmetic and the same clamping as
			// the monthly one.
			limit = screenData.corpLimits.data.getLimits().getDailyDebitTurnoverLimit();
			
			String softLimitDayString = U.formatCurrencyText(limit.getSoftLimit());
			String usedLimitDayString = U.formatCurrencyText(limit.getUsedLimit());
			String diffLimitDayString = U.formatCurrencyText(limit.getSoftLimit() - limit.getUsedLimit());		
			
			diff = limit.getSoftLimit() - limit.getUsedLimit();
			isLeft = diff > 0;
			String limitTextDaily = isLeft ?
					U.yformatString(R.string.screen_stats_balance__corp_limits_left_label, diffLimitDayString, softLimitDayString)
					:U.yformatString(R.string.screen_stats_balance__corp_limits_used_label, usedLimitDayString, softLimitDayString);	
			
			int dailyMaxProgress = (int) limit.getSoftLimit().longValue();
			int dailyCurProgress = (int) (limit.getSoftLimit() - limit.getUsedLimit());
			
			
			if (dailyMaxProgress  < 1) dailyMaxProgress = 1;
			if (dailyCurProgress < 0) dailyCurProgress = 0;
			if (dailyCurProgress > dailyMaxProgress) dailyCurProgress = dailyMaxProgress;
			
			textViewDaylyUsageInfo.setText(limitTextDaily);
			progressBarDaylyUsageInfo.setMax(dailyMaxProgress);
			progressBarDaylyUsageInfo.setProgress(dailyCurProgress);			
		}
	}

	@Override
	public void periodSelected(LocalReportPeriod selectedPeriod)
	{
		// Ranges longer than 94 days show an error dialog and load nothing, so the current data
		// stays on screen.
		if (selectedPeriod.calcNumberOfDaysForFromToPeriod() > 94) // ~ 3 month
		{
			DialogContentV3Utils.showPeriodTooLongError(dialogManager);
			return;
		}
		
		// The loaded report comes back through this callback and replaces the screen data.
		DefaultFinishTaskCallback callback = new DefaultFinishTaskCallback<Object>(singletonsHolder)
		{
			@Override
			public void onComplete(Object result)
			{
				onHistoryBalanceReportLoaded(result);
			}
		};
		
	    // Loading runs as a task, so the display changes only when onComplete fires.
	    singletonsHolder.tasksHelper.load_history_balance_report(selectedPeriod, callback);				
	}
	
	private void onHistoryBalanceReportLoaded(Object result)
	{
		// The result is expected to be a LocalHistoryBalance; the same null requirements as for
		// the constructor's data apply.
		screenData = (LocalHistoryBalance) result;
		updateData();
		logScreenEvent("update [" + getBalanceDebugInfo() + "]");
	}
	
	/**
	 * Forwards the three activity menu callbacks to the screen's private handlers.
	 */
	private class ActivityExtension implements IActivityMenuHandler
	{
		@Override
		public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu)
		{
			return createOptionsMenu(inflater, menu);
		}

		@Override
		public boolean onPrepareOptionsMenu(Menu menu)
		{
			return prepareOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			return optionsItemSelected(item);
		}
	}
	
	private void handleSelectFromToDialogAction(IDialogActionListener.ActionType action, Object... params)
	{
		// Back cancels the custom range with no reload. Any other action expects the chosen
		// LocalReportPeriod in params[0].
		if (action == IDialogActionListener.ActionType.ACTION_BACK)
		{
			return;
		}
		
		periodSelected((LocalReportPeriod)params[0]);
	}
	
	private boolean createOptionsMenu(MenuInflater inflater, Menu menu)
	{
		// The inflated items are cleared at once, so the menu ends up holding only the period
		// entries added below.
		inflater.inflate(R.menu.main_activity_actions, menu);
		menu.clear();
		menuItemInfos = new HashMap<Integer, ActivityMenuItemInfo>();
		
		for (int i = 0; i < periods.length; i++)
		{ 
			// The period type serves as the item id, so optionsItemSelected can find the period
			// info from the clicked item.
			menu.add(1, periods[i].type, 1, periods[i].textId);
			menuItemInfos.put(periods[i].type, periods[i]);
		}
		
		return false;
	}
	
	private boolean optionsItemSelected(MenuItem mi)
	{
		ActivityMenuItemInfo itemInfo = menuItemInfos.get(mi.getItemId());
		if (itemInfo != null)
		{
			// custom "from - to" period item
			if (itemInfo.type == LocalReportPeriod.PERIOD_FROM_TO)
			{
				// A custom range is picked in a dialog, and its result arrives later through
				// handleSelectFromToDialogAction.
				IDialogActionListener listener = new IDialogActionListener() 
				{
					@Override
					public void onDialogAction(IDialogActionListener.ActionType action, Object... params)
					{
						handleSelectFromToDialogAction(action, params);
					}
				};
				
				singletonsHolder.dialogManager.showDialog(listener, DialogType.SELECT_FROM_TO_PERIOD);

				return false;
			}

			// Preset periods are turned into concrete from/to dates here and then pass through the
			// same length check.
			LocalReportPeriod selectedPeriod = TimeUtils.calcPeriodInfo(itemInfo.type);
			periodSelected(selectedPeriod);
			return false;
		}
		else
		{
			// Any item id not added by createOptionsMenu stops the screen with a RuntimeException.
			throw new RuntimeException("(info == null)"); 
		}						  		
	}
	
	private boolean prepareOptionsMenu(Menu menu)
	{
		// Leaves the menu unchanged before it is displayed.
		return false;
	}
}
