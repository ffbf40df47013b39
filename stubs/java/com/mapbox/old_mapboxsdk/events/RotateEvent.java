// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: the map has rotated (the stand-in MapView never rotates).
package com.mapbox.old_mapboxsdk.events;

public class RotateEvent {
}
