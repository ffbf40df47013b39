/*
 * Process-wide singleton that records open activity windows, keyed by each activity's decor view,
 * and the one that has focus. Every method synchronizes, the instance methods on the instance and
 * get on the class. An entry stays until removeWindow is called for the same activity.
 */
package com.garnovan.taxi.android.debug;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Development hook (enabled by DevConstants.enableViewServer): keeps the registry of the
 * activity windows on screen and the one that has focus, for view-hierarchy debugging.
 */
public class ViewServer {

    private static ViewServer instance;

    /**
     * Keeps insertion order. Each value is the class name, '@' and the identity hash in hex, e.g.
     * "SomeActivity@1b6d3586".
     */
    private final Map<View, String> windows = new LinkedHashMap<View, String>();
    private View focusedWindow;

    private ViewServer() {
    }

    public static synchronized ViewServer get(Context context) {
        if (instance == null) {
            instance = new ViewServer();
        }
        return instance;
    }

    public synchronized void addWindow(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        windows.put(decor, activity.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(activity)));
    }

    public synchronized void removeWindow(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        windows.remove(decor);
        // Compares the decor view by identity. Clearing the field stops focusedWindow from
        // pointing at a removed window.
        if (focusedWindow == decor) {
            focusedWindow = null;
        }
    }

    public synchronized void setFocusedWindow(Activity activity) {
        focusedWindow = activity.getWindow().getDecorView();
    }
}
