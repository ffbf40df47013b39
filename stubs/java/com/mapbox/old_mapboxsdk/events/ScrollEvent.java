// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: the map centre has moved.
package com.mapbox.old_mapboxsdk.events;

public class ScrollEvent {
}
