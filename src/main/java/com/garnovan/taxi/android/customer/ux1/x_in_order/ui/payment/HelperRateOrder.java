/*
 * Fills a rate-the-trip panel inside a caller-supplied view from the current order in
 * singletonsHolder.model: the payment type title, the paid price, the electronic-payment source
 * icons and a rating bar. All setup runs once from the constructor, and the order id is captured
 * at that moment, so later changes to the model's order do not reach getOrderId. The action button
 * starts disabled. The first touch or rating change on the bar enables it and refreshes the rating
 * caption. Callers read the chosen id and rating through the two getters when that button is
 * pressed.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui.payment;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.V;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderServerInfo;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.PaymentTypes;

public class HelperRateOrder {

    private SingletonsHolder singletonsHolder;
    private Button buttonDialogAction;
    private View view;
    private TextView textViewRating;
    private RatingBar ratingBarTrip;
    private int rateOrderId;

    public HelperRateOrder(SingletonsHolder singletonsHolder, View view) {
        this.singletonsHolder = singletonsHolder;
        this.view = view;
        setupView();
    }

    public int getOrderId() {
        return rateOrderId;
    }

    public float getOrderRating() {
        // Reads the live bar value, so the result reflects the latest user input. It is 0 if the
        // user never changed it, because setupRatingBar resets the bar to 0.
        return ratingBarTrip.getRating();
    }

    private void setupView() {
        rateOrderId = singletonsHolder.model.getLocalOrderServerInfo().getOrderId();
        textViewRating = (TextView) V.findById(view, R.id.textViewRating);

        textViewRating.setText(R.string.common_select_trip_rating__hint);

        setupRatingBar();

        syncPaymentIcons();

        syncTitle();
        syncPrice();


        // Builds the message by passing the app_name string as the argument for the
        // payment_info_message resource.
        String ss = U.xgetString(R.string.app_name);
        ss = U.xformatString(R.string.payment_info_message, ss);
        ((TextView) V.findById(view, R.id.textViewPleaseRateMessage)).setText(ss);

        buttonDialogAction = (Button) V.findById(view, R.id.buttonDialogAction);
        // Stays disabled until onProgressChanged runs, so a rating cannot be submitted before the
        // user touches the rating bar.
        buttonDialogAction.setEnabled(false);
    }


    private void syncPaymentIcons() {

        PaymentTypes paymentType = singletonsHolder.model.getLocalOrderServerInfo().getOrderPaymentType();

        // A missing payment type is treated as UNKNOWN, which then returns early below like every
        // other non-electronic type.
        if (paymentType == null) {
            paymentType = PaymentTypes.UNKNOWN;
        }

        // Only electronic payments change the source panel; for cash, card terminal or unknown
        // types the panel and logos keep their layout-defined visibility.
        if (paymentType != PaymentTypes.ELECTRONIC) {
            return;
        }

        LocalOrderServerInfo s = singletonsHolder.model.getLocalOrderServerInfo();
        long account = s.getePaymentFromAccount();
        long pin = s.getePaymentFromPIN();
        int pinStatus = s.getePaymentFromPINStatus();
        int pinType = s.gettypeOfPINUsed();
        String pinIssuer = s.getcardIssuer();

        // Each payment source logo is shown only when its id is positive.
        if (account > 0) {
            final ImageView imageView = (ImageView) V.findById(view, R.id.imageViewEpayLogo1);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.icon_epay_type_mini_taxistars);
        }
        if (pin > 0) {
            // getPINIcon yields 0 when the PIN status is not 1, and that value is passed to
            // setImageResource unchanged.
            final int drawable = getPINIcon(pinStatus, pinType, pinIssuer);
            final ImageView imageView = (ImageView) V.findById(view, R.id.imageViewEpayLogo2);
            imageView.setVisibility(View.VISIBLE);

            imageView.setImageResource(drawable);
        }

        // Reached for every electronic payment, so the panel is made visible even when both
        // account and PIN are 0 and no logo was shown.
        view.findViewById(R.id.panelEpaymantFrom).setVisibility(View.VISIBLE);
    }


    private void syncTitle() {
        String s;

        PaymentTypes paymentType = singletonsHolder.model.getLocalOrderServerInfo().getOrderPaymentType();

        if (paymentType == null) {
            paymentType = PaymentTypes.UNKNOWN;
        }

        // Only ELECTRONIC shows imageView0; every other type, including the UNKNOWN fallback that
        // lands in default, hides it.
        switch (paymentType) {

            case CASH:
                s = U.xgetString(R.string.common_cash_payment_title_label);
                view.findViewById(R.id.imageView0).setVisibility(View.GONE);
                break;

            case CARD_TERMINAL:
                s = U.xgetString(R.string.common_card_terminal_title_label);
                view.findViewById(R.id.imageView0).setVisibility(View.GONE);
                break;

            case ELECTRONIC:
                s = U.xgetString(R.string.common_epayment_title_label);
                view.findViewById(R.id.imageView0).setVisibility(View.VISIBLE);
                break;

            default:
                s = U.xgetString(R.string.common_unknown_payment_title_label);
                view.findViewById(R.id.imageView0).setVisibility(View.GONE);
                break;
        }

        TextView textView0 = (TextView) V.findById(view, R.id.textView0);
        textView0.setVisibility(View.VISIBLE);
        textView0.setText(s);

    }


    private void syncPrice() {

        long price = singletonsHolder.model.getLocalOrderServerInfo().getActualTotalPayment();


        String ss = "";

        // A negative total, e.g. -1, displays N/A and passes the order id to L.warn; zero and
        // positive totals go through U.formatCurrencyText.
        if (price < 0) {
            L.warn(" ** getActualTotalPayment (price < 0) - rateOrderId: " + rateOrderId);
            ss = "N/A";
        } else {
            ss = U.formatCurrencyText(price);
        }

        ((TextView) V.findById(view, R.id.textViewPricePaid)).setText(ss);
    }

    private void setupRatingBar() {
        ratingBarTrip = (RatingBar) view.findViewById(R.id.ratingBarTrip);

        ViewGroup.LayoutParams lp = ratingBarTrip.getLayoutParams();
        // Bar height is set to the minimum height of the rating_icon_rate_dialog_0 drawable.
        lp.height = U.deprecated_getDrawable(singletonsHolder.activityContext, R.drawable.rating_icon_rate_dialog_0).getMinimumHeight();
        ratingBarTrip.setLayoutParams(lp);
        // The reset happens before the listeners below are attached, so no callback fires while
        // buttonDialogAction is still unassigned; setupView assigns it only after this method
        // returns.
        ratingBarTrip.setRating(0);

        ratingBarTrip.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on every touch event, before the bar processes it, so the caption may show
                // the previous value until onRatingChanged follows. Returning false lets the bar
                // still handle the touch itself.
                onProgressChanged();
                return false;
            }
        });

        // OnRatingBarChangeListener
        ratingBarTrip.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                onProgressChanged();
            }
        });
    }

    private void onProgressChanged() {
        buttonDialogAction.setEnabled(true);
        syncRatingText();
    }

    private void syncRatingText() {

        float rating = ratingBarTrip.getRating();
        final int resId;
        // Maps the rating onto five captions by upper bound: 0 or 1 gives status_1, 2.5 gives
        // status_3, and 4.5 gives status_5.
        if (rating <= 1) {
            resId = R.string.screen_rating_status_1;
        } else if (rating <= 2) {
            resId = R.string.screen_rating_status_2;
        } else if (rating <= 3) {
            resId = R.string.screen_rating_status_3;
        } else if (rating <= 4) {
            resId = R.string.screen_rating_status_4;
        } else {
            resId = R.string.screen_rating_status_5;
        }

        textViewRating.setText(U.xgetString(resId));

    }

    /**
     * Maps a PIN status and type to a small icon. Only status 1 picks a drawable: type 1 and type
     * 2 each get their own, and any other type gets the unknown icon. Any other status returns 0.
     */
    static int getPINIcon(int pinStatus, int pinType, String pinIssuer) {
        int result;

        if (pinStatus == 1) {
            switch (pinType) {
                case 1:
                    result = R.drawable.icon_epay_type_mini_epaybg_card;
                    break;
                case 2:
                    result = R.drawable.icon_epay_type_mini_epaybg_microaccount;
                    break;
                default:
                    result = R.drawable.icon_epay_type_mini_unknown;
            }
        } else {
            result = 0;
        }

        return result;
    }
}
