/*
 * Shows a star rating bar for one finished order and, on confirm, sends the new rating to the
 * server through tasksHelper. The order id and any previous rating come from otherParams. A
 * negative previous rating means no rating yet, which picks the title and an empty bar. The action
 * button stays disabled until the bar is touched or changed, and only a touched bar leads to a
 * request. Unless the caller supplies a listener, the dialog installs its own, which builds the
 * request.
 */
package com.garnovan.taxi.android.customer.ux1.dialogs.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.api.DefaultFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.android.customer.ux1.model.LocalUpdateOrderRatingRequest;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.lib.DialogType;

public class DialogUpdateTripRating extends NormalDialogView
{
    private int                     rateOrderId;
    /**
     * Set on any touch or change of the bar; guards against sending the unchanged previous rating.
     */
    private boolean                 rateOrderWasRatingTouched;

    private RatingBar               ratingBarTrip;
    private TextView                textViewRating;
    private Button                  buttonDialogAction;

    /**
     * Below zero when the order has no rating yet; it selects the title and is clamped to 0 for
     * the bar.
     */
    private float                   oldRating;

	DialogUpdateTripRating(
	    final SingletonsHolder singletonsHolder,
        final int dialogZOrder,
        final IDialogActionListener dialogActionListener,
        final Context pactivityContext,
        final DialogManager dialogManager,
        final DialogType dialogType,
        final Object... otherParams)
	{
        super(
            singletonsHolder,
            dialogZOrder,
            dialogActionListener,
            pactivityContext,
            dialogManager,
            dialogType,
            otherParams);
	}

	@Override
	protected void createView(
	    final IDialogActionListener dialogActionListener,
	    final Object... otherParams)
	{
        createViewForDriverRating(dialogType, dialogActionListener, otherParams);
	}

    private void createViewForDriverRating(
        DialogType dialogType,
        IDialogActionListener dialogActionListener,
        Object... otherParams)
    {
        int id = R.layout.dialog_update_trip_rating;
        view = LayoutInflater.from(singletonsHolder.activityContext).inflate(id, null);
        
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Parses via string concatenation, so either a number or its text works; a missing or
        // non-numeric value throws.
        rateOrderId = Integer.parseInt(otherParams[0] + "");
        oldRating   = Float.parseFloat(otherParams[1] + "");

        view.findViewById(R.id.imageView0).setVisibility(View.GONE);
        
        textViewRating = (TextView)V.findById(view, R.id.textViewRating);
        
        buttonDialogAction = (Button)V.findById(view, R.id.buttonDialogAction);
        buttonDialogAction.setEnabled(false);
        
        TextView textView0 = (TextView)V.findById(view, R.id.textView0);
        textView0.setVisibility(View.VISIBLE);

        // Must run before syncRatingText, which reads ratingBarTrip, and after the button and text
        // views are found, since the bar's listeners use them.
        setupRatingBar();
        
        if (oldRating < 0)
        {
            textView0.setText(R.string.common_select_trip_rating__title_all_caps);
        }
        else
        {
            textView0.setText(R.string.common_update_trip_rating__title_all_caps);
            // Only a previous rating gets an initial label; a new rating shows none until the bar
            // is used.
            syncRatingText();
        }
        
        if (dialogActionListener != null)
        {
            this.setDialogActionListener(dialogActionListener);
        }
        else
        {
            // With no caller listener, confirm goes to rate_driver_onDialogAction, which sends the
            // rating itself.
            this.setDialogActionListener(create_rate_driver_dialogListener());
        }
        
        setupButtons(
            R.string.dialog_common_button_cancel_label,
            R.string.dialog_common_button_ok_label);
    }
    
