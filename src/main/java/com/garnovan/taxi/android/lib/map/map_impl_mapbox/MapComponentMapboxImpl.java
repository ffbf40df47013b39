/*
 * Final Mapbox map component: it builds on the marker layer and, while being constructed, gives
 * the communicator to the SDK's static network setup before any tiles can be requested. The
 * activity lifecycle callbacks are accepted and do nothing here.
 */
package com.garnovan.taxi.android.lib.map.map_impl_mapbox;

import android.content.Context;
import android.os.Bundle;

import com.mapbox.old_mapboxsdk.util.NetworkUtils;
import com.garnovan.core.lib.api.net.ICommunicator;

public class MapComponentMapboxImpl extends MapComponentMapboxMarkers {
    public MapComponentMapboxImpl(Context context, ICommunicator communicator) {
        super(context);
        NetworkUtils.init(communicator);
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onActivityLowMemory() {
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
    }
}
