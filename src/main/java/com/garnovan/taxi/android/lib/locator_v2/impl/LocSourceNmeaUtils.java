/*
 * Parses raw NMEA sentences and records elapsed-realtime stamps on a shared
 * LocSourceGPSHealthImpl, which that object uses to judge GPS health. processNmeaLine is the entry
 * point; it catches and logs every parse failure, so a malformed line loses only itself.
 * processNmeaLineImpl stamps the last-message time, keeps only $GPGGA sentences and verifies their
 * checksum. processNmeaMessage then grades the fix as null, medium or good from fix quality and
 * horizontal dilution, and stamps the matching field.
 */
package com.garnovan.taxi.android.lib.locator_v2.impl;

import android.os.SystemClock;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;

class LocSourceNmeaUtils {

  //------------------------------------------------------------------
  // UTILS

  public static void processNmeaLine(LocSourceGPSHealthImpl aGPSHealth, String nmeaLine) {
    try {
      processNmeaLineImpl(aGPSHealth, nmeaLine);
    } catch (Throwable x) {
      L.warn("x in processNmeaLine [" + nmeaLine + "] x: " + x);
    }
  }

  private static void processNmeaLineImpl(LocSourceGPSHealthImpl aGPSHealth, String nmeaLine) {

    // Stamped before any filtering or validation, so every line, even a non-GGA or malformed one,
    // counts as receiver activity.
    aGPSHealth.lastNmeaMessageRealtime = SystemClock.elapsedRealtime();

    // The prefix test runs before trim, so a line with leading whitespace is ignored.
    if (!nmeaLine.startsWith("$GPGGA")) return;

    nmeaLine = nmeaLine.trim();

    if (nmeaLine.length() < 4) throw new RuntimeException("(nmeaLine.length() < 4)");

    if (nmeaLine.charAt(0) != '$') throw new RuntimeException("(nmeaLine.charAt(0) != '$')");

    // A valid sentence ends in '*' plus two hex digits, e.g. "...*47".
    if (nmeaLine.charAt(nmeaLine.length() - 3) != '*') {
      // $PGLOR lines without a checksum are skipped
      if (nmeaLine.startsWith("$PGLOR")) return;
      throw new RuntimeException("(nmeaLine.charAt(nmeaLine.length() - 3) != '*')");
    }

    // The checksummed payload lies between '$' and '*', with both excluded.
    String s = nmeaLine.substring(1, nmeaLine.length() - 3);

    // The two trailing hex digits, e.g. "47" gives 71.
    int checksumCalc = Integer.parseInt(nmeaLine.substring(nmeaLine.length() - 2), 16);
    int xor = 0;
    // The NMEA checksum is the XOR of every payload character; for example, "AB" gives 0x41 ^ 0x42
    // = 3.
    for (int i = 0; i < s.length(); i++) xor ^= s.charAt(i);

    if (xor != checksumCalc) {
      throw new RuntimeException("(xor != checksum) [" + xor + " / " + checksumCalc + "]");
    }

    processNmeaMessage(aGPSHealth, s);
  }

