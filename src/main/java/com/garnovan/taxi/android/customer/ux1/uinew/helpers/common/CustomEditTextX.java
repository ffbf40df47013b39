/*
 * EditText that reports a released Back key to a CustomEditTextXListener. Unlike CustomEditText,
 * it keeps normal touch focus and does no static focus tracking.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.common;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditTextX extends EditText {

    private CustomEditTextXListener theListener;

    public void setCustomEditTextListener(CustomEditTextXListener listener) {
        theListener = listener;
    }

    public CustomEditTextX(Context context) {
        super(context);
        configureOptions();
    }

    public CustomEditTextX(Context context, AttributeSet aSet) {
        super(context, aSet);
        configureOptions();
    }

    public CustomEditTextX(Context context, AttributeSet aSet, int defStyle) {
        super(context, aSet, defStyle);
        configureOptions();
    }

    /**
     * Turns off long-click handling and asks for plain text input without suggestions; touch-mode
     * focus is left as the base class sets it.
     */
    private void configureOptions() {
        setLongClickable(false);

        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Only the release of Back is reported, so one press gives one callback. The event still
        // goes to super, so the input method handles it as usual.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            if (theListener != null) {
                theListener.onBackPressed(this);
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

}
