/*
 * Gets the Firebase Cloud Messaging token and caches it in static preferences, together with the
 * app version code it was obtained under. initGoogleCloudMessaging initializes Firebase and starts
 * an asynchronous instance-id request. Its completion listener stores the token, and getFCMToken
 * later reads that cached value. Failures are logged rather than thrown.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import android.app.Activity;
import android.os.SystemClock;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;

public class PushMessagesUtils {

    private static final String FCM_CACHED_APP_VERSION_CODE = "FCM_CACHED_APP_VERSION_CODE";
    private static final String FCM_CACHED_TOKEN = "FCM_CACHED_TOKEN";
    private static int counterGoogleServiceErrors = 0;

    public static String getFCMToken() {
        return StaticPreferences.getString(FCM_CACHED_TOKEN);
    }

    public static void saveFcmToken(String app_version_code, String token) {
        StaticPreferences.putString(FCM_CACHED_APP_VERSION_CODE, app_version_code);
        StaticPreferences.putString(FCM_CACHED_TOKEN, token);
    }

    /**
     * Any Throwable from Firebase setup is caught and logged, so the caller carries on without a
     * token.
     */
    public static void initGoogleCloudMessaging(Activity activity) {
        try {
            FirebaseApp.initializeApp(activity);
            loadFCMToken(activity);
        } catch (Throwable tr) {
            L.warn("[zfcm][utils] x in initGoogleCloudMessaging", tr);
        }
    }

    /**
     * The request is asynchronous, so the token is stored only when the listener fires. startTime
     * is kept only to log how long the request took.
     */
    private static void loadFCMToken(final Activity activity) {
        L.warn("[zfcm][utils][loadToken] 01 - enter");
        final long startTime = SystemClock.elapsedRealtime();

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {

                            L.warn("[zfcm][utils][loadToken] 09 - (!task.isSuccessful()) (in " + (SystemClock.elapsedRealtime() - startTime) + " millis)", task.getException());

                            // On failure both keys are overwritten with empty strings, so
                            // getFCMToken returns an empty value rather than an earlier token.
                            saveFcmToken("", "");

                            return;
                        }

                        String id = task.getResult().getId();
                        String token = task.getResult().getToken();

                        L.warn("[zfcm][utils][loadToken] 02 - generated (in " + (SystemClock.elapsedRealtime() - startTime) + " millis) id: " + id);

                        // The token is stored with the current app version code, so the cache
                        // records which build produced it.
                        saveFcmToken(DevConstants.env_app_version_code, token);
                    }
                });
    }

}
