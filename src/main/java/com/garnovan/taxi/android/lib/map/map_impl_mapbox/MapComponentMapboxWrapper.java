/*
 * Wraps the map's main view in a FrameLayout that sees each touch event dispatched to it before
 * passing it on, and uses those events to drive a manual touch mode. A touch-down cancels any
 * pending center poll, enters moving mode and collapses the edge panels. A touch-up enters waiting
 * mode and polls the map center on the application handler every 50 ms until two reads in a row
 * are equal, then reports the settled center to navigation listeners. The pending Runnable field
 * is the shared state that lets a new touch stop a poll in flight. The wrapper also holds four
 * translucent edge panels, sized by setVisibleBorders and shown only when a dev flag is set.
 */
package com.garnovan.taxi.android.lib.map.map_impl_mapbox;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.OmgApplication;
import com.garnovan.taxi.android.lib.map.MapLatLng;

public abstract class MapComponentMapboxWrapper extends MapComponentMapboxImplBase {

    public MapComponentMapboxWrapper(Context context) {
        super(context);
    }

    /**
     * super.initImpl runs first so that mainView is available to wrap; externalView is then set to
     * the wrapper, which holds the map view inside it.
     */
    @Override
    protected void initImpl(Bundle savedInstanceState) {
        super.initImpl(savedInstanceState);

        wrapperView = new TouchableWrapper(context, mainView);
        wrapperView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        externalView = wrapperView;
    }

    /**
     * Both border methods dereference wrapperView, so they may only be called after initImpl has
     * created it.
     */
    @Override
    protected void wrapperView_resetVisibleBorders() {
        wrapperView.resetVisibleBorders();
    }

    @Override
    protected void wrapperView_setVisibleBorders(int borderLeft, int borderTop, int borderRight, int borderBottom) {
        wrapperView.setVisibleBorders(borderLeft, borderTop, borderRight, borderBottom);
    }

    protected TouchableWrapper wrapperView;

