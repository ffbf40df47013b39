/*
 * Exposes the bitmapcache library's BitmapUtils under this package, adding no members.
 */
package com.mapbox.old_mapboxsdk.util;

public class BitmapUtils extends uk.co.senab.bitmapcache.BitmapUtils {}
