/*
 * Core of a map component backed by an older Mapbox MapView: init inflates the layout, records a
 * rounded screen density, attaches a zoom listener and configures the tile source from
 * DevConstants. Camera calls convert between the app's zoom scale and the MapView's, which differ
 * by one. Animated moves report start, end and cancel to up to two navigation listeners.
 * zoomToSpan widens the requested box so the span lands inside pixel padding, and it leaves the
 * padding itself to a subclass through the wrapperView hooks. init must run before any other
 * method, since mapView is null until then.
 */
package com.garnovan.taxi.android.lib.map.map_impl_mapbox;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mapbox.old_mapboxsdk.R;
import com.mapbox.old_mapboxsdk.events.MapListener;
import com.mapbox.old_mapboxsdk.events.RotateEvent;
import com.mapbox.old_mapboxsdk.events.ScrollEvent;
import com.mapbox.old_mapboxsdk.events.ZoomEvent;
import com.mapbox.old_mapboxsdk.geometry.BoundingBox;
import com.mapbox.old_mapboxsdk.geometry.LatLng;
import com.mapbox.old_mapboxsdk.tileprovider.tilesource.ITileLayer;
import com.mapbox.old_mapboxsdk.tileprovider.tilesource.WebSourceTileLayer;
import com.mapbox.old_mapboxsdk.views.MapView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.lib.map.IMapComponent;
import com.garnovan.taxi.android.lib.map.MapLatLng;
import com.garnovan.taxi.android.lib.map.MapNavigationListener;

public abstract class MapComponentMapboxImplBase implements IMapComponent {

    protected static final int MANUAL_TOUCH_MODE_MOVING = 102;
    protected static final int MANUAL_TOUCH_MODE_NONE = 101;
    protected static final int MANUAL_TOUCH_MODE_WAITING_FOR_NEW_CENTER = 103;

    protected Context context;
    protected MapView mapView;
    protected View mainView;
    /**
     * Returned by getView; this class never assigns it, so it stays null unless a subclass sets
     * it.
     */
    protected View externalView;
    protected MapNavigationListener mapNavigationListener;
    protected MapNavigationListener secondaryNavigationListener;
    protected MapLatLng monitorOldMapCenter;
    protected int touchMode = MANUAL_TOUCH_MODE_NONE;

    /**
     * Screen scaled density times ten, rounded down to a multiple of 5 and kept within 10 to 50;
     * it scales the tile view size here and route widths in the marker subclass.
     */
    protected int screenDensity10;

    public MapComponentMapboxImplBase(Context context) {
        this.context = context;
    }


    @Override
    public void init(Bundle savedInstanceState) {
        // Any Throwable from setup, errors included, is logged and turned into a plain
        // RuntimeException that does not carry the original as its cause.
        try {
            initImpl(savedInstanceState);
        } catch (Throwable x) {
            L.warn("x in MapComponentImpl.init", x);
            throw new RuntimeException("x in MapComponentImpl.init");
        }
    }

    protected void initImpl(Bundle savedInstanceState) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Example: a scaledDensity of 2.625 gives 26, which rounds down to 25 (2.5x); 0.75 gives
        // 7, which rounds down to 5 and is then raised to the floor of 10.
        screenDensity10 = (int) (metrics.scaledDensity * 10);

        screenDensity10 = (screenDensity10 / 5) * 5;
        if (screenDensity10 < 10) screenDensity10 = 10;
        if (screenDensity10 > 50) screenDensity10 = 50;

        // Inflated without a parent, so the layout params are set explicitly to fill whatever
        // container the view is later added to.
        mainView = LayoutInflater.from(context).inflate(R.layout.common_mapbox_map_view, null);
        mainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainView.setVisibility(View.VISIBLE);
        mapView = (MapView) mainView.findViewById(R.id.mapview);

        mapView.addListener(mapListener);

