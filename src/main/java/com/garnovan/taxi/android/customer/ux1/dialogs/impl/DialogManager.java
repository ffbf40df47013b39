/*
 * Manages seven dialog layers for one activity. Each layer index pairs a host ViewGroup from the
 * main layout with at most one showing dialog view, and a parallel array tracks progress dialogs
 * by offset. Callers must first run init, which supplies the activity context, and
 * installPanelHosts, which supplies the hosts. After that, every show path builds a view and
 * passes it to xxshowDialog, which attaches it to the host at the view's z order, while
 * xxdismissDialog detaches it. The back-key and top-dialog queries scan the layers from the
 * highest index down.
 */
package com.garnovan.taxi.android.customer.ux1.dialogs.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.dialogs.DialogContentV3Utils;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogManager;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.lib.DialogType;

public class DialogManager implements IDialogManager
{
    public static final boolean DEBUG_DIALOG_LAYERS = false;

    private SingletonsHolder            singletonsHolder;
    private Context                     activityContext;
    private String                      globalCode;

    /**
     * Indexed by dialog z order; filled by installPanelHosts, and xxshowDialog throws if the slot
     * it needs is still null.
     */
    private ViewGroup[]                 panelDialogHosts;
    /**
     * Holds the dialog currently attached at each z order, or null; one dialog per layer.
     */
    private IDialogView[]               dialogViews;
    /**
     * Indexed by the caller's progress offset, not by the dialog's own z order, and cleared only
     * by hideProgressDialog.
     */
    private ProgressDialogView[]        progressDialogs;
    /**
     * Static, so a server-state dialog shown by one manager instance is the one the next instance
     * dismisses.
     */
    private static IDialogView          stateDialog;

    /**
     * Must match the seven host ids wired in installPanelHosts, and every array here is sized by
     * it.
     */
    private static int                  MAX_DIALOG_LAYERS = 7;
    /**
     * Created once on first use and kept after dismissal, so later S2DM progress calls reuse the
     * same view.
     */
    private IDialogView                 s2dmProgressDialogView;


    /**
     * Only allocates the per-layer arrays; context and hosts arrive later through init and
     * installPanelHosts.
     */
    public DialogManager(String globalCode)
    {
        dialogViews             = new IDialogView[MAX_DIALOG_LAYERS];
        panelDialogHosts        = new ViewGroup[MAX_DIALOG_LAYERS];
        progressDialogs         = new ProgressDialogView[MAX_DIALOG_LAYERS];
        this.globalCode         = globalCode;
    }
    
    @Override
    public void init(Object singletonsHolder)
    {
        // Throws ClassCastException unless the argument is a SingletonsHolder; the activity
        // context is copied from it here for later inflation.
        this.singletonsHolder   = (SingletonsHolder) singletonsHolder;
        this.activityContext    = this.singletonsHolder.activityContext;
    }

    @Override
    public void installPanelHosts(final ViewGroup mainContainerLayout)
    {
        // Each index gets the host with the matching id suffix, so a dialog of z order n is
        // attached to panelDialogHosts n.
        panelDialogHosts[0]     = (ViewGroup)mainContainerLayout.findViewById(R.id.panelDialogHosts0);
        panelDialogHosts[1]     = (ViewGroup)mainContainerLayout.findViewById(R.id.panelDialogHosts1);
        panelDialogHosts[2]     = (ViewGroup)mainContainerLayout.findViewById(R.id.panelDialogHosts2);
        panelDialogHosts[3]     = (ViewGroup)mainContainerLayout.findViewById(R.id.panelDialogHosts3);
        panelDialogHosts[4]     = (ViewGroup)mainContainerLayout.findViewById(R.id.panelDialogHosts4);
        panelDialogHosts[5]     = (ViewGroup)mainContainerLayout.findViewById(R.id.panelDialogHosts5);
        panelDialogHosts[6]     = (ViewGroup)mainContainerLayout.findViewById(R.id.panelDialogHosts6);
    }
    
