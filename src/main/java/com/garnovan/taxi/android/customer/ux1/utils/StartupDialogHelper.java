/*
 * Chooses and shows at most one dialog when the customer app starts. showStartupDialog first runs
 * configurStartupDialog, which reads the model, server config and preferences and stores its
 * choice in instance fields. showStartupDialog then checks those fields in a fixed priority:
 * out-of-service notice, then pushed text, then a queued typed dialog. Only the typed-dialog
 * fields are cleared after display, so a flag or pushed text set by an earlier call still applies
 * on later calls. For corporate accounts, the queued dialog carries a listener that opens the
 * statistics view for the current month on confirm.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.ViewActions;
import com.garnovan.taxi.android.customer.ux1.dialogs.BaseDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3Utils;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.model.LocalConfig_PushedText;
import com.garnovan.taxi.android.customer.ux1.model.LocalServerConfig;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;
import com.garnovan.taxi.customer.lib.DialogType;
import com.garnovan.taxi.customer.core_impl.model.LocalReportPeriod;

public class StartupDialogHelper {
	
	private SingletonsHolder singletonsHolder;
	
	/**
	 * Only configurStartupDialog sets this, only to true, and nothing here resets it; it outranks
	 * every other choice in showStartupDialog.
	 */
	private boolean displayOutOfServiceDialog;
  	private LocalConfig_PushedText endDiscoveryexText;
  	
    /**
     * A typed dialog queued for one display. Type, args and listener are set together and nulled
     * together after showing.
     */
    private DialogType endDiscoveryDialogType;
    private Object[] endDiscoveryDialogArgs;
	private IDialogActionListener endDiscoveryDialogListener;
	
	public StartupDialogHelper(SingletonsHolder singletonsHolder) {
		this.singletonsHolder = singletonsHolder;
	}
	
    public void showStartupDialog() {
		configurStartupDialog();
		
		if (displayOutOfServiceDialog) {
			DialogContentV3.Builder builder = new DialogContentV3.Builder()
				.buttonBackTextId(R.string.dialog_common_button_ok_label)
				.title1TextId(R.string.dialog_discovery_out_of_service_title_allcaps)
				.message1TextId(R.string.dialog_discovery_zero_available_services_message);
       		// The listener is null, so the out-of-service notice offers only its OK button with no
       		// follow-up action.
       		singletonsHolder.dialogManager.showDialog(null, DialogType.COMMON_DIALOG_V3, builder.build());
		} else if (endDiscoveryexText != null) {
			DialogContentV3Utils.showExteralMessageDialog(singletonsHolder.dialogManager, endDiscoveryexText, singletonsHolder);
		} else if (endDiscoveryDialogType != null) {
	           singletonsHolder.dialogManager.showDialog(endDiscoveryDialogListener, endDiscoveryDialogType, endDiscoveryDialogArgs);
	           endDiscoveryDialogType = null;
	           endDiscoveryDialogArgs = null;
	           endDiscoveryDialogListener = null;
		}
    }

    private void configurStartupDialog() {
    	Model model = singletonsHolder.model;
    	// When U.isTaxiProcessAvailable is false, the blocked case shows nothing and the other two
    	// cases both show the out-of-service notice. The early return also skips pushed texts and
    	// the corporate greeting.
    	if (!U.isTaxiProcessAvailable(model)) {
    		if (U.isBlockedAccessToOrders(model)) {
    			L.warn(" * display nothing (!isTaxiProcessAvailable) - isBlockedAccessToOrders");
    		} else if (U.isAccountInactive(model)) {
    			L.warn(" * display WELCOME_ZERO_SERVICES (!isTaxiProcessAvailable) - !user.isActive");
    			displayOutOfServiceDialog = true;
    		} else {
       			L.warn(" * display WELCOME_ZERO_SERVICES (!isTaxiProcessAvailable) - " + U.getLocationDebugInfo());
       			displayOutOfServiceDialog = true;
    		}
    		return;
    	}
    	
    	LocalServerConfig config = model.getLocalServerConfig();
    	LocalConfig_PushedText pushText = config.getPushedText("open_on_start_once");
    	// A one-time pushed text is used only when its id differs from the stored
    	// LAST_PUSH_TEXT_ID; nothing in this class writes that preference.
    	if ((pushText != null) && !StaticPreferences.getString("LAST_PUSH_TEXT_ID").equals(pushText.push_text_id)) {
    		this.endDiscoveryexText = pushText;
    		return;
    	}

    	// This runs only when there is no unseen one-time text. An always-text is then chosen on
    	// every startup, ahead of the corporate greeting.
    	pushText = config.getPushedText("open_on_start_always");
    	if (pushText != null) {
    		this.endDiscoveryexText = pushText;
    		return;
    	}
    	
    	if (DevConstants.isCorporateAccount) {
	   		this.endDiscoveryDialogType = DialogType.HELLO_CORPORATE_USER;
	   		this.endDiscoveryDialogArgs = new Object[]{};
	   		this.endDiscoveryDialogListener = show_limits_dialogActionListener;
    	}
    }

	private IDialogActionListener show_limits_dialogActionListener = new BaseDialogActionListener() {
		@Override
		public void onDialogActionConfirm(Object... args) {
			show_limits_onDialogActionConfirm();
		}
	};
	
	private void show_limits_onDialogActionConfirm() {
		// 80193: current month period
		singletonsHolder.viewActionExecutor.executeAction(
			ViewActions.SHOW_STATISTICS, TimeUtils.calcPeriodInfo(LocalReportPeriod.PERIOD_CURRENT_MONTH));
	}
}
