// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: moves a MapView at once or in a short animation.
package com.mapbox.old_mapboxsdk.views;

import com.mapbox.old_mapboxsdk.api.ILatLng;
import com.mapbox.old_mapboxsdk.geometry.LatLng;
import com.mapbox.old_mapboxsdk.views.util.constants.MapViewConstants;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class MapController {
    private final MapView mapView;
    private ValueAnimator animator;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(ILatLng latLng) {
        stopAnimation();
        mapView.setCenter(latLng);
    }

    public void setZoom(float zoomLevel, ILatLng latLng, boolean userAction) {
        stopAnimation();
        mapView.moveTo(latLng, zoomLevel);
    }

    /**
     * Goes to the zoom level (and to latLng when move is set); the listener hears start, end and
     * cancel of the animation.
     */
    public void setZoomAnimated(final float zoomLevel, ILatLng latLng, boolean move, boolean userAction, Animator.AnimatorListener listener) {
        stopAnimation();
        final LatLng from = mapView.getCenter();
        final float fromZoom = mapView.getZoomLevel();
        final ILatLng to = move ? latLng : from;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(MapViewConstants.ANIMATION_DURATION_DEFAULT);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                mapView.moveTo(new LatLng(from.getLatitude() + (to.getLatitude() - from.getLatitude()) * f,
                        from.getLongitude() + (to.getLongitude() - from.getLongitude()) * f), fromZoom + (zoomLevel - fromZoom) * f);
            }
        });
        if (listener != null) animator.addListener(listener);
        animator.start();
    }

    void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
