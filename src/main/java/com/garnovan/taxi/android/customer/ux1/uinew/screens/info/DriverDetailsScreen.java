/*
 * Shows a driver's photo, name, alias, company, rating and favourite ("beloved") status, using the
 * `LocalDriverInfo` passed as screen data. The current beloved status selects exactly two actions,
 * which label the two buttons. Pressing a button runs that action through
 * `BelovedStatusChangeHelper`. When the helper reports back, the returned lists are stored in the
 * model, the driver's status is updated, and the buttons and status icon are refreshed. A toast
 * then confirms the change.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.AllUIActions;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.CommonPopupActionUIInfo;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalDriverInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalDriversBelovedLists;
import com.garnovan.taxi.customer.core_impl.model.ServiceConstantsCore;

public class DriverDetailsScreen extends AbstractUXScreen {
    
    private ImageView imageViewDriverPhoto;
    private ImageView imageViewBelovedStatus;
    
    private View progressBarDriverPhoto;
    
    private TextView textViewDriverName;
    private TextView textViewDriverRatingInfo;
    private TextView textViewDriverAlias;
    private TextView textViewTaxiCompanyName;
    
    private RatingBar ratingBarDriverRatingInfo;
    
    private Button buttonDriverAction1;
    private Button buttonDriverAction2;
    
    private View.OnClickListener onClickListener;
    
    /**
     * Actions for the current beloved status; index 0 belongs to the first button and index 1 to
     * the second. The array is rebuilt on every status refresh.
     */
    private CommonPopupActionUIInfo[] actions;
    private LocalDriverInfo data;
    
    public DriverDetailsScreen(SingletonsHolder singletonsHolder, Object data) {
        super(singletonsHolder, R.layout.screen_driver_details);
        
        // Field initialization
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                implonClick(v);
            }
        };
        
        // The screen data must be a `LocalDriverInfo`; any other type fails this cast when the
        // screen is built.
        this.data = (LocalDriverInfo)data;
    }
    
    @Override
    protected void createView() {
        super.createView();
        
        setScreenTitle(R.string.screen_driver_details__title_allcaps);
        
        imageViewDriverPhoto = (ImageView)findById(R.id.imageViewDriverPhoto);
        progressBarDriverPhoto = findById(R.id.progressBarDriverPhoto);
        
        textViewDriverName = (TextView)findById(R.id.textViewDriverName);
        textViewDriverRatingInfo = (TextView)findById(R.id.textViewDriverRatingInfo);
        ratingBarDriverRatingInfo = (RatingBar)findById(R.id.ratingBarDriverRatingInfo);
        textViewDriverAlias = (TextView)findById(R.id.textViewDriverAlias);
        textViewTaxiCompanyName = (TextView)findById(R.id.textViewTaxiCompanyName);
        imageViewBelovedStatus = (ImageView)findById(R.id.imageViewBelovedStatus);
        
        buttonDriverAction1 = (Button)findById(R.id.buttonDriverAction1);
        buttonDriverAction1.setOnClickListener(onClickListener);
        buttonDriverAction2 = (Button)findById(R.id.buttonDriverAction2);
        buttonDriverAction2.setOnClickListener(onClickListener);
        
        // Sets the rating bar's height to the rating icon's minimum height so the bar is as tall
        // as the icons it draws.
        ViewGroup.LayoutParams rbParams = ratingBarDriverRatingInfo.getLayoutParams();
        Drawable drawable = U.deprecated_getDrawable(singletonsHolder.activityContext, R.drawable.rating_icon_pancake_1);
        rbParams.height = drawable.getMinimumHeight();
        ratingBarDriverRatingInfo.setLayoutParams(rbParams);
    }
    
    @Override
    public void showView() {
        super.showView();
        
        String votesInfo = "";
        float rating;
        // A negative average means no rating to show. For example, an average of -1 with 3 votes
        // gives an empty rating bar and the text "N/A / 3" followed by the votes label.
        if (data.getAverageRating() >= 0) {
            rating = data.getAverageRating();
            votesInfo = "" + U.formatPointTwoDigits(data.getAverageRating());
        } else {
            rating = 0;
            votesInfo = "N/A";
        }
        votesInfo += " / ";
        votesInfo += data.getVotesCount() + " " + U.ygetString(R.string.common_label__votes);
        
        textViewDriverName.setText(ViewHelperCommon.nullToNA(data.getDriverName()));
        textViewDriverRatingInfo.setText(votesInfo);
        ratingBarDriverRatingInfo.setRating(rating);
        
        textViewDriverAlias.setText(ViewHelperCommon.nullToNA(data.getDriverAlias()));
        textViewTaxiCompanyName.setText(ViewHelperCommon.nullToNA(data.getTaxiCompanyName()));
        
        String drivePhotoAbsoluteURL = U.getDrivePhotoAbsoluteURL(data);
        
        // The same no-image icon is used as both fallback drawables, and `progressBarDriverPhoto`
        // is passed along with them to the photo load.
        singletonsHolder.imageFetcher.load150pxImage(drivePhotoAbsoluteURL, imageViewDriverPhoto, 
                R.drawable.icon_profile_noimage,
                R.drawable.icon_profile_noimage, progressBarDriverPhoto);
        
        updateBelovedUI();
    }
    
    private void updateBelovedUI() {
        
        actions = AllUIActions.getActionsForFavStatus(data.getBelovedStatus());
        
        // Two buttons are wired to indexes 0 and 1, so any other count is treated as a fatal
        // error.
        if (actions.length != 2) {
            throw new RuntimeException("(actions.length != 2) - data: " + data);
        }
        
        buttonDriverAction1.setText(actions[0].textId);
        buttonDriverAction2.setText(actions[1].textId);
        
        int belovedStatus = data.getBelovedStatus();
        int icon = ViewHelperCommon.getIconForBeloveStatus(belovedStatus);
        
        // The icon is made visible first, so a status change from none to a value shows it again.
        imageViewBelovedStatus.setVisibility(View.VISIBLE);
        imageViewBelovedStatus.setImageResource(icon);
        
        // no status set: hide the icon
        if (belovedStatus == ServiceConstantsCore.CONST_BELOVED_STATUS_NONE) {
            imageViewBelovedStatus.setVisibility(View.GONE);
        }
    }
    
    private void implonClick(View v) {
        // The buttons are matched by identity to pick the action at the same index.
        if (v == buttonDriverAction1) {
            executeAction(actions[0]);
        } else if (v == buttonDriverAction2) {
            executeAction(actions[1]);
        }
    }
    
    private void executeAction(CommonPopupActionUIInfo action) {
        BelovedStatusChangeHelper.DriverStatusChangeListener driverStatusChangeListener = 
                new BelovedStatusChangeHelper.DriverStatusChangeListener() {
                    @Override
                    public void onDriverStatusChanged(LocalDriversBelovedLists newModel, int toastStringId) {
                        implonDriverStatusChanged(newModel, toastStringId);
                    }
                };
        
        // The code passed to the helper depends only on whether the model already holds temporary
        // beloved lists (202) or not (101).
        int changeCode;
        if (model.getTempLocalDriversBelovedLists() != null) {
            changeCode = 202;
        }
                
                else { changeCode = 101;
                }
        
        BelovedStatusChangeHelper helper = new BelovedStatusChangeHelper(singletonsHolder, data, action.actionId, driverStatusChangeListener, changeCode);
        helper.execute();
    }
    
    private void implonDriverStatusChanged(LocalDriversBelovedLists newModel, int toastStringId) {
        // Storing the returned lists also means the next action on this screen passes 202 as its
        // change code.
        model.setTempLocalDriversBelovedLists(newModel);
        
        String newStatus = newModel.newDriverStatus.driverStatus;
        // The driver's status is updated in place so that `updateBelovedUI` reads the new status
        // for the buttons and icon.
        data.setServerDriverFavouriteStatus(newStatus);
        updateBelovedUI();
        
        singletonsHolder.showToast.ShowToastWithStringID(singletonsHolder.application, toastStringId);
    }
    
    
}
