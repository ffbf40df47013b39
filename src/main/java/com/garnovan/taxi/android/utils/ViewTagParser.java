/*
 * Reads comma-separated "key=value" settings from a view's tag object and turns per-binding mode
 * lists into ordered sets. The constants name the keys that callers look up.
 */
package com.garnovan.taxi.android.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class ViewTagParser {

    public static final String VIEW_TAG_LOCALIZATION = "loc";
    public static final String VIEW_TAG_MAP_ZOOM = "map_zoom";
    public static final String VIEW_TAG_MAP_CENTER = "map_center";
    public static final String VIEW_TAG_MINUTES = "min";
    public static final String VIEW_TAG_DELAY_REASON = "reason";
    public static final String VIEW_TAG_VIS_STATE = "vis_state";
    public static final String VIEW_TAG_INV_STATE = "inv_state";
    public static final String VIEW_TAG_BIND = "bind";
    public static final String VIEW_TAG_VIEW_MODE = "view_mode";

    /**
     * A null or non-String tag gives null. Keys are trimmed and compared ignoring case, and the
     * first match wins. For example, "loc=title, min = 5" with key "MIN" gives "5". A key without
     * "=" gives null, and "a=b=c" yields only "b".
     */
    public static String getViewTagValueByKey(String key, Object tag) {

        if (tag == null) {
            return null;
        }
        if (!(tag instanceof String)) { return null; }

        String[] pairs = ((String) tag).split(",");
        for (int i = 0; i < pairs.length; i++) {
            String e = pairs[i];
            String[] keyValuePair = e.split("=");
            if (keyValuePair[0].trim().equalsIgnoreCase(key)) {
                return keyValuePair.length > 1 ? keyValuePair[1].trim() : null;
            }
        }
        return null;
    }

    /**
     * Every pair whose key matches bind adds its space-separated modes. For example, "b1=x
     * y,b2=z,b1=x" with bind "b1" gives {x, y}. Empty tokens from repeated spaces are skipped, and
     * duplicates collapse while first-seen order is kept. Each mode is both key and value.
     */
    public static Map<String, String> getViewVisibleModes(String bind, String viewTagValue) {

        Map<String, String> res = new LinkedHashMap<String, String>();
        if (viewTagValue == null) {
            return res;
        }

        String pairs[] = viewTagValue.split(",");
        for (int i = 0; i < pairs.length; i++) {
            String e = pairs[i];

            String keyValuePair[] = e.split("=");
            if (keyValuePair.length > 1 && keyValuePair[0].trim().equalsIgnoreCase(bind)) {
                String[] modes = keyValuePair[1].trim().split(" ");
                for (int j = 0; j < modes.length; j++) {
                    String mode = modes[j].trim();
                    if (mode.length() == 0) {
                        continue;
                    }
                    res.put(mode, mode);
                }
            }
        }
        return res;
    }

}
