/*
 * EditText that cannot take focus from a touch. It reports touches and the Back key to a
 * CustomEditTextListener, which decides about focus. The focused instance is published in a static
 * field, and CustomEditFieldTouchInterceptor reads that field to report touches outside the field.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.common;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {

    /**
     * Set when an instance gains focus and cleared when any instance loses focus, without checking
     * which instance it holds.
     */
    public static CustomEditText focusedCustomEditText;

    private CustomEditTextListener theListener;

    public void setCustomEditTextListener(CustomEditTextListener listener) {
        theListener = listener;
    }

    public CustomEditText(Context context) {
        super(context);
        configureOptions();
    }

    public CustomEditText(Context context, AttributeSet aSet) {
        super(context, aSet);
        configureOptions();
    }

    public CustomEditText(Context context, AttributeSet aSet, int defStyle) {
        super(context, aSet, defStyle);
        configureOptions();
    }

    private void configureOptions() {
        setLongClickable(false);

        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // With touch-mode focus turned off, a tap does not focus the field; dispatchTouchEvent
        // turns the finger-up into a listener callback instead.
        setFocusableInTouchMode(false);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // The Back release is reported before the input method sees it. The event still goes to
        // super, so the input method receives it as usual.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            if (theListener != null) {
                theListener.onBackPressed(this);
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {

        // The static field is updated before super, so code that runs during the base focus
        // handling already sees the new value. The interceptor background is synced afterwards.
        if (focused) {
            focusedCustomEditText = this;
        } else {
            focusedCustomEditText = null;
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        CustomEditFieldTouchInterceptor.syncBackgroundColor();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the field is unfocused, the finger-up is reported and consumed rather than passed
        // on, so the base class never handles that tap. Earlier events of the same gesture still
        // reach super.
        if (!isFocused() && ev.getAction() == MotionEvent.ACTION_UP) {
            if (theListener != null) {
                theListener.onTouchInsideWhileNotFocused(this);
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void onTouchOutsideWhileFocused() {
        if (theListener != null) {
            theListener.onTouchOutsideWhileFocused(this);
        }
    }

}
