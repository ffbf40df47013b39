/*
 * Shows the details of one account transaction on a screen. The constructor takes the transaction
 * as an untyped object, and each showView call refills the screen through the static
 * fillTopupDetails. That method can fill any view with the same child ids, because it caches a
 * ViewHolder in the root view's tag. The issuer URL label keeps its URL in its own tag, and one
 * shared static click listener reads it back to open a browser.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.account;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.ViewHelperCommon;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalTransactionInfo;
import com.garnovan.taxi.customer.core_impl.model.ServiceConstantsCore;

public class TransactionDetailsScreen extends AbstractUXScreen {

    /**
     * One listener shared by every instance, assigned once in the static initializer; it finds the
     * URL from the clicked view's tag rather than from any screen instance.
     */
    private static View.OnClickListener onClickListener;

    private LocalTransactionInfo screenData;

    public TransactionDetailsScreen(SingletonsHolder singletonsHolder, Object data) {
        super(singletonsHolder, R.layout.screen_transaction_details);
        // The cast throws ClassCastException if the caller passes anything other than a
        // LocalTransactionInfo; a null passes the cast but fails later in createView at getId.
        screenData = (LocalTransactionInfo) data;
        this.screenDebugPrefix = "screen_transaction_details";
        this.logScreenExit = true;
    }

    @Override
    protected void createView() {
        super.createView();
        setScreenTitle(R.string.screen_transaction_details__title_allcaps);
        L.warn("["+this.screenDebugPrefix+"] init - id: ["+screenData.getId()+"]");
    }

    @Override
    public void showView() {
        super.showView();
        // The fields are refilled on every show, from the same screenData given at construction.
        this.updateView();
    }

    private void updateView(){
        fillTopupDetails(view, screenData);
    }

    public static void fillTopupDetails(View topupView, LocalTransactionInfo screenLocalTransactionInfo) {
        // The holder is cached in the root view's tag so the findById lookups run only once per
        // view; a tag of any other type would fail this cast.
        TransactionDetailsScreen.ViewHolder fieldsVH = (ViewHolder) topupView.getTag();
        if (fieldsVH == null) {
            fieldsVH = new ViewHolder(topupView);
            topupView.setTag(fieldsVH);
        }
        SingletonsHolder singletons = TaxiCustomerApplication00.getSingletonsHolder();

        String dateText = U.formatDateTimeInAppTz(screenLocalTransactionInfo.getCreateTimeGMT(), "dd.MM.yyyy HH:mm");
        // For an id of 42 this gives "42 / " followed by the formatted creation time.
        String twoNumIdText = ""+screenLocalTransactionInfo.getId()+" / "+dateText;
        String priceText = U.formatCurrencyText(screenLocalTransactionInfo.getAmount());
        String advertisingInfoText = ViewHelperCommon.nullToEmpty(screenLocalTransactionInfo.getAdvertisingInfo());
        String issuerUrlText = ViewHelperCommon.nullToEmpty(screenLocalTransactionInfo.getIssuerUrl());

        // The fail icon is set before the fetch below, which is then given the same ImageView
        // along with its own placeholder and fallback drawables.
        fieldsVH.imageViewHeaderLogo.setImageResource(R.drawable.icon_fail);
        fieldsVH.textViewTransactionInfo.setText(twoNumIdText);
        fieldsVH.textViewPrice.setText(priceText);
        // Only ever makes these two views visible and leaves them untouched when the value is
        // empty, so their hidden default has to come from the layout.
        if( advertisingInfoText.length() > 0 ){
            fieldsVH.textViewTransactionAdvertisingInfo.setText(advertisingInfoText);
            fieldsVH.textViewTransactionAdvertisingInfo.setVisibility(View.VISIBLE);
        }
        if( issuerUrlText.length() > 0 ){
            // The URL goes into the label's own tag so the shared listener can read it back in
            // implonClick.
            fieldsVH.textViewTransactionIssuerUrl.setTag(issuerUrlText);
            // OR-ing keeps the label's existing paint flags and adds the underline.
            fieldsVH.textViewTransactionIssuerUrl.setPaintFlags(fieldsVH.textViewTransactionIssuerUrl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            fieldsVH.textViewTransactionIssuerUrl.setText(issuerUrlText);
            fieldsVH.textViewTransactionIssuerUrl.setOnClickListener(onClickListener);
            fieldsVH.textViewTransactionIssuerUrl.setVisibility(View.VISIBLE);
        }

        // Starts with the per-type subtitle; the description checks below may replace it.
        fieldsVH.textViewPanelHeader1.setText( getTextResourceIdForTransactionType(screenLocalTransactionInfo.transactionType) );
        String issuerLogoUrlText = screenLocalTransactionInfo.getIssuerLogoUrl();
        singletons.imageFetcher.load150pxImage(issuerLogoUrlText, fieldsVH.imageViewHeaderLogo, R.drawable.zz_transparent_1_1_px, R.drawable.icon_history_unknown, fieldsVH.progressBarHeaderLogo);

        String descriptionText = ViewHelperCommon.nullToEmpty(screenLocalTransactionInfo.getDescription());

        // gift and mastercard transactions show their own description as the header when present
        if( screenLocalTransactionInfo.transactionType == ServiceConstantsCore.TRANSACTION_TYPE_TOPUP_GIFT && descriptionText.length() > 0 ){
            fieldsVH.textViewPanelHeader1.setText(descriptionText);
        }
        if( screenLocalTransactionInfo.transactionType == ServiceConstantsCore.TRANSACTION_TYPE_MASTERCARD_BONUS && descriptionText.length() > 0 ){
            fieldsVH.textViewPanelHeader1.setText(descriptionText);
        }

    }

    /**
     * Maps a transaction type to its subtitle string resource; an unlisted type is logged and gets
     * the unknown subtitle instead of failing.
     */
    public static int getTextResourceIdForTransactionType(int transactionType) {
        switch (transactionType) {

            case ServiceConstantsCore.TRANSACTION_TYPE_TOPUP_VOUCHER:
                return R.string.screen_transaction_details__topup_voucher_subtitle;
            case ServiceConstantsCore.TRANSACTION_TYPE_TOPUP_CARD:
                return R.string.screen_transaction_details__topup_card_subtitle;
            case ServiceConstantsCore.TRANSACTION_TYPE_TOPUP_BONUS:
                return R.string.screen_transaction_details__topup_bonus_subtitle;

            case ServiceConstantsCore.TRANSACTION_TYPE_MASTERCARD_BONUS:
                return R.string.screen_transaction_details__mastercard_bonus_subtitle;
            case ServiceConstantsCore.TRANSACTION_TYPE_TOPUP_GIFT:
                return R.string.screen_transaction_details__topup_gift_subtitle;
            case ServiceConstantsCore.TRANSACTION_TYPE_REFFERAL_BONUS:
                return R.string.screen_transaction_details__referral_bonus_subtitle;

            case ServiceConstantsCore.TRANSACTION_TYPE_ORDER_FEE:
                return R.string.screen_transaction_details__ORDER_FEE_subtitle;
            case ServiceConstantsCore.TRANSACTION_TYPE_PENALTY:
                return R.string.screen_transaction_details__PENALTY_subtitle;

            default:
                L.warn(" ** unexpected type in getTextResourceIdForTransactionType ["+transactionType+"]");
                return R.string.screen_transaction_details__unknown_subtitle;
        }
    }

    /**
     * Holds the child views of one transaction view, looked up once in the constructor.
     */
    public static class ViewHolder {
        public TextView textViewPanelHeader1;

        public ImageView imageViewHeaderLogo;
        public View progressBarHeaderLogo;
        public TextView textViewTransactionInfo;
        public TextView textViewPrice;
        public TextView textViewTransactionAdvertisingInfo;
        public TextView textViewTransactionIssuerUrl;

        public ViewHolder(View parentView) {
            this.textViewPanelHeader1 = (TextView) V.findById(parentView, R.id.textViewPanelHeader1);
            this.imageViewHeaderLogo = (ImageView) V.findById(parentView, R.id.imageViewHeaderLogo);
            this.progressBarHeaderLogo = V.findById(parentView, R.id.progressBarHeaderLogo);
            this.textViewTransactionInfo = (TextView) V.findById(parentView, R.id.textViewTransactionInfo);
            this.textViewPrice = (TextView) V.findById(parentView, R.id.textViewPrice);
            this.textViewTransactionAdvertisingInfo = (TextView) V.findById(parentView, R.id.textViewTransactionAdvertisingInfo);
            this.textViewTransactionIssuerUrl = (TextView) V.findById(parentView, R.id.textViewTransactionIssuerUrl);
        }
    }


    static {
        // Runs once when the class loads, so the listener exists before any fillTopupDetails call
        // can attach it.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransactionDetailsScreen.implonClick(v);
            }
        };
    }

    private static void implonClick(View v) {
        // The tag and this listener are only set together when the URL is non-empty, so the tag
        // holds that URL string.
        String issuerUrl = (String) v.getTag();
        L.warn(" ** TransactionDetailsScreen - click on issuerUrl ["+issuerUrl+"]");
        U.openUrlInBrowser(issuerUrl);
    }

}
