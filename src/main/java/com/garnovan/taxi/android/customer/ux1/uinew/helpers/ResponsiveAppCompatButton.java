/*
 * Button that shows its pressed state as soon as a finger goes down, instead of waiting for the
 * base touch handling to set it.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

public class ResponsiveAppCompatButton extends AppCompatButton {

    public ResponsiveAppCompatButton(@NonNull Context context) {
        super(context);
    }

    public ResponsiveAppCompatButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ResponsiveAppCompatButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Setting pressed before super runs makes the press visible at once, even where the base
        // view would delay it, such as inside a scrolling container. Super still handles the
        // release, the click and clearing the pressed state.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            setPressed(true);
        }
        return super.onTouchEvent(event);
    }

}