    @Override
    public void showServerStateChangeDialog(
        final DialogType type)
    {
        // Clears any earlier state dialog first, so only one such dialog is ever tracked.
        dismissOldServerStateChangeDialog();
        
        switch (type)
        {
            // These V3 types are built and shown by DialogContentV3Utils, which receives this
            // manager. The result is cast to IDialogView so it can be dismissed later.
            case V3_TAXI_DELAY:
            case V3_TAXI_WAIT_CLIENT_PING:
            case V3_TAXI_ON_START:
            case V3_RECONNECT_TAXI_COMFIRMED:
            case V3_RECONNECT_TAXI_ON_START:
                
                stateDialog = (IDialogView) DialogContentV3Utils.showStateDialog(
                    this,
                    type);
                break;
                
            default:
                // Any other type becomes a plain view at layer 0 with no listener, built by
                // xxgetDialogView and shown directly.
                stateDialog = xxgetDialogView(
                    0,
                    null,
                    type);
                
                this.xxshowDialog(stateDialog);
        }
    }
    
    @Override
    public void dismissOldServerStateChangeDialog()
    {
        // Dismisses only if it is still showing; the field is nulled either way, so a dialog that
        // was already closed is simply forgotten.
        if (stateDialog != null && stateDialog.isShowing() == true)
        {
            xxdismissDialog(stateDialog);
        }
        
        stateDialog = null;
    }
    
    
    @Override
    public void showProgressDialog(
            int progressOffset,
            int messageResPid)
    {
        // Keeps the message text hidden by passing false for isKeyboardHidden.
        this.showProgressDialog(
                progressOffset,
                messageResPid,
                false);
    }

    @Override
    public void showProgressDialog(
            int progressOffset,
            int messageResPid,
            boolean isKeyboardHidden)
    {
        // A resource id of zero or less falls back to the default progress message.
        if(messageResPid <= 0)
        {
            messageResPid = R.string.progress_dialog_default_message;
        }

        this.showProgressDialog(
                progressOffset,
                activityContext.getResources().getString(messageResPid),
                isKeyboardHidden);
    }

    /**
     * Builds a fresh ProgressDialogView for the offset, even if one is already stored there, and
     * only logs that case. The message text is shown only when isKeyboardHidden is true and is
     * otherwise GONE. The view is then passed to xxshowDialog.
     */
    private void showProgressDialog(
            int progressOffset,
            String message,
            boolean isKeyboardHidden)
    {
        if ( ! U.isMainUIThread())
        {
            L.warn("(!U.isMainUIThread()) in showProgressDialog", new Throwable());
        }

        if (progressDialogs[progressOffset] != null)
        {
            //--------------------------------------------
            L.warn("    * (progressDialogs[" + progressOffset + "] != null) in showProgressDialog", new Throwable());
            //--------------------------------------------
        }

        // Overwrites the slot, so a previous progress view at this offset is no longer reachable
        // from hideProgressDialog.
        progressDialogs[progressOffset] = new ProgressDialogView(
            progressOffset,
            activityContext,
            this);

        progressDialogs[progressOffset].createView();

        TextView progressTextView = (TextView)progressDialogs[progressOffset].getView().findViewById(R.id.textViewProgressMessage);
        progressTextView.setText(message);

        progressTextView.setVisibility(isKeyboardHidden ? View.VISIBLE : View.GONE);

        xxshowDialog(progressDialogs[progressOffset]);
    }

    @Override
    public void updateProgressDialogMessage(
        int progressOffset,
        String message)
    {
        // Only updates text on an existing progress view; with no view at the offset it warns and
        // does nothing.
        if (progressDialogs[progressOffset] == null)
        {
            U.warnUnexpectedCase("(progressDialogs[zOrderOffset] == null) [" + progressOffset + " / " + message + "]");
            return;
        }
        
        TextView progressTextView = (TextView)progressDialogs[progressOffset].getView().findViewById(R.id.textViewProgressMessage);
        progressTextView.setText(message);
    }
    
    @Override
    public void hideProgressDialog(
            int progressOffset)
    {
        if ( ! U.isMainUIThread())
        {
            L.warn("(!U.isMainUIThread()) in hideProgressDialog", new Throwable());
        }

        // A second hide, or a hide with no show, only logs and returns.
        if (progressDialogs[progressOffset] == null)
        {
            //--------------------------------------------
            L.warn("    * (progressDialogs[" + progressOffset + "] == null) in hideProgressDialog", new Throwable());
            //--------------------------------------------
        }

        if (progressDialogs[progressOffset] == null)
        {
            return;
        }

        // The offset slot is cleared even if xxdismissDialog declines because the layer now holds
        // a different dialog.
        xxdismissDialog(progressDialogs[progressOffset]);
        progressDialogs[progressOffset] = null;
    }

