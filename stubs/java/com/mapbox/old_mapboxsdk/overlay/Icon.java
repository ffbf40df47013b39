// Stand-in for the old Mapbox Android SDK renderer (not served here), not the real one: a marker image.
package com.mapbox.old_mapboxsdk.overlay;

import android.graphics.drawable.Drawable;

public class Icon {
    private final Drawable drawable;

    public Icon(Drawable drawable) {
        this.drawable = drawable;
    }
}
