/*
 * Shows the screen a customer sees when an order ended without being fulfilled: creation errors,
 * no free drivers, cancellation by the driver or the user, and forced logout or login errors. Each
 * showView calls syncView, which reads the saved exit type, throwable and final order info from
 * the parent InOrderScreen. A switch on the exit type then fills in the title, the message and the
 * bottom buttons. The action button always closes through the parent, while doOnAltAction branches
 * on the same exitDialogType that syncView stored, so showView must run first. Extra in-panel
 * buttons for contact and blacklisting appear only when final info or driver info exists.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment;

import android.view.View;
import android.widget.TextView;

import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3Utils;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewAction;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.BelovedStatusChangeHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.TempOrderExitConstants;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderScreen;
import com.garnovan.taxi.customer.core_impl.model.LocalDriverInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalDriversBelovedLists;
import com.garnovan.taxi.customer.core_impl.model.LocalPostFinalInfo;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.AllUIActions;
import com.garnovan.core.lib.api_impl.net.ServiceConstantsBase;

public class ScreenPostOrder_CommonOrderNotDone extends AbstractUXScreen
{
	/**
	 * Source of the saved exit state and final info, and receiver of the close, resubmit and
	 * contact callbacks.
	 */
	private final InOrderScreen parent;

	/**
	 * Refreshed by every syncView; it picks both the screen content and the branch taken in
	 * doOnAltAction.
	 */
	private TempOrderExitConstants exitDialogType;
	private Throwable exitDialogThrowable;

	/**
	 * Null means no "how to help" panel button is installed.
	 */
	private LocalPostFinalInfo localPostFinalInfo;
	/**
	 * Null means no blacklist panel button; otherwise it is handed to BelovedStatusChangeHelper
	 * when the user blacklists the driver.
	 */
	private LocalDriverInfo driverInfo;

	// ----------------------------------------------------------------------------------------------------------------------------------
	private TextView textViewOrderNotDoneMainTitle;
	private TextView textViewOrderNotDoneSubtitle;
	private TextView textViewOrderNotDoneMessage1;

	private View separatortextViewOrderNotDoneMessageResubmit;
	private TextView textViewOrderNotDoneMessageResubmit;

	/**
	 * These two are looked up lazily by the install methods and stay null until then; implonClick
	 * compares views by identity against them.
	 */
	private View panelButtonOrderNotDoneAction;
	private View panelButtonOrderNotDoneAltAction;

	// ----------------------------------------------------------------------------------------------------------------------------------
	public ScreenPostOrder_CommonOrderNotDone(SingletonsHolder singletonsHolder, InOrderScreen parent)
	{
		super(singletonsHolder, ScreenTemplate.TEMPLATE_TYPE_n1, R.layout.screen_post_order__common_order_not_done);
		this.parent = parent;

		this.enableClickProtection = false;

		// Ties this screen to a single state name.
		visibleStates.add("TAXI_POST_ORDER__COMMON_ORDER_NOT_DONE");
	}

	@Override
	protected void createView()
	{
		super.createView();

		// createView must run before showView, because syncView dereferences these views without
		// null checks.
		textViewOrderNotDoneMainTitle = (TextView) findById(R.id.textViewOrderNotDoneMainTitle);
		textViewOrderNotDoneSubtitle = (TextView) findById(R.id.textViewOrderNotDoneSubtitle);
		textViewOrderNotDoneMessage1 = (TextView) findById(R.id.textViewOrderNotDoneMessage1);

		textViewOrderNotDoneMessageResubmit = (TextView) findById(R.id.textViewOrderNotDoneMessageResubmit);
		separatortextViewOrderNotDoneMessageResubmit = findById(R.id.separatortextViewOrderNotDoneMessageResubmit);
	}

	@Override
	public void showView()
	{
		super.showView();

		// Content is rebuilt on every show, so it reflects the exit type the parent saved most
		// recently.
		syncView();
	}

	/**
	 * Hides the optional subtitle and resubmit block first, then fills the screen for the current
	 * exit type; cases that never call showSubtitle or showResubmitMessage leave those parts
	 * hidden.
	 */
	private void syncView()
	{
		// hide the optional parts before filling in the screen
		textViewOrderNotDoneSubtitle.setVisibility(View.GONE);
		textViewOrderNotDoneSubtitle.setVisibility(View.GONE);
		textViewOrderNotDoneMessageResubmit.setVisibility(View.GONE);
		separatortextViewOrderNotDoneMessageResubmit.setVisibility(View.GONE);

		// All three values come from the parent on each call rather than being cached across
		// shows.
		this.localPostFinalInfo = parent.getLocalPostFinalInfo();
		exitDialogType = parent.getSavedExitDialogType();
		exitDialogThrowable = parent.getSavedExitDialogThrowable();

		// result is not used
		singletonsHolder.model.getLocalOrderServerInfo().getOrderId();

		// May be null, for example when no driver was assigned; syncOrderNotDoneActionButtons
		// checks for that.
		driverInfo = model.getLocalOrderServerInfo().getLocalDriverInfo();

		// ----------------------------------------------------------------------------------------------------------------------------------
		switch (exitDialogType)
		{
			// A null exit type throws NullPointerException at the switch; any non-null value
			// without its own case falls to default.
			case ORDER_EXIT_CREATE_ORDER_ERROR__UNHANDLED_ERROR_WITH_GET_ORDER_ERROR_DURING_ORDER_CREATE:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__common_order_create_error_title_allcaps);
				// A label id of 0 means no response-specific label; installStandardErrorTexts
				// throws if no throwable was saved.
				int response1LabelId = 0;
				installStandardErrorTexts(response1LabelId);

				// This case installs only the retry alt button, and its tap reaches the resubmit
				// branch of doOnAltAction.
				installAltActionButton(R.string.common_button_label__retry_allcaps);
			}
			break;

			case ORDER_EXIT_CREATE_ORDER_ERROR__DEFAULT_ERROR:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__common_order_create_error_title_allcaps);
				int response1LabelId = 0;
				installStandardErrorTexts(response1LabelId);

				installActionButton(R.string.common_button_label__close_allcaps);
				// Extended server errors get only Close. For example, a response code of 4010
				// breaks here before retry is added, while 500 or a non-service throwable (code
				// -1) also gets Retry.
				if (isServerExtendedError(exitDialogThrowable))
					break;

				installAltActionButton(R.string.common_button_label__retry_allcaps);
			}
			break;

			case ORDER_EXIT_CREATE_ORDER_ERROR__400_START_POINT_OUT_OF_SERVICE_AREA:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__common_order_create_error_title_allcaps);
				int response1LabelId = R.string.dialog_common_error_message__order_create_error_400_label_2;
				installStandardErrorTexts(response1LabelId);

				installActionButton(R.string.common_button_label__close_allcaps);
			}
			break;

			case ORDER_EXIT_CREATE_ORDER_ERROR__412_CORP_BAD_TIME:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__order_create_error_412_title_allcaps);
				int response1LabelId = R.string.screen_post_order__order_create_error_412_error_message;
				installStandardErrorTexts(response1LabelId);

				// The alternative path is offered only when a personal account exists;
				// doOnAltAction then switches to it and restarts the app.
				if (hasPersonalAccount())
				{
					installActionButton(R.string.common_button_label__cancel_allcaps);
					installAltActionButton(R.string.common_button_label__send_as_personal_order_allcaps);
				} else
				{
					installActionButton(R.string.common_button_label__close_allcaps);
				}
			}
			break;

			case ORDER_EXIT_CREATE_ORDER_ERROR__417_CORP_BAD_POIS:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__order_create_error_417_title_allcaps);
				int response1LabelId = R.string.screen_post_order__order_create_error_417_error_message;
				installStandardErrorTexts(response1LabelId);

				if (hasPersonalAccount())
				{
					installActionButton(R.string.common_button_label__cancel_allcaps);
					installAltActionButton(R.string.common_button_label__send_as_personal_order_allcaps);
				} else
				{
					installActionButton(R.string.common_button_label__close_allcaps);
				}
			}
			break;

			// Only the alt button is installed, labelled Close, so the tap goes through
			// doOnAltAction, which logs out and restarts the app.
			case ORDER_EXIT__S2DM_FORCED_LOGOUT:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__s2dm_force_logout_title_allcaps);
				textViewOrderNotDoneMessage1.setText(R.string.screen_post_order__s2dm_force_logout_error_message);

				installAltActionButton(R.string.common_button_label__close_allcaps);
			}
			break;

			case ORDER_EXIT__S2DM_LOGIN_ERROR:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__s2dm_login_error_title_allcaps);
				textViewOrderNotDoneMessage1.setText(R.string.screen_post_order__s2dm_login_error_message);

				installActionButton(R.string.common_button_label__close_allcaps);
			}
			break;

			case ORDER_EXIT__INTERNAL_ERROR:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__internal_error_title_allcaps);
				textViewOrderNotDoneMessage1.setText(R.string.screen_post_order__internal_error_message);

				installActionButton(R.string.common_button_label__close_allcaps);
			}
			break;

			// "Other service" is the action button and closes through the parent; "continue" is
			// the alt button and opens ScreenPostOrder_AskForReconfigureService.
			case ORDER_EXIT_NO_FREE_DRIVERS_WITH_RECONFIGURE_SERVICE:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__no_free_drivers_reconfigure_service__title_allcaps);
				textViewOrderNotDoneMessage1.setText(R.string.screen_post_order__no_free_drivers_reconfigure_service__message);

				installActionButton(R.string.screen_post_order__no_free_drivers_reconfigure_service__button_other_service_all_caps);
				installAltActionButton(R.string.screen_post_order__no_free_drivers_reconfigure_service__button_continue_all_caps);
			}
			break;

			case ORDER_EXIT_NO_FREE_DRIVERS_WITH_RETRY:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__common_not_accepted_title_allcaps);
				textViewOrderNotDoneMessage1.setText(R.string.screen_post_order__no_free_drivers_message);

				// The resubmit explanation is shown only in cases that also offer Retry.
				showResubmitMessage();

				installActionButton(R.string.common_button_label__close_allcaps);
				installAltActionButton(R.string.common_button_label__retry_allcaps);
			}
			break;

			case ORDER_EXIT_NO_FREE_DRIVERS_NO_RETRY:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__common_not_accepted_title_allcaps);
				textViewOrderNotDoneMessage1.setText(R.string.screen_post_order__no_free_drivers_message);

				installActionButton(R.string.common_button_label__close_allcaps);
			}
			break;
			
			// ----------------------------------------------------------------------------------------------------------------------------------
			case ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_DEFAULT:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__common_canceled_title_allcaps);

				textViewOrderNotDoneMessage1.setText(R.string.screen_post_order__canceled_by_driver_default_message);

				// Adds the contact and blacklist panel buttons when their data is present; false
				// only changes the wording of the log line emitted when no driver info exists.
				syncOrderNotDoneActionButtons(false);

				installActionButton(R.string.common_button_label__close_allcaps);

				showResubmitMessage();

				installAltActionButton(R.string.common_button_label__retry_allcaps);
			}
			break;

			case ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_DEFAULT_NO_RETRY:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__common_canceled_title_allcaps);

				textViewOrderNotDoneMessage1.setText(R.string.screen_post_order__canceled_by_driver_default_message);

				// This no-retry variant installs no panel buttons, unlike the other driver-cancel
				// cases.
				installActionButton(R.string.common_button_label__close_allcaps);
			}
			break;

			case ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_ROAD_ACCIDENT:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__common_canceled_title_allcaps);

				textViewOrderNotDoneMessage1.setText(R.string.screen_post_order__canceled_by_driver_road_accident_message);

				syncOrderNotDoneActionButtons(false);

				installActionButton(R.string.common_button_label__close_allcaps);

				showResubmitMessage();

				installAltActionButton(R.string.common_button_label__retry_allcaps);
			}
			break;

			case ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_TRAFFIC_JAM:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__common_canceled_title_allcaps);

				textViewOrderNotDoneMessage1.setText(R.string.screen_post_order__canceled_by_driver_traffic_jam_message);

				syncOrderNotDoneActionButtons(false);

				installActionButton(R.string.common_button_label__close_allcaps);

				showResubmitMessage();

				installAltActionButton(R.string.common_button_label__retry_allcaps);
			}
			break;

			case ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_POLICE_CHECK:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__common_canceled_title_allcaps);

				textViewOrderNotDoneMessage1.setText(R.string.screen_post_order__canceled_by_driver_police_check_message);

				syncOrderNotDoneActionButtons(false);

				installActionButton(R.string.common_button_label__close_allcaps);

				showResubmitMessage();

				installAltActionButton(R.string.common_button_label__retry_allcaps);
			}
			break;

			case ORDER_EXIT_TAXI_CANCELED_BY_DRIVER_NO_CLIENT:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__common_canceled_title_allcaps);

				textViewOrderNotDoneMessage1.setText(R.string.screen_post_order__canceled_by_driver_no_client_message);

				// Panel buttons are offered, but there is no retry and no resubmit message.
				syncOrderNotDoneActionButtons(false);

				installActionButton(R.string.common_button_label__close_allcaps);
			}
			break;

			// ----------------------------------------------------------------------------------------------------------------------------------
			case ORDER_EXIT_TAXI_CANCELED_BY_USER_WARN_LEVEL_3:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__common_canceled_title_allcaps);

				textViewOrderNotDoneMessage1.setText(R.string.screen_post_order_warn__cancel_level_3_message_3); 

				// True only selects the "cancel_by_user" log wording when driver info is missing.
				syncOrderNotDoneActionButtons(true);

				showSubtitle(R.string.screen_post_order_warn__cancel_level_3_message_2);

				installActionButton(R.string.common_button_label__close_allcaps);
			}
			break;

			case ORDER_EXIT_TAXI_CANCELED_BY_USER_WARN_LEVEL_2:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__common_canceled_title_allcaps);

				textViewOrderNotDoneMessage1.setText(R.string.screen_post_order_warn__cancel_level_2_message_3);

				syncOrderNotDoneActionButtons(true);

				showSubtitle(R.string.screen_post_order_warn__cancel_level_2_message_2);

				installActionButton(R.string.common_button_label__close_allcaps);
			}
			break;

			case ORDER_EXIT_TAXI_CANCELED_BY_USER_WARN_LEVEL_1:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__common_canceled_title_allcaps);

				textViewOrderNotDoneMessage1.setText(R.string.screen_post_order_warn__cancel_level_1_message_3);

				syncOrderNotDoneActionButtons(true);

				showSubtitle(R.string.screen_post_order_warn__cancel_level_1_message_2);

				installActionButton(R.string.common_button_label__close_allcaps);
			}
			break;

			case ORDER_EXIT_TAXI_CANCELED_BY_USER:
			{
				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__common_canceled_title_allcaps);

				textViewOrderNotDoneMessage1.setText(R.string.screen_post_order_warn__cancel_level_0_message_3);

				syncOrderNotDoneActionButtons(true);

				showSubtitle(R.string.screen_post_order_warn__cancel_level_0_message_2);

				installActionButton(R.string.common_button_label__close_allcaps);
			}
			break;

			// ----------------------------------------------------------------------------------------------------------------------------------
			default:
			{
				// The fresh Throwable captures a stack trace in the log; the screen then falls
				// back to the internal-error texts.
				L.warn("  ** unexpected exitDialogType: [" + exitDialogType + "]", new Throwable());

				textViewOrderNotDoneMainTitle.setText(R.string.screen_post_order__internal_error_title_allcaps);
				textViewOrderNotDoneMessage1.setText(R.string.screen_post_order__internal_error_message);

				installActionButton(R.string.common_button_label__close_allcaps);
			}
			break;
		}

	}

	@Override
	protected void doOnAction()
	{
		// Every exit type uses this same close path for the main action button.
		parent.onScreenPostOrder_close();
	}

	@Override
	protected void doOnAltAction()
	{
		// Only the reconfigure branch returns early; the other branches end the method anyway, so
		// the order of the checks decides which branch wins.
		if (exitDialogType == TempOrderExitConstants.ORDER_EXIT_NO_FREE_DRIVERS_WITH_RECONFIGURE_SERVICE)
		{
			singletonsHolder.viewActionExecutor.executeAction(new ViewAction(ScreenPostOrder_AskForReconfigureService.class), parent);
			return;
		} else if (exitDialogType == TempOrderExitConstants.ORDER_EXIT__S2DM_FORCED_LOGOUT)
		{
			U.logoutAndRestartApp("s2dm - forceLogout", "[s2dm] - ");
		} else if (exitDialogType == TempOrderExitConstants.ORDER_EXIT_CREATE_ORDER_ERROR__412_CORP_BAD_TIME
				|| exitDialogType == TempOrderExitConstants.ORDER_EXIT_CREATE_ORDER_ERROR__417_CORP_BAD_POIS)
		{
			// The order info is saved before the account switch and restart, so it is stored ahead
			// of the process restart.
			parent.saveOrderInfoForAfterStartup();

			L.warn(" [z_switch account restart] switch to personal account from corp order error");
			singletonsHolder.preferences.switchToAltAccount();

			U.restartApp("switch to personal account from corp order error");
		} else
		{
			parent.onScreenPostOrder_resubmit();
		}
	}

	private boolean hasPersonalAccount()
	{
		// Reads the application-wide holder instead of this screen's singletonsHolder field.
		SingletonsHolder persistentSingletonsHolder = TaxiCustomerApplication00.getSingletonsHolder();
		return persistentSingletonsHolder.preferences.hasAltAccount();
	}

	// ----------------------------------------------------------------------------------------------------------------------------------

	private void installStandardErrorTexts(int response1TextId)
	{
		// Precondition: every case that calls this method must have a saved throwable.
		if (this.exitDialogThrowable == null)
			throw new RuntimeException("(exitDialogThrowable == null)");

		DialogContentV3.Builder builder = new DialogContentV3.Builder();

		// The builder is filled from the throwable and the optional label id; the resulting
		// content is mapped onto this screen instead of being shown as a dialog.
		DialogContentV3Utils.setupStandardErrorTexts(builder, exitDialogThrowable, response1TextId);

		DialogContentV3 dialogContent = builder.build();

		// A literal text wins over a resource id; with neither set (id 0 or less), the message
		// keeps its current text.
		if (dialogContent.message1Text != null)
		{
			textViewOrderNotDoneMessage1.setText(U.ygetHtml(dialogContent.message1Text));
		} else if (dialogContent.message1TextId > 0)
		{
			textViewOrderNotDoneMessage1.setText(U.ygetHtml(dialogContent.message1TextId));
		}
		// The subtitle becomes visible only if the error content carries a title; otherwise it
		// stays hidden from syncView.
		if (dialogContent.title1Text != null)
		{
			showSubtitle(dialogContent.title1Text);
		} else if (dialogContent.title1TextId > 0)
		{
			showSubtitle(dialogContent.title1TextId);
		}
	}


	// ----------------------------------------------------------------------------------------------------------------------------------
	protected View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			implonClick(view);
		}
	};

	private void implonClick(View view)
	{
		// Clicks are dropped while the app UI is not accessible for this screen and view.
		if (!U.isAppUiAccessible(singletonsHolder, ScreenPostOrder_CommonOrderNotDone.this, view))
			return;

		if (view == panelButtonOrderNotDoneAction)
		{
			parent.onContactUs();
		} else if (view == panelButtonOrderNotDoneAltAction)
		{
			addDriverToBlackList();
		}
	}

	protected void installOrderNotDoneActionButton(int textId)
	{
		// Views are looked up on every call; the surrounding panel is made visible even if the
		// button view is missing.
		View panel = findById(R.id.panelOrderNotDoneActions);
		TextView t = (TextView) findById(R.id.textViewButtonOrderNotDoneAction);
		panelButtonOrderNotDoneAction = findById(R.id.panelButtonOrderNotDoneAction);
		if (panelButtonOrderNotDoneAction != null)
		{
			t.setText(U.xformatHtml(textId));
			panelButtonOrderNotDoneAction.setVisibility(View.VISIBLE);
			panelButtonOrderNotDoneAction.setOnClickListener(onClickListener);
		}
		panel.setVisibility(View.VISIBLE);
	}

	protected void installOrderNotDoneAltActionButton(int textId)
	{
		View panel = findById(R.id.panelOrderNotDoneActions);
		TextView t = (TextView) findById(R.id.textViewButtonOrderNotDoneAltAction);
		// Same pattern as the main panel button, but it stores the alt button, which
		// implonDriverStatusChanged later disables.
		panelButtonOrderNotDoneAltAction = findById(R.id.panelButtonOrderNotDoneAltAction);
		if (panelButtonOrderNotDoneAltAction != null)
		{
			t.setText(U.xformatHtml(textId));
			panelButtonOrderNotDoneAltAction.setVisibility(View.VISIBLE);
			panelButtonOrderNotDoneAltAction.setOnClickListener(onClickListener);
		}
		panel.setVisibility(View.VISIBLE);
	}

	private void showSubtitle(int textId)
	{
		// Resolves the resource to a string, then reuses the HTML text path.
		showSubtitle(U.ygetString(textId));
	}

	private void showSubtitle(String text)
	{
		textViewOrderNotDoneSubtitle.setText(U.ygetHtml(text));
		textViewOrderNotDoneSubtitle.setVisibility(View.VISIBLE);
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	private void showResubmitMessage()
	{
		// Only visibility is toggled here; the resubmit text itself comes from the layout.
		textViewOrderNotDoneMessageResubmit.setVisibility(View.VISIBLE);

		separatortextViewOrderNotDoneMessageResubmit.setVisibility(View.VISIBLE);
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	private void syncOrderNotDoneActionButtons(boolean canceledByUser)
	{
		// Each button appears independently: final info enables "how to help", and driver info
		// enables "add to blacklist". A missing value only logs a notice.
		if (localPostFinalInfo != null)
		{
			installOrderNotDoneActionButton(R.string.screen_post_order__button_canceled_how_to_help_label);
		} else
		{
			L.warn(" [zz_notice] (localPostFinalInfo == null) in order_not_done - maybe this is simulated order exit status");
		}

		if (driverInfo != null)
		{
			installOrderNotDoneAltActionButton(R.string.screen_post_order__button_canceled_add_driver_to_blacklist_label);
		} else
		{
			if (!canceledByUser)
				L.warn(" [zz_notice] (driverInfo == null) in order_not_done - cancel_by_driver - maybe app could not download order info");
			else
				L.warn(" [zz_notice] (driverInfo == null) in order_not_done - cancel_by_user - maybe no driver was assigned");
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	private void addDriverToBlackList()
	{
		// Forwards the helper's result back to this screen instance.
		BelovedStatusChangeHelper.DriverStatusChangeListener listener = new BelovedStatusChangeHelper.DriverStatusChangeListener()
		{
			@Override
			public void onDriverStatusChanged(LocalDriversBelovedLists oldLostt, int dialogMessage)
			{
				ScreenPostOrder_CommonOrderNotDone.this.implonDriverStatusChanged(oldLostt, dialogMessage);
			}
		};
		// Requests that the current driver be added to the unfavoured list; helper.execute starts
		// the change and reports back through the listener.
		BelovedStatusChangeHelper helper = new BelovedStatusChangeHelper(singletonsHolder, driverInfo, AllUIActions.DRIVER_COMMAND__ADD_TO_UNFAV_LIST, listener, 101);

		helper.execute();
	}

	private void implonDriverStatusChanged(LocalDriversBelovedLists oldLostt, int dialogMessage)
	{
		// Shows the resulting message, then disables the alt panel button so the driver cannot be
		// blacklisted again from this screen.
		showToastMessage(dialogMessage);

		panelButtonOrderNotDoneAltAction.setEnabled(false);
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	private int extractServiceErrorCode(Throwable t)
	{
		// Any other failure type yields -1, which falls below the extended range, so such errors
		// keep the Retry option.
		if (!(t instanceof AppServiceRequestFailed))
			return -1;

		AppServiceRequestFailed appServiceRequestFailed = (AppServiceRequestFailed) t;
		return appServiceRequestFailed.getResponseCode();
	}

	private boolean isServerExtendedError(Throwable t)
	{
		// extended server error codes lie in [4000...4099]
		int errorCode = extractServiceErrorCode(t);
		return (errorCode >= ServiceConstantsBase.SERVER_SERVICE_ERROR__EXTENDED_ERROR__CODE_MIN && errorCode <= ServiceConstantsBase.SERVER_SERVICE_ERROR__EXTENDED_ERROR__CODE_MAX);
	}
}
