// Stand-in for ProgressWheel (com.todddavies.components.progressbar, not served here): a View that, while spinning, draws a turning arc.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    private static final int BAR_LENGTH = 60;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int spinSpeed = 2;
    private int progress = 0;
    private boolean isSpinning = false;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        // The AttributeSet only goes to View here; the library reads bar and rim colours, lengths
        // and text from these XML attributes and also draws a rim and text.
        super(context, attrs);
        barPaint.setColor(0xAA000000);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Degrees the arc moves on each frame.
     */
    public void setSpinSpeed(int speed) {
        spinSpeed = speed;
    }

    public boolean isSpinning() {
        return isSpinning;
    }

    public void spin() {
        isSpinning = true;
        invalidate();
    }

    public void stopSpinning() {
        isSpinning = false;
        progress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isSpinning) return;
        float inset = barPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, progress - 90, BAR_LENGTH, false, barPaint);
        progress = (progress + spinSpeed) % 360;
        postInvalidateOnAnimation();
    }
}
