/*
 * Shows a custom toast layout with an icon and HTML-formatted text, keeping at most one toast
 * visible. Each show cancels the toast tracked in lastDisplayedToast before showing and tracking
 * the new one. The public variants differ only in text source: a string resource through
 * U.ygetHtml, or a raw HTML string. One variant also plays a sound after showing.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.OmgApplication;
import com.garnovan.taxi.android.customer.ux1.R;

public class ShowToast {

    private Toast lastDisplayedToast = null;

    public void ShowToastWithStringID(final Context context, final int stringID) {
        final Toast toast = createToast(R.layout.toast_custom_view);
        final ImageView icon_iv = (ImageView) toast.getView().findViewById(R.id.imgToastIcon);
        final TextView text_tv = (TextView) toast.getView().findViewById(R.id.txtToastMessage);
        icon_iv.setImageResource(R.drawable.icon_toast);
        text_tv.setText(U.ygetHtml(stringID));
        showToastImpl(toast);
    }

    public void ShowToastWithStringIDAndPlaySound(final int stringID, final String sound) {
        final Toast toast = createToast(R.layout.toast_custom_view);
        final ImageView icon_iv = (ImageView) toast.getView().findViewById(R.id.imgToastIcon);
        final TextView text_tv = (TextView) toast.getView().findViewById(R.id.txtToastMessage);
        icon_iv.setImageResource(R.drawable.icon_toast);
        text_tv.setText(U.ygetHtml(stringID));

        showToastImpl(toast);
        PlaySound.playSound(sound);
    }

    public void ShowToastWithString(final String text) {
        final Toast toast = createToast(R.layout.toast_custom_view);
        final ImageView icon_iv = (ImageView) toast.getView().findViewById(R.id.imgToastIcon);
        final TextView text_tv = (TextView) toast.getView().findViewById(R.id.txtToastMessage);
        icon_iv.setImageResource(R.drawable.icon_toast);
        text_tv.setText(Html.fromHtml(text));
        showToastImpl(toast);
    }

    public void hideToast() {
        hideToastImpl();
    }

    /**
     * Builds every toast from the application context. The layout is inflated with no parent, and
     * the duration is long.
     */
    private Toast createToast(int layoutResId) {
        Toast toast = new Toast(OmgApplication.getContext());

        LayoutInflater inflater = LayoutInflater.from(OmgApplication.getContext());

        toast.setView(inflater.inflate(layoutResId, null));
        toast.setDuration(Toast.LENGTH_LONG);

        return toast;
    }


    /**
     * The previous toast is cancelled before the new one is tracked, so rapid calls replace the
     * message instead of queueing. Any failure is logged and swallowed, so showing a toast never
     * throws to the caller.
     */
    private void showToastImpl(Toast toast) {
        try {

            hideToast();

            lastDisplayedToast = toast;

            lastDisplayedToast.show();

        } catch (final Throwable tr) {
            L.warn("x in showToastImpl");
        }
    }

    /**
     * Does nothing when no toast is tracked. The reference is cleared after cancelling, so
     * repeated hides are harmless.
     */
    private void hideToastImpl() {
        try {
            if (lastDisplayedToast == null) {
                return;
            }

            lastDisplayedToast.cancel();
            lastDisplayedToast = null;

        } catch (final Throwable tr) {
            L.warn("x in hideToastImpl");
        }
    }
}
