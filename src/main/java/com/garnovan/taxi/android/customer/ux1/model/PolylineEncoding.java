package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.SimpleLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Google's encoded polyline format: each coordinate is a signed delta of the previous one in units
 * of 1e-5 degree, zig-zag encoded and written as 5-bit chunks offset by 63.
 */
public class PolylineEncoding {

	public static List<SimpleLocation> decode(String encodedPath) {
		int len = encodedPath.length();
		List<SimpleLocation> path = new ArrayList<SimpleLocation>(len / 2);
		int index = 0;
		int lat = 0;
		int lng = 0;

		while (index < len) {
			int result = 1;
			int shift = 0;
			int b;
			do {
				b = encodedPath.charAt(index++) - 63 - 1;
				result += b << shift;
				shift += 5;
			} while (b >= 0x1f);
			lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

			result = 1;
			shift = 0;
			do {
				b = encodedPath.charAt(index++) - 63 - 1;
				result += b << shift;
				shift += 5;
			} while (b >= 0x1f);
			lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

			path.add(new SimpleLocation(lat * 1e-5, lng * 1e-5));
		}

		return path;
	}
}
