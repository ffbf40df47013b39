/*
 * Computes the smallest latitude/longitude box enclosing a list of points, optionally widened on
 * every side by a padding value.
 */
package com.mapbox.old_mapboxsdk.util;

import com.mapbox.old_mapboxsdk.geometry.BoundingBox;
import com.mapbox.old_mapboxsdk.geometry.LatLng;

import java.util.List;

public class GeoUtils {
  
  
  
  /* STATIC METHODS */
  
  /**
  * Finds bounding box for a given locations array
  */
  public static BoundingBox findBoundingBoxForGivenLocations(List<LatLng> locations, Double padding) {
    // The extremes start at zero, so an empty list yields a box at the origin, widened only by any
    // padding.
    double maxLatitude = 0;
    double minLatitude = 0;
    double maxLongitude = 0;
    double minLongitude = 0;
      
    for (int count = 0; count < locations.size(); count++) {
      LatLng currentLocation = locations.get(count);
      if (count == 0) {
          maxLatitude = currentLocation.getLatitude();
          minLatitude = currentLocation.getLatitude();
          minLongitude = currentLocation.getLongitude();
          maxLongitude = currentLocation.getLongitude();
      } else {
          // The else-if is enough because, once seeded from the first point, min never exceeds
          // max, so one point cannot change both.
          if (currentLocation.getLatitude() > maxLatitude)
              maxLatitude = currentLocation.getLatitude();
          else if (currentLocation.getLatitude() < minLatitude)
              minLatitude = currentLocation.getLatitude();
          if (currentLocation.getLongitude() < minLongitude)
              minLongitude = currentLocation.getLongitude();
          else if (currentLocation.getLongitude() > maxLongitude)
              maxLongitude = currentLocation.getLongitude();
      }
    }
    if (padding != null) {
        maxLatitude += padding;
        minLatitude -= padding;
        minLongitude -= padding;
        maxLongitude += padding;
    }
    // Example: points (10,20) and (5,30) with padding 1 give latitude 4..11 and longitude 19..31,
    // passed as max lat, max lon, min lat, min lon.
    return new BoundingBox(maxLatitude, maxLongitude, minLatitude, minLongitude);
  }
  
}
