/*
 * Shows the order confirmation screen. Its views are filled from the model's
 * LocalOrderRequestInfo; the user can edit points, message, preferences or service, and confirming
 * runs a pre-order check before the order is sent. createView binds views and listeners once. On
 * each onPreGotScreenOwnership, reloadResponseData first applies any address picked on the
 * select-address screen, then updateScreenData rebuilds the view state from the model, so a
 * changed point shows at once. onClickOnPointPanel leaves its request in lastoutreqpack, which the
 * next ownership call reads and clears. Confirming either sends directly through HelperOrderSend
 * or goes through requestPreOrderInfo, whose callback may open a balance error screen or a phase-2
 * warning screen instead of sending.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.core.lib.LocAddressBeanFixed;
import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.InternalManagePOIPack;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.model.LocalAreaServiceInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderPriceEstimation;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderRequestInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalServiceCoverageInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalServiceDriversStatsInfo;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.actions.ViewAction;
import com.garnovan.taxi.android.customer.ux1.utils.HelperCancelProtection;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux4.R;
import com.garnovan.taxi.customer.core_impl.model.LocAddressBeanExternalData;
import com.garnovan.taxi.customer.core_impl.model.LocalHistoryPack;
import com.garnovan.taxi.customer.core_impl.model.LocalServerSuggestionsRequest;

public class ConfirmOrderScreen_ux4 extends AbstractUXScreen {
	
	/**
	 * Length of the service array for process 1, read once in createView; 0 when coverage data or
	 * the array is missing.
	 */
	private int availableServicesCount;
	
	private View panelFixedPriceInfo;
	private TextView textViewFixedPriceInfo;
	private TextView textViewFixedPriceInfoSuffix;

	// USUAL ORDER - FROM/TO:
	private View panelPointB;
	private ImageView imageViewPointA;
	private ImageView imageViewPointB;
	/**
	 * Enabled state is rewritten by updateScreenData: a venue order locks the venue side, and a
	 * fixed price locks both point panels.
	 */
	private View panelPointAClickable;
	private View panelPointBClickable;
	private TextView textViewPointA;
	private TextView textViewPointB;

	private TextView textViewServiceGroupName;
	private ImageView imageViewServiceGroupIcon;
	
	// VENUE ORDER - FROM/TO:
	private View panelNonVenueOrderDetails;
	/**
	 * Exactly one of panelNonVenueOrderDetails and panelVenueOrderDetails is made visible, chosen
	 * by whether the order has venue info.
	 */
	private View panelVenueOrderDetails;
	private View panelOrderService;
	private TextView panelConfirmVenueOrderHint1;
	/**
	 * Visible for venue orders, and for non-venue orders only with a second point; always hidden
	 * under a fixed price.
	 */
	private View buttonSwitchPoints;
	
	// PREFS/MSGS:
	private View panelOrderMessage1;
	private View panelOrderMessage2;
	private TextView textViewOrderMessage1;
	private TextView textViewOrderMessage2;
	private View panelDistanceWarning;
	private TextView textViewDistanceWarning;

	private View panelOrderPreferences;
	private View panelOrderPreferencesPeople;
	private View panelOrderPreferencesLuggage;
	private View panelOrderPreferencesEpayment;
	/**
	 * Shown only when the selected meta service has a group service, with that meta service's
	 * current service name and logo.
	 */
	private View panelOrderPreferencesSelectedService;
	
	private TextView textViewNearbyStats;
	
	// CONFIRM:
	private View buttonRoundButtonType3;
	
	/**
	 * Its image is replaced in syncCorporateAndChristmasUI depending on the corporate flag and the
	 * two skin flags.
	 */
	private ImageView buttonImageRoundButtonType3;
	private TextView textViewImageRoundButtonType3Text1;
	private TextView textViewImageRoundButtonType3Text2;
	
	/**
	 * Changed only when the skin_zarezan flag is on; otherwise it keeps the layout's image.
	 */
	private ImageView imageViewClickMeBackground;
	
	
	public ConfirmOrderScreen_ux4(SingletonsHolder _singletonsHolder, Object extraDataForInitHints) {
		// The base class receives the layout resource; screenDebugPrefix and logScreenExit are
		// base-class fields set before any view exists.
		super(_singletonsHolder, R.layout.screen_ux4_confirm_order);
		
		screenDebugPrefix	= "screen_confirm_order";
		logScreenExit		= true;
	}

	@Override
	protected void createView() {
		super.createView();
		
		// Computed before the views are bound because the panelOrderService listener below depends
		// on it.
		availableServicesCount = getAvailableServicesCount();
		
		aa_reportScreenInit();
		setScreenTitle(R.string.screen_ux4_confirm_order__title_allcaps);
		
		this.panelFixedPriceInfo	= findById(R.id.panelFixedPriceInfo);
		this.textViewFixedPriceInfo	= (TextView) findById(R.id.textViewFixedPriceInfo);
		this.textViewFixedPriceInfoSuffix	= (TextView) findById(R.id.textViewFixedPriceInfoSuffix);

		this.panelPointB			= findById(R.id.panelPointB);
		this.imageViewPointA		= (ImageView) findById(R.id.imageViewPointA);
		this.imageViewPointB		= (ImageView) findById(R.id.imageViewPointB);

		this.panelPointAClickable	= findById(R.id.panelPointA);
		// Every clickable view gets the same listener object, so protectedimplonClick tells the
		// sources apart by reference.
		this.panelPointAClickable.setOnClickListener( this.protectedonClickListener );
		
		this.panelPointBClickable	= findById(R.id.panelPointBClickable);
		this.panelPointBClickable.setOnClickListener( this.protectedonClickListener );
		
		this.textViewPointA			= (TextView) findById(R.id.textViewPointA);
		this.textViewPointB			= (TextView) findById(R.id.textViewPointB);
		
		this.textViewServiceGroupName	= (TextView) findById(R.id.textViewServiceGroupName);
		this.imageViewServiceGroupIcon	= (ImageView) findById(R.id.imageViewServiceGroupIcon);
		
		this.panelNonVenueOrderDetails	= findById(R.id.panelNonVenueOrderDetails);
		this.panelVenueOrderDetails		= findById(R.id.panelVenueOrderDetails);
		this.panelOrderService			= findById(R.id.panelOrderService);
		
		// With zero or one service there is nothing else to choose, so the service panel gets no
		// listener and taps on it do nothing.
		if ( availableServicesCount > 1 ) {
			this.panelOrderService.setOnClickListener( this.protectedonClickListener );
		}

		this.panelConfirmVenueOrderHint1= (TextView) findById(R.id.panelConfirmVenueOrderHint1);
		this.buttonSwitchPoints			= findById(R.id.buttonSwitchPoints);
		this.buttonSwitchPoints.setOnClickListener( this.protectedonClickListener );
		
		this.panelOrderMessage1		= findById(R.id.panelOrderMessage1);
		this.panelOrderMessage1.setOnClickListener( this.protectedonClickListener );
		
		this.panelOrderMessage2		= findById(R.id.panelOrderMessage2);
		this.panelOrderMessage2.setOnClickListener( this.protectedonClickListener );
		
		this.textViewOrderMessage1	= (TextView) findById(R.id.textViewOrderMessage1);
		this.textViewOrderMessage2	= (TextView) findById(R.id.textViewOrderMessage2);
		
		this.panelDistanceWarning	= findById(R.id.panelDistanceWarning);
		this.textViewDistanceWarning= (TextView) findById(R.id.textViewDistanceWarning);
		
		this.panelOrderPreferences	= findById(R.id.panelOrderPreferences);
		this.panelOrderPreferences.setOnClickListener( this.protectedonClickListener );
		
		this.panelOrderPreferencesPeople				= findById(R.id.panelOrderPreferencesPeople);
		this.panelOrderPreferencesLuggage				= findById(R.id.panelOrderPreferencesLuggage);
		this.panelOrderPreferencesEpayment				= findById(R.id.panelOrderPreferencesEpayment);
		this.panelOrderPreferencesSelectedService		= findById(R.id.panelOrderPreferencesSelectedService);
		
		this.textViewNearbyStats	= (TextView) findById(R.id.textViewNearbyStats);
		
		this.buttonRoundButtonType3	= findById(R.id.buttonRoundButtonType3);
		this.buttonRoundButtonType3.setOnClickListener( this.protectedonClickListener );
		
		this.buttonImageRoundButtonType3		= (ImageView) findById(R.id.buttonImageRoundButtonType3);
		this.textViewImageRoundButtonType3Text1	= (TextView) findById(R.id.textViewImageRoundButtonType3Text1);
		this.textViewImageRoundButtonType3Text2	= (TextView) findById(R.id.textViewImageRoundButtonType3Text2);
		
		this.imageViewClickMeBackground	= (ImageView) findById(R.id.imageViewClickMeBackground);
		
		// Must run last, because it writes into the button and background views bound above.
		syncCorporateAndChristmasUI();
	}
	
	/**
	 * The corporate flag picks the asset set, and inside each set the skin_zarezan flag takes
	 * precedence over the Christmas flag. In the corporate case, the button image set first can be
	 * replaced by a skin image. With no flags on, only the corporate case changes anything; the
	 * normal case keeps the layout defaults.
	 */
	private void syncCorporateAndChristmasUI() {
		if ( DevConstants.isCorporateAccount ) {
			this.buttonImageRoundButtonType3.setImageResource(R.drawable.icon_ux4_corp__big_round_button_type3_sel);
			
			ColorStateList colorStateList1 = U.deprecated_resources_getColorStateList(ctx.getResources(), R.color.ux4_corp__big_round_button_type3__text1_color_sel);
			textViewImageRoundButtonType3Text1.setTextColor( colorStateList1 );
			
			ColorStateList colorStateList2 = U.deprecated_resources_getColorStateList(ctx.getResources(), R.color.ux4_corp__big_round_button_type3__text2_color_sel);
			textViewImageRoundButtonType3Text2.setTextColor( colorStateList2 );
			
			if ( UIConfigData.global__skin_zarezan__enable ) {
				imageViewClickMeBackground.setImageResource(R.drawable.skin_zarezan__icon_ux4_confirm_order__click_me_arrow);
				buttonImageRoundButtonType3.setImageResource(R.drawable.skin_zarezan__icon_ux4_corp__big_round_button_type3_sel);
			} else
			if ( UIConfigData.global__enable_christmas_buttons_skin ) {
				buttonImageRoundButtonType3.setImageResource(R.drawable.skin_christmas__icon_ux4_corp__big_round_button_type3_sel);
			}
		} else {
			if ( UIConfigData.global__skin_zarezan__enable ) {
				imageViewClickMeBackground.setImageResource(R.drawable.skin_zarezan__icon_ux4_confirm_order__click_me_arrow);
				buttonImageRoundButtonType3.setImageResource(R.drawable.skin_zarezan__icon_ux4_normal__big_round_button_type3_sel);
			} else
			if ( UIConfigData.global__enable_christmas_buttons_skin ) {
				buttonImageRoundButtonType3.setImageResource(R.drawable.skin_christmas__icon_ux4_normal__big_round_button_type3_sel);
			}
		}
	}
	
	
	@Override
	public void refresh() {
		super.refresh();
		
		// Only the nearby-driver count is refreshed here; the rest of the screen is rebuilt on
		// ownership.
		syncFreeDriversStats();
	}

	@Override
	public void onPreGotScreenOwnership() {
		// resp data:
		reloadResponseData();
		
		// data:
		updateScreenData();
		
		// other:
		syncFreeDriversStats();
	}
	
	// 1. response data:
	private void reloadResponseData() {
		// The pack is read and cleared in one step, so a selection is applied at most once.
		// Regaining ownership later without a new pick leaves the points as they are.
		InternalManagePOIPack 	l_outreqpack	= this.lastoutreqpack;
								this.lastoutreqpack = null;				// reset
		
		// 1. integrate information:
		if ( l_outreqpack == null||l_outreqpack.responseSelectedLab == null ) {
			return;
		}
		
		LocalOrderRequestInfo	localOrderRequestInfo	= model.getLocalOrderRequestInfo();

		// 17223 and 17224 are the two mode values that onClickOnPointPanel sets for point A and
		// point B. Any other value throws, and because this method is not wrapped like
		// updateScreenData, the exception leaves onPreGotScreenOwnership.
		if ( l_outreqpack.selectMode == 17223 ) {
			localOrderRequestInfo.setFirstLab(l_outreqpack.responseSelectedLab);
		} else
		if ( l_outreqpack.selectMode == 17224 ) {
			localOrderRequestInfo.setSecondLab(l_outreqpack.responseSelectedLab);
		} else {
			throw new RuntimeException("unexpected selectMode [" +l_outreqpack.selectMode +"]");
		}
	}
	
	
	
	
	// 2. update screen data:
	private void updateScreenData() {
		// Any throwable from the impl is caught and passed to L.warn. Steps after the failing one
		// are skipped, so the screen can be left partly updated.
		try {
			updateScreenDataImpl();
		} catch (Throwable thr) {
			L.warn("  x in updateScreenData", thr);
		}
	}
	
	/**
	 * Rebuilds the screen in order: points, service, message, preferences, warning, venue layout,
	 * and fixed price. Later steps may override view state set by earlier ones.
	 */
	private void updateScreenDataImpl() {
		LocalOrderRequestInfo	localOrderRequestInfo	= model.getLocalOrderRequestInfo();
		
		// 0. update points:
		String	labA	= localOrderRequestInfo.getResolvedAddressForPointA();
				this.textViewPointA.setText(labA);
		
		boolean	usePointB	= localOrderRequestInfo.useSecondPoint();
		
		// Without a second point the whole B row is hidden, and its text keeps whatever value it
		// had before.
		if ( usePointB ) {
			this.panelPointB.setVisibility(View.VISIBLE);
			
			String	labB	= localOrderRequestInfo.getResolvedAddressForPointB();
					this.textViewPointB.setText(labB);
		} else {
			this.panelPointB.setVisibility(View.GONE);
		}
		
		// 1. sync service:
		LocalUX4Service			localService		= null;
		String					panel_2_confirm_order__text	= null;
		
		// When no meta service is selected, localService stays null and both service panels keep
		// their previous content.
		LocalUX4MetaService	localMetaService	= (LocalUX4MetaService) localOrderRequestInfo.getSelectedUX4MetaService();
		
		if ( localMetaService != null ) {
			localService	= localMetaService.getTopLevelService();
			
			// 1.1 update service for panelOrderPreferencesSelectedService:
			if ( localMetaService.getGroupService() != null ) {
				// With a group service, the sub-service shown in the preferences panel is the
				// current service, while the service panel below shows the top-level service.
				LocalUX4Service	currService	= localMetaService.getCurrentService();
				
				ImageView	imageViewSelectedServiceLogo	= (ImageView) findById(R.id.imageViewSelectedServiceLogo);
				TextView	textViewSelectedServiceName		= (TextView) findById(R.id.textViewSelectedServiceName);
				
				textViewSelectedServiceName.setText( currService.get_service_name() );
				logScreenEvent("selected subservice: [" + currService.get_service_name() + "]");
				
				// service logo:
				if ( currService.service_icon_disable_color_filter() ) {
					imageViewSelectedServiceLogo.setColorFilter(null);
				} else {
					imageViewSelectedServiceLogo.setColorFilter( U.getPrimaryButtonSkinColor() );
				}
				
				this.singletonsHolder.imageFetcher.loadSimpleImage(
						currService.get_service_icon_absolute_url(), imageViewSelectedServiceLogo, R.drawable.icon_ux4_default_service_logo);
				
				panelOrderPreferencesSelectedService.setVisibility(View.VISIBLE);
			} else {
				panelOrderPreferencesSelectedService.setVisibility(View.GONE);
			}
		}

		if ( localService != null ) {
			// 1.2 logo:
			if ( localService.service_icon_disable_color_filter() ) {
				imageViewServiceGroupIcon.setColorFilter(null);
			} else {
				imageViewServiceGroupIcon.setColorFilter( U.getPrimaryButtonSkinColor() );
			}
			
			this.singletonsHolder.imageFetcher.loadSimpleImage(
					localService.get_service_icon_absolute_url(), this.imageViewServiceGroupIcon, R.drawable.icon_ux4_default_service_logo);
			
			// 1.3 text:
			logScreenEvent("selected service: [" + localService.get_service_name() + "]");
			this.textViewServiceGroupName.setText( localService.get_service_name() );
			
			// A name that is empty or only whitespace hides the text view, so the icon is shown
			// alone.
			if ( localService.get_service_name().trim().length() > 0 ) {
				this.textViewServiceGroupName.setVisibility(View.VISIBLE);
			} else {
				this.textViewServiceGroupName.setVisibility(View.GONE);
			}
			
			// 1.4 check service:
			panel_2_confirm_order__text	= localService.panel_2_confirm_order__text();
			
			if ( panel_2_confirm_order__text != null ) {
				this.textViewDistanceWarning.setText( U.ygetHtml(panel_2_confirm_order__text) );
			}
		}		
		
		// 2. update messages:
		String	orderMessage	= localOrderRequestInfo.getOrderMessage();

		// The same message goes into both panels, and both are always made visible, whatever the
		// message's value.
		this.textViewOrderMessage1.setText( orderMessage );
		this.textViewOrderMessage2.setText( orderMessage );
		
		this.panelOrderMessage1.setVisibility( View.VISIBLE );
		this.panelOrderMessage2.setVisibility( View.VISIBLE );
		
		// 3. update preferences:
		this.panelOrderPreferencesPeople.setVisibility(		(localOrderRequestInfo.get_pref_seat_capacity()?View.VISIBLE:View.GONE) );
		this.panelOrderPreferencesLuggage.setVisibility(	(localOrderRequestInfo.get_pref_cargo_space()?View.VISIBLE:View.GONE) );
		this.panelOrderPreferencesEpayment.setVisibility(	(localOrderRequestInfo.get_pref_epayment()?View.VISIBLE:View.GONE) );
		
		if ( localOrderRequestInfo.get_pref_seat_capacity()||localOrderRequestInfo.get_pref_cargo_space()||localOrderRequestInfo.get_pref_epayment() ) {
			this.panelOrderPreferences.setVisibility(View.VISIBLE);
		} else {
			this.panelOrderPreferences.setVisibility( View.GONE );
			this.panelOrderPreferences.setVisibility( View.VISIBLE );
		}
		
		
		// 4. warning:
		//			service text		... 4.1 if the selected service has a confirm text
		//									--> show it;
		//			usePointB			... 4.2 if distance is < 300 meters
		//									--> show custom message and allow to continue;
		this.panelDistanceWarning.setVisibility(View.GONE);
		
		// The service text takes precedence: when it is present, the distance check is skipped,
		// even for a two-point order.
		if ( panel_2_confirm_order__text != null ) {
			this.panelDistanceWarning.setVisibility(View.VISIBLE);
		} else
		if ( localOrderRequestInfo.useSecondPoint() ) {
			LocAddressBean	labA2	= localOrderRequestInfo.getFirstLab();
			LocAddressBean	labB2	= localOrderRequestInfo.getSecondLab();
			
			// The distance is truncated to an int before the checks. For example, 299.9 becomes
			// 299 and shows the warning, while 300.2 becomes 300 and does not.
			int destination	= (int) U.distanceBetween(labA2.getLatitude(), labA2.getLongitude(), labB2.getLatitude(), labB2.getLongitude());
			
			// Raising values below 2 means the shown distance is never 0 or 1; a distance of 0.4
			// becomes 0 and is displayed as 2.
			if ( destination < 2 ) { destination = 2; }
			
			if ( destination < 300 ) {
				String stringPattern = singletonsHolder.activityContext.getResources().getString(R.string.screen_ux4_confirm_order__distance_warning_text);
				// The number is passed as a String, so the resource pattern's placeholder must
				// accept a string argument. A failing format is caught by updateScreenData.
				String finalString = String.format(stringPattern, ""+destination);
				
				this.textViewDistanceWarning.setText( finalString );
				this.panelDistanceWarning.setVisibility(View.VISIBLE);
			}
		}
		
		// 5. venue details:
		if ( localOrderRequestInfo.getLocalVenueInfo() == null ) {
			this.panelNonVenueOrderDetails.setVisibility(View.VISIBLE);
			this.panelVenueOrderDetails.setVisibility(View.GONE);
			
			this.buttonSwitchPoints.setVisibility(View.GONE);
			
			if ( localOrderRequestInfo.useSecondPoint() ) {
				this.buttonSwitchPoints.setVisibility(View.VISIBLE);
			}
		} else {
			View venueLogoPanel		= findById(R.id.panelVenueLogo);
			String venueUrl 		= localOrderRequestInfo.getLocalVenueInfo().getLogoAbsoluteUrl();
	
			if ( venueUrl != null ) {
				logScreenEvent("venueUrl: " + venueUrl);
				venueLogoPanel.setVisibility(View.VISIBLE);
				
				ImageView		venueLogo		= (ImageView) findById(R.id.imageViewVenueLogo);
				ProgressBar		progressBar		= (ProgressBar) findById(R.id.progressBarVenueLogo);
				// Transparent placeholders are passed for both image slots, and the progress bar
				// is handed to the fetcher with the logo view.
				this.singletonsHolder.imageFetcher.load150pxImage(venueUrl, venueLogo, R.drawable.zz_transparent_1_1_px, R.drawable.zz_transparent_1_1_px, progressBar);
			} else {
				venueLogoPanel.setVisibility(View.GONE);
			}
			
			this.panelNonVenueOrderDetails.setVisibility(View.GONE);
			this.panelVenueOrderDetails.setVisibility(View.VISIBLE);
			
			this.buttonSwitchPoints.setVisibility(View.VISIBLE);
			
			// The venue side is locked and marked with the venue icon, while the other side stays
			// editable. The hint text tells which end the user still chooses.
			if ( localOrderRequestInfo.isVenueEndPoint() ) {
				// end point is venue:
				this.panelPointAClickable.setEnabled(true);
				this.imageViewPointA.setImageResource(R.drawable.icon_ux4_top_bar__point_a_inverse);
				
				this.panelPointBClickable.setEnabled(false);
				this.imageViewPointB.setImageResource(R.drawable.icon_ux4_top_bar__point_b_inverse_venue);
				
				this.panelConfirmVenueOrderHint1.setText( R.string.screen_ux4_confirm_order__label_venue_order_hint_1_start );
			} else {
				// start point is venue:
				this.panelPointAClickable.setEnabled(false);
				this.imageViewPointA.setImageResource(R.drawable.icon_ux4_top_bar__point_a_inverse_venue);
				
				this.panelPointBClickable.setEnabled(true);
				this.imageViewPointB.setImageResource(R.drawable.icon_ux4_top_bar__point_b_inverse);
				
				this.panelConfirmVenueOrderHint1.setText( R.string.screen_ux4_confirm_order__label_venue_order_hint_1_end );
			}
		}

		
		// 6. fixed price:
		String fixedPriceAsString	= getFixedPriceAsString();
		
		if ( fixedPriceAsString != null ) {
			this.panelFixedPriceInfo.setVisibility(View.VISIBLE);
			this.textViewFixedPriceInfo.setText(fixedPriceAsString);
			this.textViewFixedPriceInfoSuffix.setText( U.getCurrencyAsString() );
			
			// Under a fixed price contract neither point can be edited or swapped.
			this.panelPointAClickable.setEnabled(false);
			this.panelPointBClickable.setEnabled(false);
			this.buttonSwitchPoints.setVisibility(View.GONE);
		} else {
			this.panelFixedPriceInfo.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected void protectedimplonClick(View v) {
		if ( v == this.panelOrderPreferences ) {
			aa_reportEvent("action", "update_order_preferences");
			logScreenEvent("action - 'update preferences'");
			
			// This action is run with an extra true argument, unlike the message action below.
			this.singletonsHolder.viewActionExecutor.executeAction("SHOW_UX4_CONFIGURE_ORDER_PREFERENCES", true);
		} else
		if ( v == this.panelOrderMessage1||v == this.panelOrderMessage2 ) {
			aa_reportEvent("action", "update_order_message");
			logScreenEvent("action - 'update message'");
			
			this.singletonsHolder.viewActionExecutor.executeAction("SHOW_CONFIGURE_ORDER_MESSAGE");
		} else 
		if ( v == this.buttonRoundButtonType3 ) {
			aa_reportEvent("action", "confirm");
			logScreenEvent("action - 'confirm'");
			
			onOrderConfirmPressed();
		} else
		if ( v == this.panelOrderService ) {
			aa_reportEvent("action", "update_service");
			// Changing the service leaves this screen through doOnBack instead of opening a new
			// one.
			doOnBack("action - 'update service'");
		} else
		if ( v == this.panelPointAClickable ) {
			aa_reportEvent("action", "update_start_point");
			logScreenEvent("action - 'update start point'");
			
			onClickOnPointPanel(true);
		} else
		if ( v == this.panelPointBClickable ) {
			aa_reportEvent("action", "update_end_point");
			logScreenEvent("action - 'update end point'");
			
			onClickOnPointPanel(false);
		} else
		if ( v == this.buttonSwitchPoints ) {
			aa_reportEvent("action", "switch_points");
			logScreenEvent("action - 'switch points'");
			
			onClickOnSwitchPoints();
		}
	}
	
	private void onOrderConfirmPressed() {
		// When the flag is set, the pre-order check in requestPreOrderInfo is skipped and the
		// order is sent at once.
		if ( DevConstants.disable_confirm_order_second_phase ) {
			HelperOrderSend.sendConfiguredOrder(this.singletonsHolder);
		} else {
			requestPreOrderInfo();
		}
	}
	
	
	
	// -------------------------------------------------- FREE DRIVERS STATS
	
	protected LocalServiceDriversStatsInfo	lastStats;
	/**
	 * Rerenders only when the stats object changes by reference, so changes inside the same object
	 * are not shown. Out of service forces null, which displays N/A. On a first call with null
	 * stats, the early return keeps the layout's text.
	 */
	protected void syncFreeDriversStats() {
		LocalServiceDriversStatsInfo	currStats	= model.getLocalNearbyStats().getCurrentDriverStats();
		
		if ( U.isOutOfService(model) ) {
			currStats = null;
		}
		
		if ( this.lastStats == currStats ) {
			return;		// nothing to change
		}
		
		this.lastStats	= currStats;
		textViewNearbyStats.setText( this.lastStats == null ? "N/A" : ("" + this.lastStats.nearbyCarsCount) );
	}
	
	
	
	
	// -------------------------------------------------- IMPL:
	
	private void onClickOnSwitchPoints() {
		// The model swaps the points, then the whole screen is rebuilt so labels, icons and lock
		// states follow the swap.
		model.getLocalOrderRequestInfo().switchPointsForVenueOrder();
		updateScreenData();
	}
	
	private InternalManagePOIPack 	lastoutreqpack;
	/**
	 * For point A, the suggestion request is anchored at the device location, with an N/A label
	 * and null external data. For point B, it is anchored at the current first point. The pack is
	 * kept in lastoutreqpack and passed to the select-address action, and reloadResponseData later
	 * reads its responseSelectedLab.
	 */
	private void onClickOnPointPanel(boolean setPointA) {
		LocalOrderRequestInfo	localOrderRequestInfo	= model.getLocalOrderRequestInfo();
		
		LocalServerSuggestionsRequest	reqdata;
		LocAddressBean startLab;
		int selectMode;
		
		// 1. create local data:
		{
			if ( setPointA ) {
				startLab		= localOrderRequestInfo.getFirstLab();
				selectMode		= 17223;
				
				// ---------- create reqdata ----------		
				LocSourceBean deviceLocationLsb	= this.singletonsHolder.model.getDeviceLocationLsb();
				LocAddressBeanFixed startlabdata = new LocAddressBeanFixed(deviceLocationLsb.getLatitude(), 
																			deviceLocationLsb.getLongitude(),
																			"N/A",
																			LocAddressBeanExternalData.createNullExternalData() );
				reqdata			= new LocalServerSuggestionsRequest(startlabdata);
			} else {
				startLab		= localOrderRequestInfo.getSecondLab();
				selectMode		= 17224;
				
				// ---------- create reqdata ----------		
				reqdata			= new LocalServerSuggestionsRequest(		localOrderRequestInfo.getFirstLab()		);
			}
		}
		
		// 2. create location request:
		this.lastoutreqpack					= new InternalManagePOIPack(startLab, selectMode);
		this.lastoutreqpack.reqdata			= reqdata;
		
		// 3. invoke service:
		singletonsHolder.viewActionExecutor.executeAction("SHOW_SELECT_ADDRESS", lastoutreqpack);
	}
	
	
	private void requestPreOrderInfo() {
		// The profile update runs as a task; its result is handled only in the callback method
		// below.
		IFinishTaskCallback finishCallback	= new IFinishTaskCallback<LocalHistoryPack>() {
			@Override
			public void onTaskComplete(boolean errors, Throwable thr, LocalHistoryPack resp) {
				update_profile_info_for_pre_order_check_implonTaskComplete(errors, thr, resp);
			}
		};
		
		this.singletonsHolder.tasksHelper.update_profile_info_for_pre_order_check(finishCallback);
	}
	
	/**
	 * An error shows the standard error dialog and sends nothing. Otherwise two checks run in
	 * order: the balance check and then the cancel-protection check. Either one can stop the send
	 * by opening its warning screen.
	 */
	private void update_profile_info_for_pre_order_check_implonTaskComplete(boolean errors, Throwable thr, LocalHistoryPack resp) {
		if ( errors ) {
			// error:
			singletonsHolder.dialogManager.showStandardErrorDialog( thr );
		} else {
			// 1. check if user has available balance:
			if ( DevConstants.isCorporateAccount == false ) {
				// Only non-corporate accounts are checked. For example, an available balance of
				// 500 against 1000 required opens the balance error screen. With 0 required, any
				// non-negative balance passes.
				long availableBalance				= model.getLoggedUserInfo().getBalanceInfo().getBalanceDisposableAmountInCents();
				long requiredAvailableBalance		= model.getLoggedUserInfo().getRequiredAvailableBalance();
				
				// The values are logged only when both are non-zero; for example, an available
				// balance of 0 against 1000 required is not logged but still fails the check
				// below.
				if ( availableBalance == 0 || requiredAvailableBalance == 0 ) {
					// ignore
				} else {
					L.warn(" * [confirm_order] availableBalance: " + availableBalance + ", requiredAvailableBalance: " + requiredAvailableBalance);
				}
				
				if ( availableBalance < requiredAvailableBalance ) {
					// warning popup:
					singletonsHolder.viewActionExecutor.executeAction( new ViewAction( ConfirmOrderBalanceErrorScreen_ux4.class ) );
					return;
				}
			}
			
			// 2. troll phase 2: (last 10 trips)
			HelperCancelProtection.WARNING state2		= HelperCancelProtection.preOrderCheck(resp.last10Trips);
			
			if ( state2 != null ) {
				L.warn("   ** [troll_check pre_order] " + state2 + " [user: " + U.getLoggedUsername() + "]");
				// warning popup:
				singletonsHolder.viewActionExecutor.executeAction( new ViewAction( ConfirmOrderPhase2Screen_ux4.class ), state2, 0 );
				return;
			}
			
			// send the order (default path):
			HelperOrderSend.sendConfiguredOrder(this.singletonsHolder);
		}
	}
	
	
	
	
	
	// -------------------------------------------------- final initialization:
	
	@Override
	public void showView() {
		// Logs the service count and whether a second point is used, once the base class has shown
		// the view.
		super.showView();
		
		LocalOrderRequestInfo	localOrderRequestInfo	= model.getLocalOrderRequestInfo();
		logScreenEvent("init [availableServicesCount: " + availableServicesCount + "] [useSecondPoint: " + localOrderRequestInfo.useSecondPoint() + "]");
	}
	
	/**
	 * Returns 0 when either the coverage info or its service array is null, so the service panel
	 * gets no listener. Otherwise it returns the array length.
	 */
	private int getAvailableServicesCount() {
		LocalServiceCoverageInfo	coverageInfo	= this.singletonsHolder.model.getLocalServiceCoverageInfo();
		
		if ( coverageInfo == null ) {
			L.warn("    ** (coverageInfo == null) in getAvailableServicesCount");

			return 0;
		}
		
		LocalAreaServiceInfo[]	lservices		= coverageInfo.getAreaServicesForProcess( 1 );
		
		if ( lservices == null ) {
			L.warn("    ** (lservices == null) in getAvailableServicesCount");

			return 0;
		}
		
		return lservices.length;
	}
	
	
	/**
	 * Returns null when there is no fixed price contract, which hides the price panel. Otherwise
	 * the cents are split into whole units and a two-digit remainder, so 1234 gives 12.34 and 5
	 * gives 0.05.
	 */
	private String getFixedPriceAsString() {
		LocalOrderRequestInfo			localOrderRequestInfo            		= model.getLocalOrderRequestInfo();
		LocalOrderPriceEstimation		fixedPriceContract						= localOrderRequestInfo.getFixedPriceContractToSubmit();
		
		if ( fixedPriceContract == null ) {
			return null;
		}
		
		long priceInc	= fixedPriceContract.getEstimationPriceInCents();
		return String.format("%d.%02d", (priceInc / 100), (priceInc%100));
	}
	
}
