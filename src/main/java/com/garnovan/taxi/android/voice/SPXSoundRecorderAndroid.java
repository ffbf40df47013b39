/*
 * Captures microphone audio for SPXSoundRecorder through an Android AudioRecord by overriding its
 * init, read and release hooks. Init sizes the buffer to the platform minimum for mono 16-bit PCM
 * at SPEEX_SAMPLE_RATE, unmutes the microphone and starts recording. readAudio then pulls raw
 * bytes, and release stops and frees the recorder.
 */
package com.garnovan.taxi.android.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.garnovan.easytaxi.spx.SPXSoundRecorder;
import com.garnovan.taxi.android.OmgApplication;

public class SPXSoundRecorderAndroid extends SPXSoundRecorder {
    /**
     * volatile, so a recorder assigned in initAudioHardware is visible to another thread that
     * later reads from or releases it.
     */
    private volatile AudioRecord recorder;
    private final AudioManager audioManager;


    public SPXSoundRecorderAndroid(int stepSize) {
        super(stepSize);
        audioManager = (AudioManager) OmgApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void initAudioHardware() {

        int miniSize = AudioRecord.getMinBufferSize(SPEEX_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SPEEX_SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, miniSize);

        // Make sure not to use mute mode.
        audioManager.setMicrophoneMute(false);
        recorder.startRecording();
    }

    @Override
    protected int readAudio(byte[] buffer, int offset, int count) {
        // Passes on AudioRecord.read's result: bytes read, or a negative error code.
        return recorder.read(buffer, offset, count);
    }

    @Override
    protected void releaseAudioHardware() {
        // Skipped when init never ran, so release before init does nothing.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
        }
    }
}
