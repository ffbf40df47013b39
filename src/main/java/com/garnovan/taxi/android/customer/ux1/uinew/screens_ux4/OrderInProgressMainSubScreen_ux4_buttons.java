/*
 * Shows the button row of the in-order screen while an order is in progress, and sends each click
 * to the parent InOrderScreen, the map wrapper or the view action executor. createView looks up
 * the buttons and attaches one shared click listener. showView picks up the order singletons
 * holder, subscribes to voice message events and decides whether the share button shows. refresh
 * recomputes button visibility. The osh field is assigned only in showView, so refresh, teardown
 * and the voice callbacks depend on showView having run first.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import android.view.View;
import android.widget.ImageButton;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.ViewActions;
import com.garnovan.taxi.android.customer.ux1.uinew.map.IMapComponentWrapper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.OrderSingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderScreen;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.order_in_progress.OrderInProgressMainSubScreen;
import com.garnovan.taxi.android.customer.ux1.x_in_order.voice.CommonVoiceMessage;
import com.garnovan.taxi.android.customer.ux1.x_in_order.voice.VoiceMessagesManager;
import com.garnovan.taxi.android.customer.ux4.R;

public class OrderInProgressMainSubScreen_ux4_buttons extends OrderInProgressMainSubScreen {

	private IMapComponentWrapper mapWrapper;
	private OrderSingletonsHolder osh;

	/**
	 * One listener instance serves every button; implonClick tells them apart by comparing the
	 * clicked view with the stored button fields.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			implonClick(view);
		}
	};

	private View buttonCancelOrder;
	private ImageButton buttonCenterMap;
	private View buttonChangeDriver;
	private View buttonEnterPromoCode;
	private View buttonShareOrder;

	private ImageButton buttonOpenVoiceMessagePanel;

	private final InOrderScreen parentScreen;

	public OrderInProgressMainSubScreen_ux4_buttons(SingletonsHolder singletonsHolder, InOrderScreen parentScreen) {
		super(singletonsHolder, R.layout.screen_ux4_in_order_page_1_buttons);
		this.parentScreen = parentScreen;
	}

	@Override
	public void showView() {
		super.showView();

		// Read from a static field of InOrderScreen rather than passed in, so it is whichever
		// holder that class last stored; teardown removes the listener from this same instance.
		this.osh = InOrderScreen.hack_lastOrderSingletonsHolder;
		osh.voiceMessagesManager.addListener(voiceMessagesManagerListener);

		// The link is kept for the share click handler; a null link hides the button, and the
		// config flag below hides it even when a link exists.
		orderTrackingLink = model.getLocalOrderServerInfo().getOrderTrackingLink();
		this.buttonShareOrder.setVisibility(orderTrackingLink != null ? View.VISIBLE : View.GONE);
		if (UIConfigData.global__disable_in_order_screen_share_trip_button) {
			buttonShareOrder.setVisibility(View.GONE);
		}
	}

	@Override
	protected void createView() {
		super.createView();

		this.mapWrapper = MainActivityTmp.getMapWrapper();

		buttonCenterMap = (ImageButton) findById(R.id.buttonCenterMap);
		buttonCancelOrder = findById(R.id.buttonCancelOrder);
		buttonChangeDriver = findById(R.id.buttonChangeDriver);

		buttonCenterMap.setOnClickListener(onClickListener);
		buttonCancelOrder.setOnClickListener(onClickListener);
		buttonChangeDriver.setOnClickListener(onClickListener);

		buttonEnterPromoCode = findById(R.id.buttonEnterPromoCode);
		buttonEnterPromoCode.setOnClickListener(onClickListener);

		buttonShareOrder = findById(R.id.buttonShareOrder);
		buttonShareOrder.setOnClickListener(onClickListener);

		// Nothing else in this class sets the promo code button visible again, so for corporate
		// accounts it stays hidden.
		if (DevConstants.isCorporateAccount) {
			this.buttonEnterPromoCode.setVisibility(View.GONE);
		}

		this.buttonOpenVoiceMessagePanel = (ImageButton) findById(R.id.buttonOpenVoiceMessagePanel);
		this.buttonOpenVoiceMessagePanel.setOnClickListener(onClickListener);
	}

	@Override
	public void teardown() {
		super.teardown();
		// Pairs with addListener in showView; the remembered state id is replaced so the next
		// refresh compares against it afresh.
		osh.voiceMessagesManager.removeListener(voiceMessagesManagerListener);
		lastButtonSyncStateId = "";
	}

	@Override
	public void refresh() {
		super.refresh();

		syncOtherButtons();
		syncChangeDriverButton();

		// A running server operation hides the voice panel button even when voice messaging is
		// available.
		boolean isVoiceMessagingVisible = U.isVoiceMessagingAvailable(model) && !isServerOperationInProgress;
		this.buttonOpenVoiceMessagePanel.setVisibility(isVoiceMessagingVisible ? View.VISIBLE : View.GONE);

		buttonCenterMap.setVisibility(View.VISIBLE);
	}

	/**
	 * State id for which the cancel button was last synced; syncOtherButtons skips its work while
	 * the model reports the same id.
	 */
	private String lastButtonSyncStateId = "unknown";

	@Override
	public void invalidateUI() {
		this.lastButtonSyncStateId = "";
	}

	private void syncChangeDriverButton() {
		osh.inOrderStateKeeper.isChangeDriverAllowed();

		// the change driver button is always hidden
		this.buttonChangeDriver.setVisibility(View.GONE);
	}

	private void syncOtherButtons() {
		String currentStateId = model.getCurrentStateId();

		// A null state id never matches, so in that case the button is re-evaluated on every
		// refresh. Example: two refreshes in state "X" do the work once, unless invalidateUI ran
		// in between.
		if (currentStateId != null && currentStateId.equals(lastButtonSyncStateId)) {
			return;
		}

		lastButtonSyncStateId = currentStateId;

		boolean isCancelOrderAllowed = osh.inOrderStateKeeper.isCancelOrderAllowed();
		// A running server operation overrides the state keeper and hides the cancel button.
		isCancelOrderAllowed = isServerOperationInProgress ? false : isCancelOrderAllowed;

		buttonCancelOrder.setVisibility(isCancelOrderAllowed ? View.VISIBLE : View.GONE);
	}

	private void implonClick(View view) {
		// Clicks are dropped entirely when U.isAppUiAccessible reports the UI as not accessible.
		if (!U.isAppUiAccessible(singletonsHolder, this, view)) {
			return;
		}

		if (view == buttonCenterMap) {
			mapWrapper.centerMapOnGPSPosition();
		} else if (view == buttonCancelOrder) {
			parentScreen.onCancelOrderButton();
		} else if (view == buttonChangeDriver) {
			parentScreen.onChangeDriverButton();
		} else if (view == buttonShareOrder) {
			parentScreen.onShareOrder(orderTrackingLink);
		} else if (view == buttonEnterPromoCode) {
			singletonsHolder.viewActionExecutor.executeAction(
					ViewActions.OPEN_PROMOTIONS_VIEW_5_ENTER_ANY_PROMO_CODE, "in_order");
		} else if (view == buttonOpenVoiceMessagePanel) {
			singletonsHolder.viewActionExecutor.executeAction(ViewActions.SHOW_IN_ORDER_VOICE_MESSAGES_SCREEN,
					"in_order");
		}
	}

	private boolean isServerOperationInProgress;

	@Override
	public void setServerOperationInProgressForButtons(boolean isServerOperationInProgress) {
		this.isServerOperationInProgress = isServerOperationInProgress;
		invalidateUI();

		if (isVisible()) {
			refresh();
		}
	}

	/**
	 * Shows the notice icon only when the latest incoming message is in AUDIO_READY_NEW; no
	 * message, or any other state, gives the plain icon.
	 */
	private void syncAllVoiceMessagesStatuses() {
		CommonVoiceMessage voiceMessage = osh.voiceMessagesManager.getLastIncomingMessage();
		CommonVoiceMessage.VoiceMessageState newState = voiceMessage != null ? voiceMessage.getState() : null;

		if (newState == CommonVoiceMessage.VoiceMessageState.AUDIO_READY_NEW) {
			this.buttonOpenVoiceMessagePanel.setImageResource(R.drawable.icon_ux4_in_order__mic_notice);
		} else {
			this.buttonOpenVoiceMessagePanel.setImageResource(R.drawable.icon_ux4_in_order__mic);
		}
	}

	private String orderTrackingLink;

	/**
	 * All three events, outgoing messages included, trigger the same icon resync, because the icon
	 * depends only on the latest incoming message.
	 */
	private VoiceMessagesManager.VoiceMessagesManagerListener voiceMessagesManagerListener = new VoiceMessagesManager.VoiceMessagesManagerListener() {

		@Override
		public void onNewIncomingMessage(CommonVoiceMessage message) {
			implonNewIncomingMessage(message);
		}

		@Override
		public void onNewOutgoingMessage(CommonVoiceMessage message) {
			implonNewOutgoingMessage(message);
		}

		@Override
		public void onMessageUpdated(CommonVoiceMessage newMesage) {
			implonMessageUpdated(newMesage);
		}
	};

	private void implonNewIncomingMessage(CommonVoiceMessage message) {
		syncAllVoiceMessagesStatuses();
	}

	private void implonNewOutgoingMessage(CommonVoiceMessage message) {
		syncAllVoiceMessagesStatuses();
	}

	private void implonMessageUpdated(CommonVoiceMessage newMesage) {
		syncAllVoiceMessagesStatuses();
	}

}
