/*
 * Immutable extra data attached to a location address: the server POI type, id and name, a source
 * tag and smart-snap details. Instances come only from the static factories, which take type, name
 * and id from a LocalPOI or use zeros. Every path ends in the six-argument constructor, which
 * normalises the id and name.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.core.lib.ILocAddressBeanExternalData;

public class LocAddressBeanExternalData implements ILocAddressBeanExternalData{

    public final int serverPOIType;
    public final int serverPoiId;
    public final String serverPOIName;
    public final String poiSource;
    public final boolean is_smart_snap;
    public final String smartSnapDistance;

    private LocAddressBeanExternalData(int serverPOIType, String serverPOIName, Integer serverPoiId){
        // Leaves source and snap distance null and smart snap off.
        this(serverPOIType, serverPOIName, serverPoiId, null, false, null);
    }


    /**
     * A missing or non-positive id yields an empty POI name.
     */
    private LocAddressBeanExternalData(int serverPOIType, String serverPOIName, Integer serverPoiId, String poiSource, boolean is_smart_snap, String smartSnapDistance){
        this.serverPOIType = serverPOIType;
        // Guarding the unboxing lets a LocalPOI without a server id still construct, with
        // serverPoiId 0.
        this.serverPoiId = serverPoiId != null ? serverPoiId : 0;
        this.serverPOIName = (this.serverPoiId <= 0) ? "" : serverPOIName;

        this.poiSource = poiSource;
        this.is_smart_snap = is_smart_snap;
        this.smartSnapDistance = smartSnapDistance;
    }


    public static LocAddressBeanExternalData createNullExternalData(){
        // Every field at its empty value: type and id 0, name "", source and distance null, smart
        // snap false.
        return new LocAddressBeanExternalData(0, "", 0);
    }



    public static LocAddressBeanExternalData createStartupExternalData(){
        // Same empty POI fields as createNullExternalData, tagged with source "startup".
        return new LocAddressBeanExternalData(0, "", 0, "startup", false, null);
    }



    public static LocAddressBeanExternalData createDataForServerPOI(LocalPOI poi, String poiSource){
        int type = poi.type;
        String name = poi.getServerPOIName();
        Integer id = poi.getServerPoiId();

        // Not a snap: is_smart_snap is false and no distance is kept.
        return new LocAddressBeanExternalData(type, name, id, poiSource, false, null);
    }

    public static LocAddressBeanExternalData createDataForSnappedPOI(LocalPOI snappedPoint, String poiSource, String smartSnapDistance){
        int type = snappedPoint.type;
        String name = snappedPoint.getServerPOIName();
        Integer id = snappedPoint.getServerPoiId();

        // Marks the result as snapped and keeps the distance string as given.
        return new LocAddressBeanExternalData(type, name, id, poiSource, true, smartSnapDistance);
    }


    public static LocAddressBeanExternalData createXExternalData(String poiSource){
        // No POI fields, only the supplied source tag.
        return new LocAddressBeanExternalData(0, "", 0, poiSource, false, null);
    }



    @Override
    public String getServerPOIName() {
        return serverPOIName;
    }

    @Override
    public String toString() {
        // Source and snap fields are left out of the text.
        return "[" + serverPOIType + ", " + serverPoiId + ", " + serverPOIName + "]";
    }
}