    /**
     * Requires the main thread, a non-null view and an inflated view, and throws otherwise. It
     * then places the dialog at its z order, replacing any dialog already there, and makes that
     * layer's host visible.
     */
    void xxshowDialog(
            final IDialogView dialogView)
    {
        if ( ! U.isMainUIThread())
        {
            L.warn("(!U.isMainUIThread()) in xxshowDialog", new Throwable());
            throw new RuntimeException("(!U.isMainUIThread()) in xxshowDialog");
        }
        
        if (dialogView == null)
        {
            throw new RuntimeException("xxshowDialog - (dialogView == null)");
        }

        if (dialogView.getView() == null)
        {
            throw new RuntimeException("xxshowDialog - (dialogView.getView() == null) - dialogView: " + dialogView);
        }

        int dialogZOrder = dialogView.getDialogZOrder();
        
        if (dialogViews[dialogZOrder] != null)
        {
            // A replaced dialog whose string form contains USER_CONFIRM_CANCEL_ORDER is replaced
            // without a warning.
            boolean suppressWarning = (dialogViews[dialogZOrder] + "").indexOf("USER_CONFIRM_CANCEL_ORDER") != -1;
            
            if (suppressWarning == false)
            {
                //--------------------------------------------
                L.warn("    * (dialogViews[" + dialogZOrder + "] != null) in xxshowDialog [" + dialogViews[dialogZOrder] + " / " + dialogView + "]", new Throwable());
                //--------------------------------------------
            }
            
            // This must run before the slot is overwritten. xxdismissDialog removes only the
            // dialog the slot holds, so doing it afterwards would leave the old one attached.
            xxdismissDialog(dialogViews[dialogZOrder]);
        }

        dialogViews[dialogZOrder] = dialogView;

        if (panelDialogHosts[dialogZOrder] == null)
        {
            // Reached when installPanelHosts was not called or the layout lacks that host; the
            // slot has already been filled at this point.
            throw new RuntimeException("(panelDialogHosts[dialogZOrder] == null) [" + dialogZOrder + " / " + panelDialogHosts[dialogZOrder] + " / " + dialogViews[dialogZOrder] + "]");
        }

        if (dialogViews[dialogZOrder] == null)
        {
            throw new RuntimeException("(dialogViews[dialogZOrder] == null) [" + dialogZOrder + " / " + panelDialogHosts[dialogZOrder] + " / " + dialogViews[dialogZOrder] + "]");
        }

        // Adding the view before showing the host keeps the host from becoming visible while
        // empty.
        panelDialogHosts[dialogZOrder].addView(dialogViews[dialogZOrder].getView());
        panelDialogHosts[dialogZOrder].setVisibility(View.VISIBLE);
    }

    /**
     * Clears the layer named by the dialog's z order and hides its host, but only while that layer
     * still holds this dialog; otherwise it only logs. On the main thread only; otherwise it throws.
     */
    void xxdismissDialog(
            final IDialogView dialogView)
    {
        if ( ! U.isMainUIThread())
        {
            L.warn("(!U.isMainUIThread()) in xxdismissDialog", new Throwable());
            throw new RuntimeException("(!U.isMainUIThread()) in xxdismissDialog");
        }

        // The z order comes from the dialog itself, so one outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException.
        int dialogZOrder = dialogView.getDialogZOrder();
        
        if (dialogViews[dialogZOrder] == null)
        {
            //--------------------------------------------
            L.warn("    * (dialogViews[" + dialogZOrder + "] == null) in xxdismissDialog [" + dialogView + "]", new Throwable());
            //--------------------------------------------
            return;
        }

        if (dialogViews[dialogZOrder] != dialogView)
        {
            //--------------------------------------------
            L.warn("    * (dialogViews[" + dialogZOrder + "] != dialogView) in xxdismissDialog [" + dialogViews[dialogZOrder] + " / " + dialogView + "]", new Throwable());
            //--------------------------------------------
            return;
        }

        // Only reached when the slot holds the argument, so its own view is the one taken down.
        panelDialogHosts[dialogZOrder].removeView(dialogViews[dialogZOrder].getView());
        // Hiding the whole host is correct only because each layer holds one dialog.
        panelDialogHosts[dialogZOrder].setVisibility(View.GONE);

        dialogViews[dialogZOrder] = null;
    }

    @Override
    public void showStandardErrorDialog(
            Throwable th)
    {
        // Defaults to layer 0.
        this.showStandardErrorDialog(
                0,
                th);
    }
    
