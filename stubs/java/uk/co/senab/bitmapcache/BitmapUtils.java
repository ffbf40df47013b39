// Stand-in for the Android-BitmapCache library (not served here): base of the fork's com.mapbox.old_mapboxsdk.util.BitmapUtils; the project uses none of its members.
package uk.co.senab.bitmapcache;

public class BitmapUtils {
}
