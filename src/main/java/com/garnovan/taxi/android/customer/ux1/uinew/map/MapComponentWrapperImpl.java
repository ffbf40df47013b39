/*
 * Wraps the Mapbox implementation of IMapComponent inside an inflated container view, owns the
 * marker, route, known-address and nearby-object overlays drawn on it, and keeps the camera
 * aligned with a chosen center mode. init must run first: it inflates the container, creates and
 * initialises the map, builds the overlays and installs a navigation listener. Afterwards
 * setMapCenterMode or setTmpOverlayMode change state, and refresh redraws every overlay and then
 * calls syncMapCenter. syncMapCenter turns the mode plus model data into either a single centered
 * animation or a zoom to a bounding span. Remembered last targets suppress repeated camera moves
 * while the target stays put.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.map;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garnovan.core.lib.LocSourceBean;
import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.MemoryLoggerHelper;
import com.garnovan.easytaxi.services.mappmodel.LocationBean;
import com.garnovan.easytaxi.services.mappmodel.POIBean;
import com.garnovan.taxi.android.OmgApplication;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.uinew.map.mapOverlay.CommonMapMarkersOverlay;
import com.garnovan.taxi.android.customer.ux1.uinew.map.mapOverlay.InOrderRouteOverlay;
import com.garnovan.taxi.android.customer.ux1.uinew.map.mapOverlay.KnownAddressesOverlay;
import com.garnovan.taxi.android.customer.ux1.uinew.map.mapOverlay.NearbyObjectsOverlay;
import com.garnovan.taxi.android.customer.ux1.uinew.map.mapOverlay.OrderRequestRouteOverlay;
import com.garnovan.taxi.android.customer.ux1.uinew.map.mapOverlay.TaxiPositionMarkerOverlay;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.map.IMapComponent;
import com.garnovan.taxi.android.lib.map.MapLatLng;
import com.garnovan.taxi.android.lib.map.MapNavigationListener;
import com.garnovan.taxi.android.lib.map.map_impl_mapbox.MapComponentMapboxImpl;
import com.garnovan.taxi.customer.lib.ICommonHelper;
import com.garnovan.taxi.customer.lib.MapCenterMode;

public class MapComponentWrapperImpl implements IMapComponentWrapper
{
    //	======= fields =======
    //------- protected fields -------
    protected SingletonsHolder singletonsHolder;
    /**
     * Model and commonHelper are taken from singletonsHolder in init, and the overlays read order
     * and location data from model.
     */
    protected Model model;
    protected ICommonHelper commonHelper;
    protected Context context;

    /**
     * Root view inflated in init; the map view sits inside it, and setViewHosts moves this whole
     * view between hosts.
     */
    protected View content;

    protected IMapComponent mapComponent;

    protected ViewGroup basicMapHost;

    protected MapNavigationListener basicOnTouchListener;

    //------- map markers overlays and posibility to activate/deactivate them -------
    protected CommonMapMarkersOverlay commonMapMarkersOverlay;
    protected TaxiPositionMarkerOverlay taxiPositionMarker;
    protected InOrderRouteOverlay inOrderRouteOverlay;
    protected OrderRequestRouteOverlay orderRequestRouteOverlay;
    protected KnownAddressesOverlay knownAddressesOverlay;
    protected NearbyObjectsOverlay nearbyObjectsOverlay;

    //	======= local fields =======
    private boolean autoFollowUserWhenCenterButtonIsClicked;
    /**
     * Zoom used when setMapCenterMode gets no positive zoom, and by centerMapOnGPSPosition; it
     * starts at DEFAULT_ZOOM_FACTOR (17) and is never reassigned in this class.
     */
    private int defaultZoom = DEFAULT_ZOOM_FACTOR;
    /**
     * Current follow mode; NONE makes syncMapCenter do nothing, leaving the camera where it is.
     */
    private MapCenterMode mapCenterMode = MapCenterMode.NONE;
    /**
     * Zoom used by syncMapCenter for single-point modes; it stays positive because
     * setMapCenterMode replaces values of zero or less with defaultZoom.
     */
    private int mapCenterModeZoomFactor = DEFAULT_ZOOM_FACTOR;

    /** mlog helpers - START */
    private MemoryLoggerHelper mlog = MemoryLoggerHelper.getLogger();
    private int mlogCounter;
    protected void mlog(String msg)
    {
        mlogCounter++;
        if (mlogCounter > 0)
            return;
        mlog.log(msg);
    }
    /** mlog helpers - END */

    @Override
    public MapLatLng getMapCenter()
    {
        return mapComponent.getMapCenter();
    }

    /**
     * Selects the optional overlays: 1 shows known addresses, 2 nearby objects, 23 both, and any
     * other value (including the initial 0) hides both.
     */
    private int tmpOverlayMode;

    @Override
    public boolean hasHosts()
    {
        // True while the container view is attached to some parent ViewGroup.
        return content.getParent() != null;
    }

    @Override
    public IMapComponent getMapComponent()
    {
        return mapComponent;
    }

    ////////////////////////////////////////////////// INIT AND COMMUNICATION //////////////////////////////////////////////////////////////

    @Override
    public void init(SingletonsHolder singletonsHolder, Bundle savedInstanceState, Context context)
    {
        // Must run before any other method, since the map, the overlays and the container view
        // used everywhere else are created here.
        this.singletonsHolder = singletonsHolder;
        this.model = this.singletonsHolder.model;
        this.commonHelper = this.singletonsHolder.commonHelper;
        this.context = context;
        // Inflated with no parent, then sized match-parent (-1, -1) so it fills whichever host
        // setViewHosts attaches it to.
        this.content = LayoutInflater.from(context).inflate(R.layout.common_panel_map_wrapper, null);
        content.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));

        // The map is initialised with the saved state before its view is placed into
        // panelMapParent.
        mapComponent = new MapComponentMapboxImpl(context, this.singletonsHolder.communicator);
        mapComponent.init(savedInstanceState);
        ViewGroup mapParent = (ViewGroup) content.findViewById(R.id.panelMapParent);

        mapParent.addView(mapComponent.getView());

        //------- map markers overlays -------
        commonMapMarkersOverlay = new CommonMapMarkersOverlay(this, this.model);
        //------- taxi position marker-------
        taxiPositionMarker = new TaxiPositionMarkerOverlay(OmgApplication.getContext(), mapComponent, model, commonHelper);
        //------- in order route -------
        inOrderRouteOverlay = new InOrderRouteOverlay(mapComponent, model);
        //------- order request route -------
        orderRequestRouteOverlay = new OrderRequestRouteOverlay(mapComponent, model);
        //------- nearby objects interface overlay -------
        nearbyObjectsOverlay = new NearbyObjectsOverlay(mapComponent, model);
        //------- known addresses interface overlay -------
        knownAddressesOverlay = new KnownAddressesOverlay(mapComponent, model);

        //------- map base touch listener -------
        this.basicOnTouchListener = new MapNavigationListener()
        {
            @Override
            public void onMapCenterChanging(MapLatLng mapCenter, int statusOfChange, int changeSource)
            {
                // When this exact status and source pair is reported, follow mode drops to NONE,
                // so syncMapCenter stops moving the camera until a mode is set again.
                if (statusOfChange == 11010 && changeSource == 11020)
                    setMapCenterMode(MapCenterMode.NONE);

            }
            @Override
            public void onMapZoomChanged(float zoomValue)
            {

            }
        };
        mapComponent.setMapNavigationListener(basicOnTouchListener);

        syncUI();
    }

    @Override
    public void setTmpOverlayMode(int tmpOverlayMode)
    {
        // Visibility is applied and each optional overlay refreshed at once; refresh reapplies the
        // same rule from the stored value.
        this.tmpOverlayMode = tmpOverlayMode;
        knownAddressesOverlay.setVisible(this.tmpOverlayMode == 1 ||
                this.tmpOverlayMode == 23);
        knownAddressesOverlay.refresh();

        nearbyObjectsOverlay.setVisible(this.tmpOverlayMode == 2 ||
                this.tmpOverlayMode == 23);
        nearbyObjectsOverlay.refresh();

    }

    @Override
    public void refresh()
    {
        // Overlays are redrawn before syncMapCenter moves the camera, and optional overlay
        // visibility is re-derived from tmpOverlayMode on every call.
        commonMapMarkersOverlay.refresh();
        taxiPositionMarker.refresh();
        inOrderRouteOverlay.refresh();
        orderRequestRouteOverlay.refresh();

        knownAddressesOverlay.setVisible(this.tmpOverlayMode == 1 || this.tmpOverlayMode == 23);
        knownAddressesOverlay.refresh();

        nearbyObjectsOverlay.setVisible(this.tmpOverlayMode == 2 || this.tmpOverlayMode == 23);
        nearbyObjectsOverlay.refresh();

        syncUI();
        syncMapCenter();
    }

    public void zoomIn()
    {
        // Manual zoom drops follow mode first; otherwise a later syncMapCenter could animate the
        // camera back to the followed target and its zoom.
        setMapCenterMode(MapCenterMode.NONE);
        mapComponent.zoomIn();
    }

    public void zoomOut()
    {
        setMapCenterMode(MapCenterMode.NONE);
        mapComponent.zoomOut();
    }

    @Override
    public void setAutoFollowUserWhenCenterButtonIsClicked(boolean autoFollowUserWhenCenterButtonIsClicked)
    {
        this.autoFollowUserWhenCenterButtonIsClicked = autoFollowUserWhenCenterButtonIsClicked;
    }

    @Override
    public MapLatLng centerMapOnGPSPosition()
    {
        // Returns null and leaves mode and camera untouched when no device location is known.
        LocSourceBean lsb = model.getDeviceLocationLsb();
        if (lsb == null)
            return null;

        // Setting CLIENT may trigger refresh, which already animates to the device location at
        // mapCenterModeZoomFactor; the explicit animateTo below then moves to the same point at
        // defaultZoom.
        if (autoFollowUserWhenCenterButtonIsClicked)
            setMapCenterMode(MapCenterMode.CLIENT);
        else
            setMapCenterMode(MapCenterMode.NONE);

        MapLatLng center = new MapLatLng(lsb.getLatitude(), lsb.getLongitude());
        mapComponent.animateTo(center, this.defaultZoom, 11011);
        return center;
    }

    ////////////////////////////////////////////////// INIT AND COMMUNICATION //////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////// OTHER METHODS //////////////////////////////////////////////////////////////

    @Override
    public void setViewHosts(ViewGroup newParent)
    {
        // An Android View can have only one parent, so the container is detached from its current
        // host before being added; the warning flags a move without a prior detach.
        if (content.getParent() != null)
        {
            L.warn("(getParent() != null) in setViewHosts");
            ((ViewGroup)content.getParent()).removeView(content);
        }

        // Index 0 places the map beneath the host's other children so they draw on top of it.
        newParent.addView(content,0,new ViewGroup.LayoutParams(-1,-1));
    }

    @Override
    public void centerMap(MapLatLng mapCoordsCenter)
    {
        // Explicit centering cancels following so the next sync does not pull the camera away from
        // this point.
        setMapCenterMode(MapCenterMode.NONE);
        mapComponent.animateTo(mapCoordsCenter);
    }

    @Override
    public MapCenterMode getMapCenterMode()
    {
        return this.mapCenterMode;
    }

    @Override
    public void setMapCenterMode(MapCenterMode mode)
    {
        // The -1 falls through to defaultZoom in the two-argument overload.
        this.setMapCenterMode(mode, -1);
    }

    @Override
    public void setMapCenterMode(MapCenterMode mode, int zoomFactor)
    {
        // Remembered targets are cleared on every call, even when mode and zoom are unchanged and
        // no refresh follows; visible borders are kept only for the two span modes.
        resetLastAnimationValues();
        if (mode != MapCenterMode.ORDER_START_TO_END && mode != MapCenterMode.ORDER_START_TO_DRIVER)
            mapComponent.resetVisibleBorders();

        if (zoomFactor <= 0)
            zoomFactor = defaultZoom;
        // Example: going from CLIENT at 17 to CLIENT with zoomFactor 0 resolves to 17, finds no
        // change and returns without refresh; CLIENT with 15 stores 15 and refreshes, which
        // re-centers.
        boolean anyChanges = (this.mapCenterMode != mode) || ((this.mapCenterModeZoomFactor != zoomFactor ));
        if (!anyChanges)
            return;
        this.mapCenterMode = mode;
        this.mapCenterModeZoomFactor = zoomFactor;

        refresh();
    }

    /**
     * Screen margins in pixels that zoomToSpan must keep the span out of; -1 marks them as not yet
     * computed by calcScrenReservedArea.
     */
    private int reservedLeft = -1;
    private int reservedTop = -1;
    private int reservedRight = -1;
    private int reservedBottom = -1;

    /**
     * Display size minus the status bar, filled in together with the margins.
     */
    private int screenVisibleWidth = -1;
    private int screenVisibleHeight = -1;


    private void syncMapCenter()
    {
        try
        {
            mlog("[wrapper] syncMapCenter - enter");
            // With NONE the camera is left wherever the user or the last call put it.
            if (mapCenterMode == MapCenterMode.NONE)
                return;
            mlog("[wrapper] syncMapCenter - in1: "+mapCenterMode);

            MapLatLng topLeftMapBorder = null;
            MapLatLng bottomRightMapBorder = null;
            // Each mode picks one point to center on, or two corners for a span; if a mode yields
            // no point, the camera is not moved.
            switch (mapCenterMode)
            {
                case CLIENT:
                    topLeftMapBorder = lsb2MapLatLng(model.getDeviceLocationLsb());
                    if (topLeftMapBorder == null)
                        return;
                    break;
                case DRIVER:
                    topLeftMapBorder = loc2MapLatLng(model.getLocalOrderServerInfo().getTaxiPosition());
                    if (topLeftMapBorder == null)
                        return;
                    break;
                case ORDER_START:
                    topLeftMapBorder = poi2MapLatLng(model.getLocalOrderServerInfo().getFirstPOI());
                    // Before the server reports a first POI, the start of an order saved for retry
                    // is used instead.
                    if (topLeftMapBorder == null && model.getSavedOrderForRetry() != null)
                        topLeftMapBorder = loc2MapLatLng(model.getSavedOrderForRetry().order.getStart());
                    break;
                case ORDER_START_TO_END:
                    topLeftMapBorder = poi2MapLatLng(model.getLocalOrderServerInfo().getFirstPOI());
                    bottomRightMapBorder = poi2MapLatLng(model.getLocalOrderServerInfo().getSecondPOI());
                    break;
                case ORDER_START_TO_DRIVER:
                    MapLatLng orderPoint = poi2MapLatLng(model.getLocalOrderServerInfo().getFirstPOI());
                    topLeftMapBorder = orderPoint;
                    // Without a first POI the device location stands in for the pickup end of the
                    // span.
                    if (topLeftMapBorder == null)
                    {
                        topLeftMapBorder = lsb2MapLatLng(model.getDeviceLocationLsb());
                    }
                    bottomRightMapBorder = loc2MapLatLng(model.getLocalOrderServerInfo().getTaxiPosition());
                    // With no taxi position both corners are the same point, and the span widening
                    // below turns that into a small box around it.
                    if (bottomRightMapBorder == null)
                        bottomRightMapBorder = topLeftMapBorder;

                    break;
            }
            if (bottomRightMapBorder != null) //topLeftMapBorder should have some non-null value!
            {
                // Min and max order the corners whatever order the two points came in, so the span
                // is never inverted.
                double topLeftLat = Math.min(topLeftMapBorder.latitude, bottomRightMapBorder.latitude);
                double topLeftLon = Math.min(topLeftMapBorder.longitude, bottomRightMapBorder.longitude);

                double bottomRightLat = Math.max(topLeftMapBorder.latitude, bottomRightMapBorder.latitude);
                double bottomRightLon = Math.max(topLeftMapBorder.longitude, bottomRightMapBorder.longitude);

                //------- here we need to be sure span is "big enough" -------
                double diffLat = bottomRightLat - topLeftLat;
                // Spans under 0.001 degrees are widened evenly to exactly 0.001; e.g. a latitude
                // span of 0.0004 gets halfFixup 0.0003 on each side, giving 0.001 around the same
                // middle.
                if (diffLat < 0.001)
                {
                    double halfFixup = (0.001 - diffLat)/ 2.0;
                    topLeftLat = topLeftLat - halfFixup;
                    bottomRightLat = bottomRightLat + halfFixup;
                }
                double diffLon = bottomRightLon - topLeftLon;
                if (diffLon < 0.001)
                {
                    double halfFixup = (0.001 - diffLon)/ 2.0;
                    topLeftLon = topLeftLon - halfFixup;
                    bottomRightLon = bottomRightLon + halfFixup;
                }
                doPeriodicZoomToSpan(new MapLatLng(topLeftLat, topLeftLon), new MapLatLng(bottomRightLat, bottomRightLon));
            }
            else
            {
                // Single-point modes animate to the point at the mode's zoom instead of fitting a
                // span.
                if (topLeftMapBorder != null) //just center!!!
                    doPeriodicAnimateTo(topLeftMapBorder, mapCenterModeZoomFactor);
            }
        }
        catch (Exception x)
        {
            // Failures are logged and swallowed, so a sync problem does not propagate out of
            // refresh.
            L.warn("x in syncMapCenter",x);
        }
    }

    private MapLatLng lastZoomP1;
    private MapLatLng lastZoomP2;
    public void doPeriodicZoomToSpan(MapLatLng p1, MapLatLng p2)
    {
        // Skipped when both corners are near the last requested ones per U.areMapPointsNear, so
        // repeated refreshes do not restart the camera; every setMapCenterMode call clears this
        // memory.
        if (U.areMapPointsNear(lastZoomP1, p1) && U.areMapPointsNear(lastZoomP2, p2))
            return;
        lastZoomP1 = p1;
        lastZoomP2 = p2;
        // Margins are computed lazily on first use, since they need the display and the main
        // activity.
        calcScrenReservedArea();
        mapComponent.zoomToSpan(p1, p2, reservedLeft, reservedTop, reservedRight, reservedBottom, screenVisibleWidth, screenVisibleHeight);
    }

    private MapLatLng lastAnimateP1;
    private int lastAnimateZoomFactor;
    public void doPeriodicAnimateTo(MapLatLng p1, int zoomFactor)
    {
        // A repeat is skipped only when the point is near and the zoom is equal, so a zoom change
        // alone still animates.
        if (U.areMapPointsNear(lastAnimateP1, p1) && lastAnimateZoomFactor == zoomFactor)
            return;
        lastAnimateP1 = p1;
        lastAnimateZoomFactor = zoomFactor;
        mapComponent.animateTo(p1, zoomFactor);
    }

    private void resetLastAnimationValues()
    {
        this.lastZoomP1 = null;
        this.lastZoomP2 = null;
        this.lastAnimateP1 = null;
        // Zero cannot equal the positive zoom that syncMapCenter passes in.
        this.lastAnimateZoomFactor = 0;
    }

    private void syncUI()
    {
    }

    private static final int DEFAULT_ZOOM_FACTOR = 17;
    public static final int RESERVED_MIN_WIDTH_PIXELS = 50; //"min" here means we do not calculate any not meaningfully bigger number
    public static final int RESERVED_MIN_HEIGHT_PIXELS = 50; //"min" here means we do not calculate any not meaningfully bigger number

    /**
     * Converters to MapLatLng from the model's location types; each returns null for null input,
     * which syncMapCenter uses to detect a missing point.
     */
    private MapLatLng poi2MapLatLng(POIBean poi)
    {
        MapLatLng result = null;
        if (poi == null)
            return null;
        LocationBean taxiLocation = poi.getLocation();
        result = new MapLatLng(taxiLocation.getLatitude(),taxiLocation.getLongitude());
        return result;
    }

    private MapLatLng loc2MapLatLng(LocationBean loc)
    {
        MapLatLng result = null;
        if (loc == null)
            return null;
        result = new MapLatLng(loc.getLatitude(),loc.getLongitude());
        return result;
    }

    private MapLatLng loc2MapLatLng(SimpleLocation loc)
    {
        MapLatLng result = null;
        if (loc == null)
            return null;
        result = new MapLatLng(loc.getLatitude(), loc.getLongitude());
        return result;
    }

    private MapLatLng lsb2MapLatLng(LocSourceBean lsb)
    {
        MapLatLng result = null;
        if (lsb == null)
            return null;
        result = new MapLatLng(lsb.getLatitude(),lsb.getLongitude());
        return result;
    }

    private void calcScrenReservedArea()
    {
        // -1 marks the margins as not yet computed; after a run they are normally non-negative, so
        // later calls return at once.
        if (reservedLeft >= 0)
            return; //already calculated
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        //------- потрач па статус бар -------
        int statusBarHeight = U.getStatusBarHeight(MainActivityTmp.getInstance());
        // The status bar is subtracted so only the height below it counts as visible.
        screenHeight = screenHeight - statusBarHeight;

        this.screenVisibleWidth = screenWidth;
        this.screenVisibleHeight = screenHeight;

        // Margins come from dp constants converted to pixels for this screen's density.
        reservedLeft = (int) U.convertDpToPixel(DevConstants.RESERVED_LEFT_DP, context);
        reservedTop = (int) U.convertDpToPixel(DevConstants.RESERVED_TOP_DP, context);
        reservedRight = (int) U.convertDpToPixel(DevConstants.RESERVED_RIGHT_DP, context);
        reservedBottom = (int) U.convertDpToPixel(DevConstants.RESERVED_BOTTOM_DP, context);

        // If the margins leave under 50 px, both sides shrink by half the shortfall, clamped at 0;
        // e.g. width 1080 with left 600 and right 500 leaves -20, halfFixup is 35, giving 565 and
        // 465 and exactly 50 px of room.
        int diffWidth = screenWidth - (reservedLeft + reservedRight);
        if (diffWidth < RESERVED_MIN_WIDTH_PIXELS)
        {
            int halfFixup = (RESERVED_MIN_WIDTH_PIXELS - diffWidth) / 2;
            reservedLeft = reservedLeft - halfFixup;
            reservedRight = reservedRight - halfFixup;
            if (reservedLeft < 0)
                reservedLeft = 0;
            if (reservedRight < 0)
                reservedRight = 0;
        }

        // Same rule vertically, measured against the height already reduced by the status bar.
        int diffHeight = screenHeight - (reservedTop + reservedBottom);
        if (diffHeight < RESERVED_MIN_HEIGHT_PIXELS)
        {
            int halfFixup = (RESERVED_MIN_HEIGHT_PIXELS - diffHeight) / 2;
            reservedTop = reservedTop - halfFixup;
            reservedBottom = reservedBottom - halfFixup;
            if (reservedTop < 0)
                reservedTop = 0;
            if (reservedBottom < 0)
                reservedBottom = 0;
        }
    }
    ///////////////////////////////////////////////// OTHER METHODS //////////////////////////////////////////////////////////////
}
