// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: a polyline kept as its points and stroke paint (the stand-in MapView does not draw it).
package com.mapbox.old_mapboxsdk.overlay;

import android.graphics.Paint;

import com.mapbox.old_mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PathOverlay extends Overlay {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<LatLng> points = new ArrayList<>();

    public PathOverlay(int color, float width) {
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void addPoint(LatLng point) {
        points.add(point);
    }
}