    @Override
    public void showStandardErrorDialog(
        int zOrderOffset,
        Throwable th)
    {
        // Content and buttons are built from the exception by DialogContentV3Utils, which shows
        // the dialog through this manager.
        DialogContentV3Utils.showSimpleDialogForException(
            th, 
            zOrderOffset, 
            this);
    }

    /**
     * Checks by identity against the given layer, so an equal but different instance counts as not
     * showing.
     */
    boolean xxisDialogShowing(
            final IDialogView dialogView,
            final int dialogZOrder
            )
    {
        return dialogViews[dialogZOrder] == dialogView;
    }

	/**
	 * Chooses the view class from dialogType; any type without its own branch becomes a
	 * NormalDialogView. Every class gets the same arguments, and the view is inflated before it is
	 * returned, so xxshowDialog can attach it at once.
	 */
	private IDialogView xxgetDialogView(
	    final int dialogZOrder,
	    final IDialogActionListener dialogActionListener,
		final DialogType dialogType,
		final Object... otherParams
		)
	{
		NormalDialogView dialogView = null;

		if (dialogType == DialogType.INJECTED_EVENT_VOUCHER_CODE)
		{
		    dialogView = new InjectedEventDialogPromoCode(
		        singletonsHolder,
		        dialogZOrder,
		        dialogActionListener,
		        activityContext,
		        this,
                dialogType,
                otherParams);
		}
        else if (dialogType == DialogType.INJECTED_EVENT_TRACKING_CODE)
        {
            dialogView = new InjectedEventDialogTrackingCode(
                singletonsHolder,
                dialogZOrder,
                dialogActionListener,
                activityContext,
                this,
                dialogType,
                otherParams);
        }
        else if (dialogType == DialogType.PAYMENT_INSTRUMENT_DIALOG)
        {
            dialogView = new PaymentInstrumentDialog(
                singletonsHolder,
                dialogZOrder,
                dialogActionListener,
                activityContext,
                this,
                dialogType,
                otherParams);
        }
		else if (dialogType == DialogType.UPDATE_DRIVER_RATING)
		{
		    dialogView = new DialogUpdateTripRating(
		        singletonsHolder,
		        dialogZOrder,
		        dialogActionListener,
		        activityContext,
		        this,
                dialogType,
                otherParams);
		}
        else if (dialogType == DialogType.DRIVER_LIST_CHANGE)
        {
            dialogView = new DialogDriverListChange(
                singletonsHolder,
                dialogZOrder,
                dialogActionListener,
                activityContext,
                this,
                dialogType,
                otherParams);
        }
        else if (dialogType == DialogType.HELLO_CORPORATE_USER)
        {
            dialogView = new DialogHelloCorporateUser(
                singletonsHolder,
                dialogZOrder,
                dialogActionListener,
                activityContext,
                this,
                dialogType,
                otherParams);
        }
        else if (dialogType == DialogType.SELECT_FROM_TO_PERIOD)
        {
            dialogView = new DialogSelectFromToPeriod(
                singletonsHolder,
                dialogZOrder,
                dialogActionListener,
                activityContext,
                this,
                dialogType,
                otherParams);
        }
        else if (dialogType == DialogType.COMMON_DIALOG_V3)
        {
            dialogView = new DialogCommonDialogV3(
                singletonsHolder,
                dialogZOrder,
                dialogActionListener,
                activityContext,
                this,
                dialogType,
                otherParams);
        }
        else
        {
            dialogView = new NormalDialogView(
            	singletonsHolder,
                dialogZOrder,
                dialogActionListener,
                activityContext,
                this,
                dialogType,
                otherParams);
        }

		dialogView.createView();
		return dialogView;
	}

    //========================================================
    // -------------- GENERIC ---------------
    //========================================================

	@Override
	public Object showDialog(
		final IDialogActionListener dialogActionListener,
		final DialogType dialogType,
		final Object... otherParams)
	{
	    // Layer 0 is the lowest, so a dialog shown this way sits under every other layer.
	    final int defaultZOrder = 0;

	    return showDialog(
	        defaultZOrder,
	        dialogActionListener,
	        dialogType,
	        otherParams
	        );
	}
   
