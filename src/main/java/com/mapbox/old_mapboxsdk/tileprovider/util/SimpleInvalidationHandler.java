package com.mapbox.old_mapboxsdk.tileprovider.util;

import android.os.Handler;
import android.os.Message;

import com.mapbox.old_mapboxsdk.views.MapView;

/** Handler which requests a map redraw when it receives a message with code 0. */
public class SimpleInvalidationHandler extends Handler {
    private final MapView mView;

    public SimpleInvalidationHandler(MapView pView) {
        mView = pView;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only message code 0 triggers a redraw; other codes are ignored. It runs on the thread of
        // this handler's looper.
        switch (msg.what) {
            case 0:
                mView.invalidate();
                break;
        }
    }
}
