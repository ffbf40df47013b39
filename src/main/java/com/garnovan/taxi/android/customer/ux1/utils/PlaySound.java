/*
 * Plays short sound files from the app's assets through one MediaPlayer held in a static field,
 * and can vibrate the device. Each playSound call releases the previous player before creating,
 * preparing and starting a new one, so a new sound cuts off the old one. With ENFORCE_MAX_VOLUME
 * set, the alarm stream is raised to its maximum and the player is routed to it.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.OmgApplication;

public class PlaySound {

    /**
     * The player stays held after its sound ends, because the completion listener does nothing;
     * the next playSound call releases it.
     */
    private static MediaPlayer lastMediaPlayer;
    /**
     * Read only in playSound; when false, playback uses the player's default stream and volume.
     */
    private static boolean ENFORCE_MAX_VOLUME;

    private static void stopLastMediaPlayer() {
        try {
            if (lastMediaPlayer != null) {
                lastMediaPlayer.release();
            }
        } catch (Throwable x) {
            L.warn("x in stopPrevSound", x);
        }
    	// The field is cleared outside the try, so even a release that throws leaves no reference
    	// to the old player.
    	lastMediaPlayer = null;
    }

    public static void playSound(String fileURL) {
        // Returns before touching the previous player, so a sound already playing keeps going.
        if (DevConstants.ignoreAudioAndVibrateNotifications) {
            return;
        }
        try {
            // STOP PREV
            stopLastMediaPlayer();
            // timings for the slow-play warning below
            long t0 = SystemClock.elapsedRealtime();
            // This changes the device's alarm volume itself; flag 0 means no volume UI is shown.
            if (ENFORCE_MAX_VOLUME) {
                AudioManager audioManager = (AudioManager) OmgApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(
                        AudioManager.STREAM_ALARM,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM),
                        0);
            }
            long t1 = SystemClock.elapsedRealtime();
            lastMediaPlayer = new MediaPlayer();
            // The stream type has to be set before prepare to take effect, and this order keeps
            // that.
            if (ENFORCE_MAX_VOLUME) {
                lastMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            }
            // Set listeners
            lastMediaPlayer.setOnPreparedListener(onPreparedListener);
            lastMediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
            lastMediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
            lastMediaPlayer.setOnCompletionListener(onCompletionListener);
            lastMediaPlayer.setOnErrorListener(onErrorListener);
            long t2 = SystemClock.elapsedRealtime();
            // fileURL is a path inside the assets folder; openFd throws for a missing file, and
            // that lands in the outer catch.
            AssetFileDescriptor afd = OmgApplication.getContext().getAssets().openFd(fileURL);
            long t3 = SystemClock.elapsedRealtime();
            // The descriptor is closed right after setDataSource, in a finally block so it is
            // closed even when setDataSource throws.
            try {
                lastMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            long t4 = SystemClock.elapsedRealtime();
            lastMediaPlayer.prepare(); // synchronous - fast enough for us (it's just a tone)
            long t5 = SystemClock.elapsedRealtime();
            if (ENFORCE_MAX_VOLUME) {
                lastMediaPlayer.setVolume(1.0f, 1.0f); // set argomenti di volume ai due canali
            }
            lastMediaPlayer.start();
            long t6 = SystemClock.elapsedRealtime();
            //
            // test perf
            //
            long totms = t6 - t0;
            // Logs only when the whole call took more than 600 ms, with per-step times for volume,
            // player setup, opening the asset, setting the source, preparing and starting.
            if (totms > 600) {
                L.warn("    ** [audio] slow playSound ["
                               + fileURL + "] ["
                               + totms + " [" + (t1 -t0) + ", " + (t2 - t1) + ", " + (t3 - t2) + ", " + (t4 - t3) + ", " + (t5 - t4) + ", " + (t6 - t5) + "]");
            }
        } catch (Throwable x) {
            // Every failure is logged and swallowed, so callers never see an exception.
            L.warn("x in playSound [" + fileURL + "]", x);
        }
    }

    /**
     * Vibrates for 300 ms; it is not gated by DevConstants.ignoreAudioAndVibrateNotifications, the
     * flag that silences playSound.
     */
    public static void vibrate() {
        Vibrator v = (Vibrator) OmgApplication.getContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(300);
    }

    //#####################################################################################
    // listeners
    //#####################################################################################
    private static MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener(){
        // Each listener forwards to a private impl method, and only the error one does any work.
        public void onPrepared(MediaPlayer mp){
            implonPrepared(mp);
        }
    };

    private static MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener(){
        public void onSeekComplete(MediaPlayer mp){
            implonSeekComplete(mp);
        }
    };

    private static MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
             implonBufferingUpdate(mp, percent);
        }
    };

    private static MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener(){
        public void onCompletion(MediaPlayer mp) {
            implonCompletion(mp);
        }
    };

    private static MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return implonError(mp, what, extra);
        }
    };

    //#####################################################################################
    // implementations
    //#####################################################################################

    private static void implonPrepared(MediaPlayer mp) {
    }

    private static void implonSeekComplete(MediaPlayer mp) {
    }

    private static void implonBufferingUpdate(MediaPlayer mp, int percent) {
    }

    private static void implonCompletion(MediaPlayer mp) {
    }

    private static boolean implonError(MediaPlayer mp, int what, int extra) {
        L.warn("    ** [audio] MediaPlayer.onError [" + what + " / " + extra + "]");
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true; // handled
    }

    // debug logging is disabled
    private static void dlog(String msg) {
    }
}