    @Override
    public Object showDialog(
        final int dialogZOrder,
        final IDialogActionListener dialogActionListener,
        final DialogType dialogType,
        final Object... otherParams)
    {
        // The listener also goes to the constructor; it is set again below only when non-null, so
        // a view that installs its own default, as the rating dialog does for null, keeps it.
        IDialogView dialogView = xxgetDialogView(
            dialogZOrder,
            dialogActionListener,
            dialogType,
            otherParams
            );
        
        if (dialogActionListener != null)
        {
            dialogView.setDialogActionListener(dialogActionListener);
        }

        xxshowDialog(dialogView);
        // Returned as Object so callers can keep it for later dismissal or for xxisDialogShowing.
        return dialogView;
    }

    @Override
    public void refresh()
    {
        for (int i = 0; i < MAX_DIALOG_LAYERS; i++)
        {
            // Only NormalDialogView layers are refreshed; progress views and other view kinds are
            // skipped.
            if (dialogViews[i] instanceof NormalDialogView)
            {
                ((NormalDialogView)dialogViews[i]).refresh();
            }
        }
    }

    @Override
    public boolean onKeyboardBackKey()
    {
        // Any dialog on the top layer swallows the back key without being asked.
        if (dialogViews[MAX_DIALOG_LAYERS-1] != null)
        {
            return true;
        }
        
        // Below the top, only the highest occupied layer decides. For example, with dialogs at
        // layers 0 and 2, layer 2's own handler gives the answer and layer 0 is never consulted. A
        // non-NormalDialogView there always consumes the key.
        for (int i = MAX_DIALOG_LAYERS-2; i >= 0; i--)
        {
            if (dialogViews[i] == null)
            {
                continue;
            }
            
            if ( ! (dialogViews[i] instanceof NormalDialogView))
            {
                return true;
            }
            
            return ((NormalDialogView)dialogViews[i]).onKeyboardBackKey();
        }
        
        // False means no layer holds a dialog, so the caller may handle back itself.
        return false;
    }

    @Override
    public boolean hasVisibleDialog()
    {
        for (int i = MAX_DIALOG_LAYERS-1; i >= 0; i--)
        {
            if (dialogViews[i] != null)
            {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public String getDebugInfoForTopVisibleDialog()
    {
        for (int i = MAX_DIALOG_LAYERS-1; i >= 0; i--)
        {
            if (dialogViews[i] != null)
            {
                // Uses toString, which the subclasses shown here override to return their class
                // name.
                return dialogViews[i] + "";
            }
        }
        
        return null;
    }

    
    //========================================================
    // -------------- s2dm progress ---------------
    //========================================================
    
    @Override
    public void showS2DMProgress(String message)
    {
        if ( ! U.isMainUIThread())
        {
            L.warn("(!U.isMainUIThread()) in showS2DMProgress", new Throwable());
        }
        
        // Dismissing first means xxshowDialog will find the layer empty rather than holding this
        // same view.
        if (s2dmProgressDialogView != null && s2dmProgressDialogView.isShowing())
        {
            dismissS2DMProgress();
        }
        
        if (s2dmProgressDialogView == null)
        {
            s2dmProgressDialogView = new S2DMProgressDialogView(
                activityContext,
                this);
            
            s2dmProgressDialogView.createView();
        }
        
        // The message is stored but, as the next lines show, never displayed.
        TextView progressTextView = (TextView)s2dmProgressDialogView.getView().findViewById(R.id.textViewProgressMessage);
        progressTextView.setText(message);

        // The progress text is kept hidden
        progressTextView = (TextView)s2dmProgressDialogView.getView().findViewById(R.id.textViewProgressMessage);
        progressTextView.setVisibility(View.GONE);
        
        xxshowDialog(s2dmProgressDialogView);
    }

    @Override
    public boolean isS2DMProgressShowing()
    {
        if ( ! U.isMainUIThread())
        {
            L.warn("(!U.isMainUIThread()) in dismissS2DMProgress", new Throwable());
        }
        
        // Stays false after dismissal even though the view object is kept for reuse.
        return s2dmProgressDialogView != null && s2dmProgressDialogView.isShowing();
    }
    
    @Override
    public void dismissS2DMProgress()
    {
        if ( ! U.isMainUIThread())
        {
            L.warn("(!U.isMainUIThread()) in dismissS2DMProgress", new Throwable());
        }
        
        if (s2dmProgressDialogView == null)
        {
            return;
        }
        
        // The field is not nulled, so the next showS2DMProgress reuses this view.
        xxdismissDialog(s2dmProgressDialogView);
    }

    //========================================================
    // -------------- SHORTCUTS ---------------
    //========================================================

	@Override
	public Object getDialogAtInjectedLayer()
	{
		// S2DM INJECT
		return dialogViews[3];
	}
}