    /**
     * Children are added in order: map view, background view, then the four panels, so in this
     * FrameLayout the panels draw on top of the map.
     */
    class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context, View mainView) {
            super(context);

            bgBiew = new TouchableWrapperColorView(context);

            addView(mainView);
            addView(bgBiew);

            createBorderPanels();
        }

        /**
         * All four panels share one translucent red ARGB color, and their visibility is fixed here
         * from the dev flag, so later border calls only resize them.
         */
        private void createBorderPanels() {
            cviewLeft = new BorderColorView(context, 0x20FF0000);
            addView(cviewLeft);

            cviewRight = new BorderColorView(context, 0x20FF0000);
            addView(cviewRight);

            cviewTop = new BorderColorView(context, 0x20FF0000);
            addView(cviewTop);

            cviewBottom = new BorderColorView(context, 0x20FF0000);
            addView(cviewBottom);

            if (DevConstants.showMapAreaRedPanels) {
                cviewLeft.setVisibility(View.VISIBLE);
                cviewRight.setVisibility(View.VISIBLE);
                cviewTop.setVisibility(View.VISIBLE);
                cviewBottom.setVisibility(View.VISIBLE);
            } else {
                cviewLeft.setVisibility(View.GONE);
                cviewRight.setVisibility(View.GONE);
                cviewTop.setVisibility(View.GONE);
                cviewBottom.setVisibility(View.GONE);
            }
        }

        /**
         * Sizes are in pixels, and gravity pins each panel to its edge; for example, (0, 120, 0,
         * 300) gives a 120-px strip along the top, a 300-px strip along the bottom, and zero-width
         * left and right panels.
         */
        public void setVisibleBorders(int borderLeft, int borderTop, int borderRight, int borderBottom) {
            cviewLeft.setLayoutParams(new FrameLayout.LayoutParams(borderLeft, LayoutParams.MATCH_PARENT, Gravity.LEFT));
            cviewRight.setLayoutParams(new FrameLayout.LayoutParams(borderRight, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
            cviewTop.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, borderTop, Gravity.TOP));
            cviewBottom.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, borderBottom, Gravity.BOTTOM));
        }

        /**
         * Collapses all four panels to zero thickness while keeping their edge gravity.
         */
        public void resetVisibleBorders() {
            cviewLeft.setLayoutParams(new FrameLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.LEFT));
            cviewRight.setLayoutParams(new FrameLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
            cviewTop.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
            cviewBottom.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        }
        private BorderColorView cviewLeft, cviewRight, cviewTop, cviewBottom;
        private TouchableWrapperColorView bgBiew;

        /**
         * The hook runs before super, so state is updated for every event that reaches the
         * wrapper, even ones a child consumes; the result of super is returned unchanged, so map
         * gestures still work.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {

            onTouchMoveDetected(event);
            return super.dispatchTouchEvent(event);
        }
    }

    class TouchableWrapperColorView extends View {
        public TouchableWrapperColorView(Context context) {
            super(context);
        }
    }

    class BorderColorView extends View {
        public BorderColorView(Context context, int argbColor) {
            super(context);

            setBackgroundColor(argbColor);
        }
    }


    private void onTouchMoveDetected(MotionEvent mv) {

        if (DevConstants.debugMapEditMode) {
            L.log("[map] onTouchMoveDetected: " + mv);
        }

        // Only these four action values are matched; any other action value leaves touchMode
        // unchanged.
        switch (mv.getAction()) {
            // A cancel ends the gesture at once and reports the current center without polling for
            // it to settle.
            case MotionEvent.ACTION_CANCEL: {
                touchMode = MANUAL_TOUCH_MODE_NONE;
                informNavigationListeners(getMapCenter(), 11010, 11023);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // The pending state is read before cancelling, because
                // cancelMonitorForNewMapCenter clears the field.
                boolean hadNewMapCenterDetection = lastMonitorForNewMapCenterRunnable != null;

                cancelMonitorForNewMapCenter();

                if (hadNewMapCenterDetection) {
                    // Reported with a null center only when a previous poll was still waiting for
                    // its center to settle.
                    informNavigationListeners(null, 11010, 11023);
                }

                touchMode = MANUAL_TOUCH_MODE_MOVING;

                informNavigationListeners(null, 11010, 11020);

                // The edge panels collapse on each touch-down, whatever size they had before.
                wrapperView.resetVisibleBorders();

                break;
            }
            case MotionEvent.ACTION_UP: {
                if (DevConstants.debugMapEditMode) {
                    L.log("[map]    monitorForNewMapCenter - start");
                }
                touchMode = MANUAL_TOUCH_MODE_WAITING_FOR_NEW_CENTER;

                // Clearing the old center makes the first comparison run against null, so with an
                // equals that follows the usual contract at least one more read is scheduled 50 ms
                // later.
                monitorOldMapCenter = null;
                monitorForNewMapCenter();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                break;
            }
        }
    }

    // polls the map center every 50 ms until it stops changing
    private void monitorForNewMapCenter() {
        // The field is cleared first because this method also runs as the posted Runnable; once
        // that has fired it is no longer pending, and a later touch-down will not report it as
        // interrupted.
        lastMonitorForNewMapCenterRunnable = null;

        MapLatLng currentMapCenter = getMapCenter();

        if (DevConstants.debugMapEditMode) {
            L.log("[map]    monitorForNewMapCenter - check - currentMapCenter: " + currentMapCenter);
        }

        // For reads A at 0 ms, B at 50 ms and B at 100 ms, the third read matches the second and
        // ends the poll; currentMapCenter is dereferenced here, so getMapCenter must not return
        // null.
        if (currentMapCenter.equals(monitorOldMapCenter)) {
            if (DevConstants.debugMapEditMode) {
                L.log("[map]    monitorForNewMapCenter - done: " + currentMapCenter);
            }
            touchMode = MANUAL_TOUCH_MODE_NONE;

            informNavigationListeners(currentMapCenter, 11010, 11022);
            return;
        }

        monitorOldMapCenter = currentMapCenter;

        lastMonitorForNewMapCenterRunnable = new Runnable() {
            public void run() {
                monitorForNewMapCenter();
            }
        };

        // The Runnable is kept in the field so cancel can remove exactly this callback from the
        // handler.
        OmgApplication.getHandler().postDelayed(lastMonitorForNewMapCenterRunnable, 50);
    }

    /**
     * Returns without effect when no poll is pending; otherwise it removes the callback and clears
     * the field.
     */
    private void cancelMonitorForNewMapCenter() {

        if (DevConstants.debugMapEditMode) {
            L.log("[map]    cancelMonitorForNewMapCenter (" + lastMonitorForNewMapCenterRunnable + ")");
        }

        if (lastMonitorForNewMapCenterRunnable == null) {
            return;
        }

        OmgApplication.getHandler().removeCallbacks(lastMonitorForNewMapCenterRunnable);
        lastMonitorForNewMapCenterRunnable = null;
    }

    /**
     * Non-null only while a center poll is scheduled and has not yet run.
     */
    private Runnable lastMonitorForNewMapCenterRunnable;
}
