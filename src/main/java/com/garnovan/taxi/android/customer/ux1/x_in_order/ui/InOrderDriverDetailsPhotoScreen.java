/*
 * Shows a full-size photo of the driver on an in-order screen and offers one bottom action that
 * adds that driver to favourites. The driver arrives as the saved screen state, createView
 * disables the action when there is no driver or the driver is already a favourite, and then
 * starts loading the photo. Pressing the action runs BelovedStatusChangeHelper, whose callback
 * reports the result, records the server's new status in the same driverInfo and disables the
 * button.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui;

import android.view.View;
import android.widget.ImageView;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.BelovedStatusChangeHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalDriverInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalDriversBelovedLists;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.AllUIActions;
import com.garnovan.taxi.customer.core_impl.model.ServiceConstantsCore;

public class InOrderDriverDetailsPhotoScreen extends AbstractUXScreen {

    private final LocalDriverInfo driverInfo;
    private ImageView imageViewFullSizeDriverPhoto;
    private View progressBarFullSizeDriverPhoto;

    public InOrderDriverDetailsPhotoScreen(SingletonsHolder sh, Object savedScreenState) {
        super(sh, ScreenTemplate.TEMPLATE_TYPE_n1, R.layout.screen_in_order_driver_details_photo);
        // The saved state must be a LocalDriverInfo or null; any other type throws
        // ClassCastException here.
        driverInfo = (LocalDriverInfo) savedScreenState;

        screenDebugPrefix = "screen_in_order_driver_photo";
        logScreenExit = true;
    }

    @Override protected void createView() {
        super.createView();

        setScreenTitle(R.string.screen_in_order_driver_details_photo__title_allcaps);

        // With no driver info the status falls back to NONE, so the getter is never called on
        // null.
        final int belovedStatus = driverInfo != null ? driverInfo.getBelovedStatus() : ServiceConstantsCore.CONST_BELOVED_STATUS_NONE;

        installActionButton(R.string.screen_in_order_driver_details_photo__button_add_to_fav_allcaps);
        // 502: driver can't be added to favourites from this status
        if (driverInfo == null || belovedStatus == ServiceConstantsCore.CONST_BELOVED_STATUS_FAVOURITE) {
            // This disabled button is what keeps doOnAction, and the null-unsafe callback below,
            // from running without driver info.
            panelButtonBottomAction.setEnabled(false);
        }

        imageViewFullSizeDriverPhoto = (ImageView) findById(R.id.imageViewFullSizeDriverPhoto);
        progressBarFullSizeDriverPhoto = findById(R.id.progressBarFullSizeDriverPhoto);

        String drivePhotoAbsoluteURL = U.getDrivePhotoAbsoluteURL(driverInfo);
        // The same no-image drawable is passed in both drawable slots, and the progress view goes
        // to the loader with the target image view.
        singletonsHolder.imageFetcher.load150pxImage(drivePhotoAbsoluteURL, imageViewFullSizeDriverPhoto,
                R.drawable.icon_profile_noimage, R.drawable.icon_profile_noimage, progressBarFullSizeDriverPhoto);

        logScreenEvent("init");
    }

    @Override protected void doOnAction() {
        addDriverToFavList();
    }

    /** Добавление данного водителя в список любимых. */
    private void addDriverToFavList() {
        BelovedStatusChangeHelper.DriverStatusChangeListener listener = new BelovedStatusChangeHelper.DriverStatusChangeListener() {
            @Override
            public void onDriverStatusChanged(LocalDriversBelovedLists lists, int requestedNewDriverStatus) {
                implonDriverStatusChanged(lists, requestedNewDriverStatus);
            }
        };
        new BelovedStatusChangeHelper(singletonsHolder, driverInfo, AllUIActions.DRIVER_COMMAND__ADD_TO_FAV_LIST,
                listener, 101).execute();
    }

    private void implonDriverStatusChanged(LocalDriversBelovedLists lists, int result) {
        showToastMessage(result);
        // запомнить полученный новый статус в текущей информации о водителе
        driverInfo.setServerDriverFavouriteStatus(lists.newDriverStatus.driverStatus);
        // Disabling after a successful change stops repeat add-to-favourites requests from this
        // screen.
        panelButtonBottomAction.setEnabled(false);
    }
}
