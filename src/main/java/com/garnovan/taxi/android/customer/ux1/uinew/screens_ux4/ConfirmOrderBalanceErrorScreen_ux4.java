/*
 * Shown when the customer's disposable balance is below what an order requires. syncInfo runs each
 * time the screen gains ownership. It fills in the available and required amounts and the number
 * of registered payment instruments. It also sets the role of the single action button: top up
 * when at least one instrument exists, register a card otherwise. A click on that button is routed
 * by the requireActionTopup flag, and a separate button opens the more-info web page.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConstants;
import com.garnovan.taxi.android.customer.ux1.ViewActions;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewAction;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.account.TopupFromPaymentInstrumentScreen;
import com.garnovan.taxi.android.customer.ux1.utils.ProtectedScreensHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux4.R;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentInfo;

import java.util.List;

//
//
//
//
public class ConfirmOrderBalanceErrorScreen_ux4 extends AbstractUXScreen {

	private Button buttonPerformAction;

	public ConfirmOrderBalanceErrorScreen_ux4(SingletonsHolder singletonsHolder, Object params) {
		super(singletonsHolder, R.layout.screen_ux4_pre_order_balance_error);

		screenDebugPrefix = "screen_confirm_order_balance_error";
		logScreenExit = true;
	}

	@Override
	protected void createView() {
		super.createView();

		setScreenTitle(R.string.screen_pre_order_balance_error__title_allcaps);

		textViewAvailableBalance = (TextView) findById(R.id.textViewAvailableBalance);
		textViewRequiredAvailableBalance = (TextView) findById(R.id.textViewRequiredAvailableBalance);
		textViewRegisteredCardsCount = (TextView) findById(R.id.textViewRegisteredCardsCount);

		panelAddCard = findById(R.id.panelAddCard);
		panelPerformTopup = findById(R.id.panelPerformTopup);

		// buttons

		buttonPerformAction = (Button) findById(R.id.buttonPerformAction);
		buttonMoreInfo = findById(R.id.buttonMoreInfo);

		// listeners

		buttonPerformAction.setOnClickListener(onClickListener);
		buttonMoreInfo.setOnClickListener(onClickListener);
	}

	@Override
	public void onPreGotScreenOwnership() {
		super.onPreGotScreenOwnership();

		syncInfo();
	}

	private void syncInfo() {
		// Amounts are kept in cents and formatted for display by U.formatCurrencyText.
		long availableBalanceCents = model.getLoggedUserInfo().getBalanceInfo().getBalanceDisposableAmountInCents();

		long requiredAvailableBalanceCents = model.getLoggedUserInfo().getRequiredAvailableBalance();

		int registeredCardsCount = model.getLoggedUserInfo().getNumberOfPaymentInstruments();

		// hack for debugging

		boolean injectBadBalance = DevConstants.inject_bad_balance;

		String availableBalance = U.formatCurrencyText(availableBalanceCents);
		String requiredAvailableBalance = U.formatCurrencyText(requiredAvailableBalanceCents);
		String registeredCards = String.valueOf(registeredCardsCount);

		//
		// now sync UI
		//

		textViewAvailableBalance.setText(availableBalance);
		textViewRequiredAvailableBalance.setText(requiredAvailableBalance);
		textViewRegisteredCardsCount.setText(registeredCards);

		// A count of zero or less falls to the register branch; one card or more selects top-up,
		// and the matching panel is shown while the other is hidden.
		if (registeredCardsCount > 0) {
			// simply show a give me money please dialog
			requireActionTopup = true;

			// UI stuff
			buttonPerformAction.setText(R.string.screen_pre_order_balance_error__button_topup_allcaps);
			panelAddCard.setVisibility(View.GONE);
			panelPerformTopup.setVisibility(View.VISIBLE);

		} else {
			// register a bank card
			requireActionTopup = false;

			// UI stuff
			buttonPerformAction.setText(R.string.screen_pre_order_balance_error__button_register_allcaps);
			panelAddCard.setVisibility(View.VISIBLE);
			panelPerformTopup.setVisibility(View.GONE);
		}
	}

	/**
	 * Compares the clicked view by identity with the two buttons; the shared listener serves both.
	 */
	private void implonClick(View v) {
		if (v == buttonPerformAction) {
			if (requireActionTopup) {
				onButtonPerformTopup();
			} else {
				onButtonAddCard();
			}
		} else if (v == buttonMoreInfo) {
			onButtonMoreInfo();
		}
	}

	//
	//
	//

	private void onButtonMoreInfo() {
		singletonsHolder.viewActionExecutor.executeAction(new ViewAction(ConfirmOrderBalanceErrorMoreInfoScreen_ux4.class));
	}

	private void onButtonAddCard() {
		ProtectedScreensHelper.onRegisterPaymentInstrumentFromPreOrderCheck(singletonsHolder);
	}

	private void onButtonPerformTopup() {
		List<LocalPaymentInstrumentInfo> listPaymentInfo = model.getLoggedUserInfo().getPaymentInstruments();
		// Starts from the first instrument and replaces it with the first one marked default. This
		// relies on a non-empty list, and this path runs only when the displayed count was above
		// zero.
		LocalPaymentInstrumentInfo pickedPaymentInstrument = listPaymentInfo.get(0);

		// pick the default card, the first one otherwise
		for (LocalPaymentInstrumentInfo localPaymentInstrumentInfo : listPaymentInfo) {
			if (localPaymentInstrumentInfo.isDefault) {
				pickedPaymentInstrument = localPaymentInstrumentInfo;
				break;
			}
		}

		long availableBalanceCents = model.getLoggedUserInfo().getBalanceInfo().getBalanceDisposableAmountInCents();
		long requiredAvailableBalanceCents = model.getLoggedUserInfo().getRequiredAvailableBalance();
		// The shortfall is stored on the top-up screen's static field before navigating. Example:
		// required 1500 cents and available 400 cents give 1100 cents.
		TopupFromPaymentInstrumentScreen.hack_topupExtraAmount = requiredAvailableBalanceCents - availableBalanceCents;

		L.warn(" * topupExtraAmount: " + TopupFromPaymentInstrumentScreen.hack_topupExtraAmount);

		// Opens the top-up screen for the picked instrument, passing the stack option constant
		// named in the call.
		singletonsHolder.viewActionExecutor.executeAction(ViewActions.SHOW_TOPUP_FROM_PAYINSTRUMENT,
				pickedPaymentInstrument,
				UIConstants.REMOVE_ALL_BELOW_EXCEPT_HOME_AFTER_ANIMATION_COMPLETES);
	}

	//
	//
	//

	private View panelAddCard;
	private View panelPerformTopup;
	private TextView textViewAvailableBalance;
	private TextView textViewRequiredAvailableBalance;
	private TextView textViewRegisteredCardsCount;
	private View buttonMoreInfo;

	/**
	 * Set by syncInfo; decides whether buttonPerformAction opens top-up or card registration.
	 */
	private boolean requireActionTopup;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			implonClick(view);
		}
	};
}
