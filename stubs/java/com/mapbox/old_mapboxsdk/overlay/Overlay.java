// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: base of what MapView.getOverlays() holds.
package com.mapbox.old_mapboxsdk.overlay;

public abstract class Overlay {
}
