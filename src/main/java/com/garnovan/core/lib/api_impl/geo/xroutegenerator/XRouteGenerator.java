/*
 * Fetches a route between two points from the routing server in the same way RouteGenerator uses
 * the Directions service. getRouteImpl answers a repeated request from the cache; otherwise
 * getRouteImpl2 sends a GET through the injected communicator with an XRouteJsonDataPostProcessor,
 * reads the first path and decodes its points. The Route gets the path distance truncated to an
 * int and a display string of that distance divided by 1000 with one decimal. Errors during the
 * fetch are logged and give null, which is not cached.
 */
package com.garnovan.core.lib.api_impl.geo.xroutegenerator;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.Route;
import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.core.lib.api.IRouteGenerator;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.api.net.RequestProperties;
import com.garnovan.core.lib.utils.L;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Gets a route from the routing server at DevConstants.routeServiceUrl. The last successful result is kept in a
 * static one-entry cache that all instances share.
 */
public class XRouteGenerator implements IRouteGenerator
{
    
    private ICommunicator communicator;
    
    public XRouteGenerator(ICommunicator communicator)
    {
        this.communicator = communicator;
    }
    

    // Bufor przechowuje tylko jedną trasę.
    private static volatile Route cashed_route;
    private static volatile String cashed_route_hash;
    /**
     * A private lock object guards both cache fields, so every read and replacement treats the key
     * and the route as a pair.
     */
    private static final Object cashed_route_lock = new Object();
    
    @Override
    public Route getRoute(SimpleLocation start, SimpleLocation destination,
            String language)
    {
        return getRouteImpl(start, destination, language);
    }
    
    
    
    
    /**
     * Example key: start (52.1, 21.0), destination (52.2, 21.1) and language "en" give
     * "start_52.1_21.0_end_52.2_21.1_lang_en". A miss clears the entry before fetching, the fetch
     * runs outside the lock, and only a non-null route is stored.
     */
    public Route getRouteImpl(SimpleLocation start, SimpleLocation destination,
            String language)
    {
        String cashed_route_hash_new = "start_" + 
                start.getLatitude() + "_" + start.getLongitude() + "_" +
                "end_" + 
                destination.getLatitude() + "_" + destination.getLongitude() + "_" +
                "lang_" +
                language;

        synchronized(cashed_route_lock)
        {
            if(cashed_route_hash_new.equals(cashed_route_hash))
                return cashed_route;


            cashed_route_hash = null;
            cashed_route = null;
        }


        Route r = getRouteImpl2(start, destination, language);

        if(r != null)
        {
            synchronized(cashed_route_lock)
            {
                cashed_route_hash = cashed_route_hash_new;
                cashed_route = r;
            }
        }

        return r;
    }
    
    
    
    /**
     * Null endpoints throw before the try block and reach the caller; any other Throwable, such as
     * one from the communicator or from decoding a malformed polyline, is logged and becomes null.
     */
    public Route getRouteImpl2(SimpleLocation start, SimpleLocation destination, String language) {
        
        final SimpleLocation gtestFrom, gtestTo;
        gtestFrom = start;
        gtestTo   = destination;
        
        if(gtestFrom == null || gtestTo == null)
            throw new RuntimeException(
                    "(start == null || end == null) in getRoute [" +
                    gtestFrom + " / " + gtestTo + "]");

        try
        {
            RouteBean r = getRoutesFromServer(gtestFrom, gtestTo, language);
            
            // Index 0 and the unboxing below do not fail on a reply the post-processor accepted,
            // since it demands a non-empty path list with distance and points set on each path; if
            // it never ran, r is null and the NullPointerException is caught below.
            PathBean path = r.paths.get(0);
            
            ArrayList<SimpleLocation> points = decodePoly(path.points);
            
            // The cast truncates toward zero, e.g. 1234.9 becomes 1234.
            int routeDist = (int) path.distance.floatValue();
            
            // Wyświetlana odległość to co najmniej 100 m.
            float d2 = path.distance.floatValue() > 100.0f ? path.distance.floatValue() : 100.0f;
            
            // Locale.ROOT keeps '.' as the decimal separator. Example: 1234.9 gives "1.2", while
            // 40 is first raised to 100 and gives "0.1".
            String routeInfo = String.format(Locale.ROOT, "%.1f", d2 / 1000.0f);
            
            
            return new Route(
                points,
                routeInfo,
                routeDist);
        }
        
        
        catch(Throwable ex) 
        {
            L.warn("   ** x in getRoute", ex);
            return null;
        }
    }

    
    

