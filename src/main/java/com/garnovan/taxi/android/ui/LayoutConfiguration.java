package com.garnovan.taxi.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.garnovan.taxi.android.R;

/**
 * Хранит конфигурацию и параметры раскладки.
 */
class LayoutConfiguration {

    /* Расположение дочерних view */
    private int orientation;
    /* Режим отладки */
    private boolean debugDraw;
    /* Веc потомка по умолчанию */
    private float weightDefault;
    /* Гравитация для всех элементов */
    private int gravity;

    /* Вид направление раскладки. */
    private int kolxoz_layoutDirection;

    /**
     * Defaults are set first. Each attribute then goes through its setter, so missing or
     * out-of-range values are normalized rather than stored raw.
     */
    public LayoutConfiguration(Context context, AttributeSet attrs) {
        /* инициализация поумолчанию */
        orientation = LinearLayout.HORIZONTAL;
        debugDraw = false;
        weightDefault = 0f;
        gravity = Gravity.TOP | Gravity.LEFT;
        kolxoz_layoutDirection = View.LAYOUT_DIRECTION_LTR;

        /* загрузка атрибутов */
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.FlowLayout);

        try {
            // A missing orientation reads as 0 (HORIZONTAL).
            setOrientation(attributes.getInteger(
                    R.styleable.FlowLayout_android_orientation, 0));

            setDebugDraw(attributes.getBoolean(
                    R.styleable.FlowLayout_debugDraw, false));

            setWeightDefault(attributes.getFloat(
                    R.styleable.FlowLayout_weightDefault, 0f));

            // A missing gravity reads as 0, which setGravity turns into TOP|LEFT.
            setGravity(attributes.getInteger(
                    R.styleable.FlowLayout_android_gravity, 0));

            // A missing direction reads as 0 (LTR).
            setLayoutDirection(attributes.getInteger(
                    R.styleable.FlowLayout_layoutDirection, 0));
        } finally {
            // Recycled in finally, so the TypedArray is released even if a setter throws.
            attributes.recycle();
        }
    }

    /**
     * Возвращает верт. или гориз. расположение дочерних view.
     *
     * @return лэйаут расположение верт. или гориз. раскладки.
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Задать Horizontal или Vertical раскладку.
     *
     * | Horizontal : при выходе за рамку тек. строки увел. высота строки и
     * новый view отображ. с новой строки. | Vertical : при выходе за рамки тек.
     * столб., увел. ширину столб. и нов. view отобр. с нов. столб. |
     *
     * @param notOrientation
     *            orientation.
     */
    public void setOrientation(int notOrientation) {
        // Any value other than VERTICAL is stored as HORIZONTAL.
        if (notOrientation == LinearLayout.VERTICAL) {
            orientation = notOrientation;
        } else {
            orientation = LinearLayout.HORIZONTAL;
        }
    }

    /**
     * Определяет, отображена ли рамка вокр. каждого потомка любую обл.
     *
     * @return дисплей отладки, true если включен, или false если выкл.
     */
    public boolean isDebugDraw() {
        return debugDraw;
    }

    /**
     * Задает, отображена ли рамка вокруг каждого потомка любую обл.
     *
     * @param debugDraw
     *            Тру, чтобы включить, фолс, чтобы выкл.
     */
    public void setDebugDraw(boolean debugDraw) {
        this.debugDraw = debugDraw;
    }

    /**
     * Возвращает веc потомка по умолчанию для этой раскладки.
     *
     * @return Допустимый вес по умолчанию.
     */
    public float getWeightDefault() {
        return weightDefault;
    }

    /**
     * Устанавливает вес по умолчанию для дочерних ячеек.
     *
     * @param weightDefault
     */
    public void setWeightDefault(float weightDefault) {
        // Negative weights are clamped, e.g. -1.5 becomes 0.
        this.weightDefault = Math.max(0f, weightDefault);
    }

    /**
     * Returns a combined gravity for all childrens of paramter gravity and
     * vertical or horizontal one.
     *
     * @return qualified static int.
     */
    public int getGravity() {
        return gravity;
    }

    /**
     * определение гравитации для всех дочерних элементов макета в соответствии
     * с установленной ориентацией (вертикальной или горизонтальной).
     *
     * @param notGravity
     */
    public void setGravity(int notGravity) {
        // Комбинированный эффект, если его нет
        if ((notGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            // Each axis is filled in on its own. CENTER_VERTICAL alone becomes
            // CENTER_VERTICAL|LEFT, and a horizontal bit that is already set is kept.
            notGravity |= Gravity.LEFT;
        }
        if ((notGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            notGravity |= Gravity.TOP;
        }
        this.gravity = notGravity;
    }

    /**
     * вернуть модуль раскладки.
     *
     * @return LAYOUT_DIRECTION_RTL или LAYOUT_DIRECTION_LTR
     */
    public int getLayoutDirection() {
        return kolxoz_layoutDirection;
    }

    /**
     * устанавливает вид направления раскладки.
     *
     * @param notLayoutDirection
     */
    public void setLayoutDirection(int notLayoutDirection) {
        // Every value except RTL, including inherit and locale, is stored as LTR.
        if (notLayoutDirection == View.LAYOUT_DIRECTION_RTL) {
            kolxoz_layoutDirection = notLayoutDirection;
        } else {
            kolxoz_layoutDirection = View.LAYOUT_DIRECTION_LTR;
        }
    }
}
