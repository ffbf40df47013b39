// Stand-in for the pre-AndroidX support library's ContextCompat: the one call of it that the served scanner (zxing-android-embedded 3.6.0, built against that library) makes, which a Gradle build rewrites to AndroidX; it hands on to androidx.core's ContextCompat.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		return androidx.core.content.ContextCompat.checkSelfPermission(context, permission);
	}
}