        // Runs last because updateTileSource reads screenDensity10 and mapView; subclasses
        // override setupMapView to attach their own listeners.
        setupMapView();
    }

    private MapListener mapListener = new MapListener() {
        @Override
        public void onRotate(RotateEvent event) {
        }

        @Override
        public void onScroll(ScrollEvent event) {
        }

        @Override
        public void onZoom(ZoomEvent event) {
            implonZoom(event);
        }
    };
    /**
     * The app's zoom levels are one below the MapView's: setters add this value and getters and
     * zoom events subtract it, so app zoom 15 is MapView zoom 16.
     */
    private int ZOOM_FACTOR_OFFSET = 1;

    /**
     * Converts the MapView zoom to app units and reports it to the primary listener, then to the
     * secondary one; either listener may be null.
     */
    private void implonZoom(ZoomEvent zoomEvent) {
        float newZoomLevel = zoomEvent.getZoomLevel() - ZOOM_FACTOR_OFFSET;

        if (null != mapNavigationListener) {
            mapNavigationListener.onMapZoomChanged(newZoomLevel);
        }

        if (null != secondaryNavigationListener) {
            secondaryNavigationListener.onMapZoomChanged(newZoomLevel);
        }
    }

    @Override
    public View getView() {
        return externalView;
    }

    @Override
    public boolean isMapReady() {
        return mapView != null;
    }

    @Override
    public void zoomIn() {
        mapView.zoomIn();
    }

    @Override
    public void zoomOut() {
        mapView.zoomOut();
    }

    @Override
    public void setZoomLevel(float zoomLevel) {
        mapView.setZoom(zoomLevel + ZOOM_FACTOR_OFFSET);
    }

    @Override
    public float getZoomLevel() {
        return mapView.getZoomLevel() - ZOOM_FACTOR_OFFSET;
    }

    @Override
    public MapLatLng getMapCenter() {
        final LatLng realMapCenter = mapView.getCenter();
        return new MapLatLng(realMapCenter.getLatitude(), realMapCenter.getLongitude());
    }

    @Override
    public void moveTo(MapLatLng position) {
        mapView.setCenter(new LatLng(position.latitude, position.longitude));
    }

    /**
     * Expects zoom already in MapView units, where -1 or less means keep the current zoom. When
     * the DevConstants flag is set, the camera jumps and no listener is told. Otherwise listeners
     * get reason 11020 before the animation, then 11022 when it ends, or 11023 if it is cancelled.
     */
    private void doAnimateTo(LatLng mapboxLatLng, final float zoom, final MapLatLng latLng, final int centerChangedSourceFlag) {

        if (DevConstants.useMapboxMoveInsteadOfAnimate) {


            if (zoom > -1f) {
                mapView.getController().setZoom(zoom, mapboxLatLng, false);
            } else {
                mapView.getController().setCenter(mapboxLatLng);
            }

            return;
        }


        AnimatorListenerAdapter animationListener = new AnimatorListenerAdapter() {
            // Android animators call onAnimationEnd after onAnimationCancel, so this flag stops a
            // cancelled move from also reporting the normal end reason.
            private boolean cancelled;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                informNavigationListeners(latLng, centerChangedSourceFlag, 11022);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                informNavigationListeners(latLng, centerChangedSourceFlag, 11023);
            }

        };


        informNavigationListeners(latLng, centerChangedSourceFlag, 11020);

        // Without a zoom, the current MapView zoom is passed back in, so only the center animates.
        if (zoom > -1f)
            mapView.getController().setZoomAnimated(zoom, mapboxLatLng, true, false, animationListener);
        else
            mapView.getController().setZoomAnimated(mapView.getZoomLevel(), mapboxLatLng, true, false, animationListener);
    }

    @Override
    public void animateTo(MapLatLng position) {
        animateTo(position, -1f );
    }

    @Override
    public void animateTo(MapLatLng position, float zoom) {
        // -1 from the single-argument overload means keep the zoom; 11012 is the source flag used
        // when the caller gives none.
        animateTo(position, zoom, 11012);
    }

    @Override
    public void animateTo(MapLatLng position, float zoom, int centerChangedSourceFlag) {
        // The offset is added only to real zooms, so the -1 sentinel passes through unchanged:
        // zoom 14 becomes 15, and -1 stays -1.
        doAnimateTo(new LatLng(position.latitude, position.longitude), zoom > -1f ? zoom + ZOOM_FACTOR_OFFSET : zoom, position, centerChangedSourceFlag);
    }

    /**
     * Reports the target position, not the current center, to both listeners along with the
     * caller's source flag and the animation reason.
     */
    protected void informNavigationListeners(MapLatLng position, int centerChangedSourceFlag, int reason) {
        if (null != mapNavigationListener)
            mapNavigationListener.onMapCenterChanging(position, centerChangedSourceFlag, reason);

        if (null != secondaryNavigationListener)
            secondaryNavigationListener.onMapCenterChanging(position, centerChangedSourceFlag, reason);
    }

    @Override
    public void zoomToSpan(MapLatLng fromPosition, MapLatLng toPosition, int mapPaddingLeft, int mapPaddingTop, int mapPaddingRight, int mapPaddingBottom, int screenWidth, int screenHeight) {

        // The subclass applies the padding first; the box below is then enlarged so that, when
        // drawn across the full screen, the requested span lands inside the padding.
        wrapperView_setVisibleBorders(mapPaddingLeft, mapPaddingTop, mapPaddingRight, mapPaddingBottom);


        double latTop, latBottom, lonLeft, lonRight;
        {
            double lat1 = fromPosition.latitude;
            double lon1 = fromPosition.longitude;
            double lat2 = toPosition.latitude;
            double lon2 = toPosition.longitude;

            latTop = Math.max(lat1, lat2);
            latBottom = Math.min(lat1, lat2);
            lonLeft = Math.min(lon1, lon2);
            lonRight = Math.max(lon1, lon2);
        }

        // Degrees per pixel of the unpadded area; the screen must be larger than the padding on
        // each axis, or the divisor is zero or negative. Example: a width of 1000 with 100 padding
        // per side leaves 800 pixels, so a span of 0.08 degrees gives 0.0001 per pixel.
        double spanLonPerPixel = (lonRight - lonLeft) / (screenWidth - (mapPaddingLeft + mapPaddingRight));
        double spanLatPerPixel = (latTop - latBottom) / (screenHeight - (mapPaddingTop + mapPaddingBottom));

        // Each edge moves out by its padding converted to degrees: in the example above, 100
        // pixels of left padding extends the left edge by 0.01.
        double top1 = latTop + mapPaddingTop * spanLatPerPixel;
        double right1 = lonRight + mapPaddingRight * spanLonPerPixel;
        double bottom1 = latBottom - mapPaddingBottom * spanLatPerPixel;
        double left1 = lonLeft - mapPaddingLeft * spanLonPerPixel;

        BoundingBox boundingBox = new BoundingBox(top1, right1, bottom1, left1);
        mapView.zoomToBoundingBox(boundingBox, true , true );
    }

    @Override
    public void resetVisibleBorders() {
        wrapperView_resetVisibleBorders();
    }

    @Override
    public void setMapNavigationListener(MapNavigationListener mapListener) {
        this.mapNavigationListener = mapListener;
    }

    @Override
    public void setSecondaryMapNavigationListener(MapNavigationListener mapListener) {
        this.secondaryNavigationListener = mapListener;
    }


    /**
     * Hooks a subclass implements to set or clear the visible-area padding on the wrapping view.
     */
    protected abstract void wrapperView_setVisibleBorders(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom);

    protected abstract void wrapperView_resetVisibleBorders();




    /**
     * The tile source is set first, because the initial center comes from the new tile provider;
     * zoom 0 here is in MapView units, which is app zoom -1.
     */
    protected void setupMapView() {
        updateTileSource();
        mapView.setCenter(mapView.getTileProvider().getCenterCoordinate());
        mapView.setZoom(0);
    }

    @Override
    public void updateTileSource() {

        // Tiles are drawn at their original size scaled by screenDensity10 / 10 unless the
        // DevConstants flag turns this off: a 256-pixel tile at density 25 is drawn at 256 * 25 /
        // 10 = 640. This needs initImpl to have run, because before that the density is 0 and
        // mapView is null.
        int tileSize = DevConstants.tileProviderOriginalTileSize;
        int effectiveTileViewSize = DevConstants.tileProviderOriginalTileSize;
        if (!DevConstants.tileProviderDontRescaleTileBasedOnScreenDensity) {

            effectiveTileViewSize = DevConstants.tileProviderOriginalTileSize * screenDensity10 / 10;
        }

        {
            // the default tile sources are not logged
            boolean alto = "omg3".equals(DevConstants.tileProviderMapVersion) && "http://tiles.example:8008/{z}/{x}/{y}.png".equals(DevConstants.tileProviderURL) || "omg3".equals(DevConstants.tileProviderMapVersion) && "http://203.0.113.10:8008/{z}/{x}/{y}.png".equals(DevConstants.tileProviderURL);
            if (!alto) {
                L.warn(" ** updateTileSource: [" + DevConstants.tileProviderMapVersion + " / " + DevConstants.tileProviderURL + " / " + DevConstants.tileProviderFileFormat + " / " + DevConstants.tileProviderMinZoomLevel + " / " + DevConstants.tileProviderMaxZoomLevel + " (tileSize: " + tileSize + " / " + effectiveTileViewSize + " / " + screenDensity10 / 10d + ")");
            }
        }

        // The layer is named after the map version and limited to the configured zoom range.
        ITileLayer webSource = new WebSourceTileLayer(DevConstants.tileProviderMapVersion, DevConstants.tileProviderURL).setName(DevConstants.tileProviderMapVersion).setMinimumZoomLevel(DevConstants.tileProviderMinZoomLevel) .setMaximumZoomLevel(DevConstants.tileProviderMaxZoomLevel) ;
        ((WebSourceTileLayer) webSource).setTileViewSizePixels(effectiveTileViewSize);

        mapView.setTileSource(webSource);
        // Scroll limits and zoom bounds are taken from the source just set, so switching sources
        // also resets how far the user can pan and zoom.
        BoundingBox scrollLimits = webSource.getBoundingBox();
        mapView.setScrollableAreaLimit(scrollLimits);
        mapView.setMinZoomLevel(mapView.getTileProvider().getMinimumZoomLevel());
        mapView.setMaxZoomLevel(mapView.getTileProvider().getMaximumZoomLevel());
    }

}