    // Tworzenie z argumentów adresu URL, 
    // wysłanie zapytania do serwera tras i zwrócenie 
    // odpowiedzi w formacie JSON jako obiekt RouteBean.
    
    // Wywoływane przy pobieraniu drogi.
    private RouteBean getRoutesFromServer(
            SimpleLocation start, SimpleLocation destination, String language)
    {
        // The base URL must already end where a parameter can start, since "point=" is appended
        // with no separator. Example: start (52.1, 21.0) and destination (52.2, 21.1) add
        // "point=52.100000,21.000000&point=52.200000,21.100000" followed by the fixed options.
        String url1 = DevConstants.routeServiceUrl;
        
        String f1 = String.format(
                Locale.ROOT, 
                "%.6f,%.6f", 
                start.getLatitude(),
                start.getLongitude());
        
        String f2 = String.format(
                Locale.ROOT, 
                "%.6f,%.6f", 
                destination.getLatitude(),
                destination.getLongitude());
        
        url1 += "point=" + f1;
        url1 += "&point=" + f2;
        url1 += "&type=json";
        url1 += "&instructions=false";
        // Encoded points are requested because decodePoly reads path.points in that form.
        url1 += "&points_encoded=true";
        
        return processRequest(url1);
    }

    
    private RouteBean processRequest(String url)
    {
        // Same flow as in RouteGenerator: a new post-processor is attached, the communicator runs
        // the request, and its result is read after doProcessRequest returns, null if it never
        // ran.
        CommonRequestPack r = new CommonRequestPack(url, RequestMethod.GET);

        XRouteJsonDataPostProcessor dataPostProcessor = new XRouteJsonDataPostProcessor();
        r.dataPostProcessor = dataPostProcessor;

        r.setRequestProperties(RequestProperties.CONTENT_TYPE_GSON);
        r.setResponseIsText(null);
        r.throwError9xxxIfResponseIsNot2yy = true;
        r.allConnModes = CommonRequestPack.MODE_HTTP_DIRECT_ONLY;
        
        communicator.doProcessRequest(r);
        
        return dataPostProcessor.result;
    }
    
    
    
    // Dekodowanie zakodowanej polilinii (współrzędne w jednostkach 1e-5).
    private static ArrayList<SimpleLocation> decodePoly(String encoded)
    {
        ArrayList<SimpleLocation> poly = new ArrayList<SimpleLocation>();
        int encodedLength = encoded.length();
        int i = 0;
        int lat = 0;
        int lng = 0;
        
        // Same decoding as in RouteGenerator: each point is a latitude then a longitude
        // difference, added to the running sums lat and lng; an empty string gives an empty list.
        while(i < encodedLength)
        {
            int b;
            int shift = 0;
            int result = 0;
            do
            {
                // Character minus 63 gives five data bits plus the 0x20 continuation flag; e.g.
                // 'A' (65) gives b = 2 and ends the number.
                b = encoded.charAt(i++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            }
            while (b >= 0x20);
            
            // Lowest bit set means negative: result 2 gives +1, result 1 gives ~0 = -1.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;
          
            shift = 0;
            result = 0;
            do
            {
                b = encoded.charAt(i++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            }
            while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            
            // "AA" would yield the single point (0.00001, 0.00001).
            poly.add(new SimpleLocation(lat / 1E5, lng / 1E5));
        }
        
        return poly;
    }
    
}
