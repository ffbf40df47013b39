/*
 * Works with CustomEditText through two static slots: CustomEditText records the focused field,
 * and this class records the active interceptor. When a touch starts outside the focused field's
 * on-screen bounds, the interceptor notifies that field and consumes the touch. CustomEditText
 * calls syncBackgroundColor after each focus change.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Intercepts touches outside the focused "CustomEditText" and reports them to it.
 */
public class CustomEditFieldTouchInterceptor extends LinearLayout {

    /**
     * Holds the most recently constructed interceptor while it is attached to a window.
     * syncBackgroundColor acts only on this one.
     */
    public static CustomEditFieldTouchInterceptor theInterceptor;

    public CustomEditFieldTouchInterceptor(Context context) {
        super(context);
        theInterceptor = this;
    }

    public CustomEditFieldTouchInterceptor(Context context, AttributeSet aSet) {
        super(context, aSet);
        theInterceptor = this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A newly attached instance takes the slot only when it is empty, so the most recently
        // constructed instance keeps it.
        if (theInterceptor == null) {
            theInterceptor = this;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The slot is cleared only if it still points at this instance, so detaching an older
        // interceptor leaves a newer one registered.
        if (theInterceptor == this) {
            theInterceptor = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Super is never called, so children of this layout receive no touch events. Returning
        // false leaves every event except a qualifying down to the views behind it.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }

        if (CustomEditText.focusedCustomEditText == null) {
            return false;
        }

        Rect outRect = new Rect();
        CustomEditText.focusedCustomEditText.getGlobalVisibleRect(outRect);
        // Raw coordinates are screen-based, matching the global visible rect. Example: with field
        // bounds (0,100)-(500,200), a down at (250,150) falls inside and is passed on, while one
        // at (250,400) is reported and consumed.
        if (outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
            return false;
        }

        CustomEditText.focusedCustomEditText.onTouchOutsideWhileFocused();

        return true;
    }

    static void syncBackgroundColor() {
        // Nothing happens until an interceptor has been constructed or attached.
        if (theInterceptor == null) {
            return;
        }

        if (CustomEditText.focusedCustomEditText != null) {
            theInterceptor.setBackgroundColor(Color.parseColor("#00000000"));
        } else {
            theInterceptor.setBackgroundColor(Color.parseColor("#00000000"));
        }

    }

}
