// Stand-in for the pre-AndroidX support library's ActivityCompat: the one call of it that the served scanner (zxing-android-embedded 3.6.0, built against that library) makes, which a Gradle build rewrites to AndroidX; it hands on to androidx.core's ActivityCompat.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}
}