    private void setupRatingBar()
    {
        ratingBarTrip = (RatingBar) view.findViewById(R.id.ratingBarTrip);
        ViewGroup.LayoutParams layoutParams = ratingBarTrip.getLayoutParams();
        
        Drawable d = U.deprecated_getDrawable(singletonsHolder.activityContext, R.drawable.rating_icon_rate_dialog_0);

        // Sizes the bar's height to the star drawable's minimum height.
        layoutParams.height = d.getMinimumHeight();
        ratingBarTrip.setLayoutParams(layoutParams);
        
        // The rating is set before the listeners are attached, so the starting value does not
        // count as user input.
        ratingBarTrip.setRating(oldRating < 0 ? 0.0f : oldRating);
        
        ratingBarTrip.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                DialogUpdateTripRating.this.onProgressChanged();
                // Returning false lets the bar handle the touch itself; every touch enables the
                // button, even one that leaves the rating as it was.
                return false;
            }
        });

        ratingBarTrip.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                DialogUpdateTripRating.this.onProgressChanged();
            }
        });
    }
	
	private IDialogActionListener create_rate_driver_dialogListener()
	{
	    IDialogActionListener dialogListener = new IDialogActionListener()
        {
            @Override
            public void onDialogAction(
                final IDialogActionListener.ActionType buttonType,
                final Object... otherParams)
            {
                rate_driver_onDialogAction(buttonType);
            }
        };
        
        return dialogListener;
	}

    private void onProgressChanged()
    {
        rateOrderWasRatingTouched = true;
        buttonDialogAction.setEnabled(true);
        syncRatingText();
    }

    private void syncRatingText()
    {
        float rating = ratingBarTrip.getRating();
        
        // Ratings map to labels by upper bound: 0 to 1 gives status 1, above 1 up to 2 gives
        // status 2, and so on. Anything above 4 gives status 5, so 3.5 gives status 4.
        int id = R.string.screen_rating_status_1;
        
        if (rating <= 1) id = R.string.screen_rating_status_1;
        else if (rating <= 2) id = R.string.screen_rating_status_2;
        else if (rating <= 3) id = R.string.screen_rating_status_3;
        else if (rating <= 4) id = R.string.screen_rating_status_4;
        else id = R.string.screen_rating_status_5;
        
        textViewRating.setText(U.xgetString(id));
    }
	
    private void rate_driver_onDialogAction(
        final IDialogActionListener.ActionType buttonType)
    {
        // Back closes without sending anything.
        if (buttonType == IDialogActionListener.ActionType.ACTION_BACK)
        {
            return; // do nothing;
        }
        
        // An untouched bar sends no request even on confirm.
        if (rateOrderWasRatingTouched == false)
        {
            return;
        }
        
        float rating = ratingBarTrip.getRating();
        
        // Sends whatever the bar shows now, even after several changes.
        LocalUpdateOrderRatingRequest localUpdateOrderRatingRequest = new LocalUpdateOrderRatingRequest(
            LocalUpdateOrderRatingRequest.MODE_RATE_FINISHED_TRIP,
            rateOrderId,
            rating);
        
        DefaultFinishTaskCallback<Object> callback = new DefaultFinishTaskCallback<Object>(singletonsHolder)
        {
            @Override
            public void onComplete(Object result)
            {
                update_order_rating_implonComplete(result);
            }
        };
        
        singletonsHolder.tasksHelper.update_order_rating(
            localUpdateOrderRatingRequest,
            callback);
    }

    private void update_order_rating_implonComplete(Object result)
    {
    }
	
	@Override
	protected Object[] getDialogData()
	{
	    // Returns the order id and the current rating as strings; before the bar exists it falls
	    // back to the base data.
	    if (ratingBarTrip != null)
	    {
	        return new Object[] { rateOrderId + "", ratingBarTrip.getRating() + "" };
	    }
	    
		return super.getDialogData();
	}
	
	static int getPINIcon(int providerid, int cardSubType, String cardTypeCode)
    {
        // Returns 0, meaning no icon, unless providerid is 1. Then subtype 1 and subtype 2 each
        // get their own icon and any other subtype gets the unknown icon.
        if (providerid != 1)
            return 0;
        
        switch (cardSubType)
        {
            case 1:
                return R.drawable.icon_epay_type_mini_epaybg_card;
        
            case 2:
                return R.drawable.icon_epay_type_mini_epaybg_microaccount;

            default:
                return R.drawable.icon_epay_type_mini_unknown;
        }
    }

	@Override
	public String toString()
	{
	    return "DialogUpdateTripRating";
	}
}
