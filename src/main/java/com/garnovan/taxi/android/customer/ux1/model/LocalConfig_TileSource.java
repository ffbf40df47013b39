/*
 * Holds map tile source settings from the server config and picks a usable source for this app.
 * extract copies the server records one to one, and getAllTileSourceConfigs keeps records matching
 * the publisher code, platform and build range that also have a code, URL, format and valid zoom
 * range. getTileSourceConfig rotates through those matches with a static counter shared by all
 * callers.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.utils.DevConstants;

import java.util.ArrayList;

public class LocalConfig_TileSource {

    // values copied from the server config
    public String app_distributor_code    ;
    public String platform                ;
    public Integer app_min_build           ;
    public Integer app_max_build           ;
    public String lang                    ;
    public String source_code             ;
    public String source_url              ;
    public String source_tile_format      ;
    public Integer min_zoom_level         ;
    public Integer max_zoom_level         ;


    /**
     * Shared across calls and never reset, so successive calls cycle through the matching sources.
     */
    public static int sourceCounter;



    public LocalConfig_TileSource(ServerConfig._TileSource source) {
        super();


        this.app_distributor_code    = source.app_distributor_code   ;
        this.platform                = source.platform               ;
        this.app_min_build           = source.app_min_build          ;
        this.app_max_build           = source.app_max_build          ;
        this.lang                    = source.lang                   ;
        this.source_code             = source.source_code            ;
        this.source_url              = source.source_url             ;
        this.source_tile_format      = source.source_tile_format     ;
        this.min_zoom_level          = source.min_zoom_level         ;
        this.max_zoom_level          = source.max_zoom_level         ;
    }

    // source == null not allowed
    public static LocalConfig_TileSource[] extract(ServerConfig._TileSource[] source) {
        LocalConfig_TileSource[] targetStorage = new LocalConfig_TileSource[source.length];

        for(int i = 0; i < source.length; i++) {
            targetStorage[i] = new LocalConfig_TileSource(source[i]);
        }

        return targetStorage;
    }

    // cycles through the matching sources; null if none match
    public static LocalConfig_TileSource getTileSourceConfig(LocalConfig_TileSource[] source) {
        LocalConfig_TileSource chosenSource = null;

        ArrayList<LocalConfig_TileSource> filtered = getAllTileSourceConfigs(source);


        if (0 != filtered.size()) {
            // Example: three matching sources and a counter of 4 give index 1 and leave the
            // counter at 5; the list is rebuilt on each call, so a change in the matches shifts
            // the rotation.
            chosenSource = filtered.get(sourceCounter % filtered.size());
            sourceCounter++;
        }


        return chosenSource;
    }



    // source == null not allowed
    public static ArrayList<LocalConfig_TileSource> getAllTileSourceConfigs(LocalConfig_TileSource[] source) {
        ArrayList<LocalConfig_TileSource> filtered   = new ArrayList<LocalConfig_TileSource>();


        for(int i = 0; i < source.length; i++) {
            LocalConfig_TileSource curRec = source[i];

            // Zoom levels must both be present, lie within 1..25 inclusive and satisfy max >= min;
            // the null checks come first, so unboxing the zoom levels cannot fail.
            if (   (    "any".equals(curRec.app_distributor_code)
                     || DevConstants.env_app_publisher_code.equals(curRec.app_distributor_code)
                   )
                   && (    "any".equals(curRec.platform)
                        || "android".equals(curRec.platform)
                      )
                   && (    null == curRec.app_min_build || Integer.parseInt("124") >= curRec.app_min_build
                      )
                   && (    null == curRec.app_max_build || Integer.parseInt("124") <= curRec.app_max_build
                      )
                   && null != curRec.source_code
                   && null != curRec.source_url
                   && null != curRec.source_tile_format
                   && (    null != curRec.min_zoom_level && null != curRec.max_zoom_level
                      )
                   && (    curRec.min_zoom_level >= 1 && curRec.min_zoom_level <= 25
                      )
                   && (    curRec.max_zoom_level >= 1 && curRec.max_zoom_level <= 25
                      )
                   && curRec.max_zoom_level >= curRec.min_zoom_level
               ) {
                        filtered.add(curRec);
            }
        }


        return filtered;
    }
}
