/*
 * Fetches a route between two points from the Google Directions web service and turns the first
 * route in the reply into a Route of decoded map points plus the first leg's distance text and
 * value. getRoute goes through getRouteImpl, which checks a static one-entry cache shared by every
 * instance and otherwise calls getRouteImpl2. getRouteImpl2 builds the request URL, hands it to
 * the injected communicator together with a RouteJsonDataPostProcessor, then validates the parsed
 * reply and decodes its polyline. Failures inside the fetch are logged and reported as null, and
 * null results are never cached.
 */
package com.garnovan.core.lib.api_impl.geo.routegenerators;

import com.garnovan.core.lib.Route;
import com.garnovan.core.lib.SimpleLocation;
import com.garnovan.core.lib.api.IRouteGenerator;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.api.net.RequestProperties;
import com.garnovan.core.lib.api_impl.geo.routegenerators.model.DirectionsLeg;
import com.garnovan.core.lib.api_impl.geo.routegenerators.model.DirectionsResponse;
import com.garnovan.core.lib.api_impl.geo.routegenerators.model.DirectionsRoute;
import com.garnovan.core.lib.utils.L;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class RouteGenerator implements IRouteGenerator
{

    /**
     * The base already opens the query string with "?", so every further parameter is appended
     * with "&".
     */
    private static final String apiBaseURL
            = "http://maps.googleapis.com/maps/api/directions/json?v=3.9";
    
    /**
     * Set once in the constructor and used by processRequest to run each HTTP request.
     */
    private ICommunicator communicator;

    public RouteGenerator(ICommunicator communicator)
    {
        this.communicator = communicator;
    }

    // Bufor przechowuje tylko jedną trasę.
    private static volatile Route cashed_route;
    /**
     * Key of the cached route, null when nothing is cached; both fields are static, so the single
     * entry is shared across all instances, and every read and write of them happens under the
     * RouteGenerator.class lock.
     */
    private static volatile String cashed_route_hash;
    
    /**
     * Returns the cached Route when the same start, destination and language were fetched
     * successfully last, otherwise a fresh route or null when none could be obtained.
     */
    @Override
    public Route getRoute(SimpleLocation start, SimpleLocation destination,
            String language)
    {
        return getRouteImpl(start, destination, language);
    }
    
    
    
    
    /**
     * Example key: start (52.1, 21.0), destination (52.2, 21.1) and language "pl" give
     * "start_52.1_21.0_end_52.2_21.1_lang_pl"; coordinates are compared as printed by Java's
     * double-to-string conversion, so a change in any printed digit is a cache miss.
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

        synchronized(RouteGenerator.class)
        {
            if(cashed_route_hash_new.equals(cashed_route_hash))
                return cashed_route;


            // A miss empties the cache before fetching, so a failed fetch leaves nothing cached.
            cashed_route_hash = null;
            cashed_route = null;
        }


        // The network call runs outside the lock, so other callers are not held up while it is in
        // flight; the cache is written only afterwards, under the lock again.
        Route r = getRouteImpl2(start, destination, language);

        // Only non-null routes are stored, so a failed lookup is tried again on the next call with
        // the same inputs.
        if(r != null)
        {
            synchronized(RouteGenerator.class)
            {
                cashed_route_hash = cashed_route_hash_new;
                cashed_route = r;
            }
        }

        return r;
    }
    
    
    
    /**
     * Does the uncached fetch. Null start or destination throws a RuntimeException before the try
     * block, so it reaches the caller; any Throwable inside the try, whether from the
     * communicator, the reply or decoding, is logged and turned into null.
     */
    public Route getRouteImpl2(SimpleLocation start, SimpleLocation destination, String language) {
        
        final SimpleLocation gtestFrom, gtestTo;
        gtestFrom = start;
        gtestTo   = destination;
        
        if(gtestFrom == null || gtestTo == null)
            throw new RuntimeException(
                    "(start == null || end == null) in getRoute [" +
                    gtestFrom + " / " + gtestTo + "]");

        // Taking index 0 of the route list is safe on an accepted reply because the post-processor
        // rejects replies with no routes; if the post-processor never ran, allRoutes is null and
        // the resulting NullPointerException is caught below.
        try
        {
            // Tworzenie 'routes' (allRoutes).
            DirectionsResponse allRoutes =
                    getRoutesFromServer(gtestFrom, gtestTo, language);
            
            // Bierzemy pierwszą trasę.
            DirectionsRoute route = allRoutes.getRoute().get(0);

            // Bierzemy punkty z trasy, będą rysowane na mapie.
            String points = route.getOverview_polyline().getPoints();

            // A missing polyline is treated like an empty one, so a single check rejects both,
            // logging the whole reply and the chosen route.
            if(points == null)
                points = "";
            points = points.trim();
            
            if(points.length() == 0)
            {
                L.warn("   ** [route][21] (points.length() == 0) [" +
                        gtestFrom + " / " + gtestTo + "]");
                
                L.warn("   ** [route][22] allRoutes: " + allRoutes);
                L.warn("   ** [route][23] route: " + route);
                
                return null;
            }

            // Sprawdzamy, czy znaleziono drogę w jakimś segmencie (route.getLegs()).
            if(route.getLegs().size() == 0)
            {
                // No legs means no distance to report, so the route is dropped even though it has
                // points.
                L.warn("   ** [route][31] (route.getLegs().size() == 0) [" +
                        gtestFrom + " / " + gtestTo + "]");

                L.warn("   ** [route][32] allRoutes: " + allRoutes);
                L.warn("   ** [route][33] route: " + route);
                L.warn("   ** [route][34] points: " + points);
                
                return null;
            }

            // Pobieranie informacji.
            DirectionsLeg leg = route.getLegs().get(0);
            // Only the first leg is read: its distance text becomes the display string of the
            // Route and its integer value the distance.
            String routeInfo = leg.getDistance().getText();
            int routeDist = leg.getDistance().getValue();
            
            
            // decodePoly runs inside the try, so a polyline that ends in the middle of a number
            // throws StringIndexOutOfBoundsException and ends as a null result.
            return new Route(
                decodePoly(points),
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
    // wysłanie zapytania do Google API i zwrócenie 
    // odpowiedzi w formacie JSON jako obiekt DirectionsResponse.
    
    // Wywoływane przy pobieraniu drogi.
    private DirectionsResponse getRoutesFromServer(
            SimpleLocation start, SimpleLocation destination, String language)
    {
        // Example: language "pl", start (52.1, 21.0) and destination (52.2, 21.1) produce
        // apiBaseURL + "&language=pl&origin=52.100000,21.000000&destination=52.200000,21.100000";
        // the language is appended exactly as given.
        StringBuilder urlSB = new StringBuilder(apiBaseURL);
        
        urlSB.append("&language=").append(language);
        urlSB.append("&origin=");
        appendFormattedLocation(urlSB, start);
        urlSB.append("&destination=");
        appendFormattedLocation(urlSB, destination);
        
        return processRequest(urlSB.toString());
    }

    
    private DirectionsResponse processRequest(String url)
    {
        // A fresh post-processor per request holds the parsed reply; the communicator is expected
        // to call it while handling the request, and its result field is read only after
        // doProcessRequest returns, so null comes back if it never ran.
        CommonRequestPack r = new CommonRequestPack(url, RequestMethod.GET);

        RouteJsonDataPostProcessor dataPostProcessor = new RouteJsonDataPostProcessor();
        r.dataPostProcessor = dataPostProcessor;

        r.setRequestProperties(RequestProperties.CONTENT_TYPE_GSON);
        r.setResponseIsText(null);
        r.throwError9xxxIfResponseIsNot2yy = true;
        r.allConnModes = CommonRequestPack.MODE_HTTP_DIRECT_ONLY;
        
        communicator.doProcessRequest(r);
        
        return dataPostProcessor.result;
    }
    
    
    
    
    /**
     * Writes "lat,lng" with no space, the form the origin and destination parameters take.
     */
    private static void appendFormattedLocation(StringBuilder target, SimpleLocation location)
    {
        target.append(formatCoordinate(location.getLatitude()));
        target.append(",");
        target.append(formatCoordinate(location.getLongitude()));
    }
    
    /**
     * Locale.US forces '.' as the decimal separator, so a locale that uses ',' cannot blur into
     * the comma between latitude and longitude. "%5.6f" gives six decimals, and the width 5 never
     * pads because six decimals already need at least eight characters: 0.0 becomes "0.000000" and
     * 21.0123456 becomes "21.012346".
     */
    private static String formatCoordinate(double arg)
    {
        StringBuffer sb = new StringBuffer();
        Formatter formatter = new Formatter(sb, Locale.US);
        
        formatter.format("%5.6f", arg);
        String result = sb.toString();
        formatter.close();
        return result;
    }

    
    
    // Dekodowanie zakodowanej polilinii (współrzędne w jednostkach 1e-5).
    private static ArrayList<SimpleLocation> decodePoly(String encoded)
    {
        // lat and lng are running sums: every encoded pair is a difference from the previous
        // point, so the first pair is absolute and each later one an offset.
        ArrayList<SimpleLocation> poly = new ArrayList<SimpleLocation>();
        int encodedLength = encoded.length();
        int i = 0;
        int lat = 0;
        int lng = 0;
        
        // An empty string gives an empty list; the inner loops read past the end and throw if the
        // text stops in the middle of a number.
        while(i < encodedLength)
        {
            int b;
            int shift = 0;
            int result = 0;
            do
            {
                // Each character minus 63 yields six bits: the low five carry data, filled in from
                // the least significant end, and bit 0x20 set means another character follows for
                // the same number. Example: 'A' is 65, so b is 2, no continuation, and result is
                // 2.
                b = encoded.charAt(i++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            }
            while (b >= 0x20);
            
            // The lowest bit holds the sign: clear gives result >> 1, set gives its bitwise
            // complement. So 'A' (result 2) gives +1, '@' (64, result 1) gives ~0 = -1 and '?'
            // (63) gives 0.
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
            
            // Dividing by 1E5 turns the sums back into degrees; e.g. the string "AA" yields one
            // point (0.00001, 0.00001).
            poly.add(new SimpleLocation(lat / 1E5, lng / 1E5));
        }
        
        return poly;
    }
    
}