  private static void processNmeaMessage(LocSourceGPSHealthImpl aGPSHealth, String nmeaMessage) {

    // The -1 limit keeps trailing empty fields, so blank fields still count toward the 9-token
    // minimum.
    String[] tokens = nmeaMessage.split(",", -1);

    if (tokens.length < 1) throw new RuntimeException("(tokens < 1)");

    aGPSHealth.lastNmeaMessageRealtime = SystemClock.elapsedRealtime();

    if (!"GPGGA".equals(tokens[0])) return;

    // Index 8 (horizontal dilution) is the highest field read, so 9 tokens are required.
    if (tokens.length < 9) throw new RuntimeException("[GPGGA] (tokens.length < 9) [nmeaMessage: " +
      nmeaMessage + "] [len: " + tokens.length + "]");

    // GGA field order: 1 UTC time, 2-3 latitude and N/S, 4-5 longitude and E/W, 6 fix quality, 8
    // HDOP; field 7 is not used.
    String stStamp = tokens[1];
    String stLatitude1 = tokens[2];
    String stLatitude2 = tokens[3];
    String stLongitude1 = tokens[4];
    String stLongitude2 = tokens[5];
    String stFixQuality = tokens[6];
    String stHorizontalDOP = tokens[8];

    // if length is 0, no coords, but not error
    boolean hasData = stLatitude1.length() > 0;
    if (!hasData) {
      if (stLongitude1.length() > 0) {
        throw new RuntimeException("(!hasData) (stLongitude1.length() > 0)");
      }
      if (!stFixQuality.equals("0")) {
        throw new RuntimeException("(!hasData) (!stFixQuality.equals('0'))");
      }
      if (stStamp.length() > 0) {
        try { Double.parseDouble(stStamp); } catch (Throwable x) { throw new RuntimeException("(!hasData) Double.parseDouble(stStamp)"); }
      }
      if (DevConstants.dumpNmeaCoordsStatusLog) L.log("[processNmeaLine] null coords");
      aGPSHealth.lastNmeaNullCoordsRealtime = SystemClock.elapsedRealtime();
      return;
    }

    int iFixQuality;
    try {
      iFixQuality = Integer.parseInt(stFixQuality);
    } catch (Throwable x) {
      throw new RuntimeException("Integer.parseInt(stFixQuality)");
    }

    // Fix quality 0 means the receiver has no valid fix, even if coordinates are present.
    if (iFixQuality == 0) {
      if (DevConstants.dumpNmeaCoordsStatusLog) L.log("[processNmeaLine] null coords");
      aGPSHealth.lastNmeaNullCoordsRealtime = SystemClock.elapsedRealtime();
      return;
    }

    try { Double.parseDouble(stStamp); } catch (Throwable x) { throw new RuntimeException("Double.parseDouble(stStamp)"); }
    double coordLat, coordLon, horizontalDOP;
    try { coordLat = Double.parseDouble(stLatitude1); } catch (Throwable x) { throw new RuntimeException("Double.parseDouble(stLatitude1)"); }
    try { coordLon = Double.parseDouble(stLongitude1); } catch (Throwable x) { throw new RuntimeException("Double.parseDouble(stLongitude1)"); }
    try { horizontalDOP = Double.parseDouble(stHorizontalDOP); } catch (Throwable x) { throw new RuntimeException("Double.parseDouble(stHorizontalDOP)"); }
    if (!"N".equals(stLatitude2) && !"S".equals(stLatitude2)) throw new RuntimeException("unexpected stLatitude2");
    if (!"W".equals(stLongitude2) && !"E".equals(stLongitude2)) throw new RuntimeException("unexpected stLongitude2");

    coordLat = convertLoc(coordLat, stLatitude2);
    coordLon = convertLoc(coordLon, stLongitude2);

    // HDOP above 5.0 counts as medium quality: 7.2 stamps the medium field, 1.1 the good one.
    final double cHDOP = 5.0;

    if (horizontalDOP > cHDOP) {
      if (DevConstants.dumpNmeaCoordsStatusLog) L.log("[processNmeaLine] coords medium [" + coordLat + ", " + coordLon + "], horizontalDOP: " + horizontalDOP);
      aGPSHealth.lastNmeaMediumCoordsRealtime = SystemClock.elapsedRealtime();
      return;
    }

    if (DevConstants.dumpNmeaCoordsStatusLog) L.log("[processNmeaLine] coords good [" + coordLat + ", " + coordLon + "], horizontalDOP: " + horizontalDOP);

    aGPSHealth.lastNmeaGoodCoordsRealtime = SystemClock.elapsedRealtime();
  }

  // converts NMEA ddmm.mmmm to signed decimal degrees
  private static double convertLoc(double value, String arc) {
    // Example: 4807.038 N gives gdeg 48 and 7.038 minutes, so 48 + 7.038/60 = 48.1173; 01131.000 W
    // gives -(11 + 31/60) = -11.5167.
    int correction = arc.equals("W") || arc.equals("S") ? -1 : 1;
    int gdeg = (int) (value / 100);
    double cLoc = gdeg + (value - gdeg * 100) / 60;
    cLoc *= correction;
    return cLoc;
  }

  //------------------------------------------------------------------
  // ENDCLASS

}
