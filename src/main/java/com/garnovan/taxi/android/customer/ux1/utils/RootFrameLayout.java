/*
 * Root FrameLayout whose draw catches a StackOverflowError, logs it and dumps the view hierarchy
 * for diagnosis, then rethrows. The crash itself is unchanged.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garnovan.core.lib.utils.L;

public class RootFrameLayout extends FrameLayout {

    public RootFrameLayout(final Context context) {
        super(context);
    }

    public RootFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RootFrameLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(final Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (final StackOverflowError e) {
            L.warn("   ** x in draw", e);
            // The dump runs before the rethrow, so the layout is recorded while the overflowing
            // tree still exists.
            U.dumpScreenLayout(this);
            throw e;
        }
    }

}
