/*
 * Plays Speex audio through an Android AudioTrack by overriding the init, write and release audio
 * hooks of SPXSoundPlayer. Init saves the music stream volume, raises it to the maximum, starts a
 * mono 16-bit streaming track and can play a prologue sound first. Release frees the track and
 * restores the saved volume, so the two steps share oldVolume and release must follow init on the
 * same instance.
 */
package com.garnovan.taxi.android.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.garnovan.easytaxi.spx.SPXSoundPlayer;
import com.garnovan.taxi.android.ISound;
import com.garnovan.taxi.android.OmgApplication;

public class SPXSoundPlayerAndroid extends SPXSoundPlayer{
    private AudioTrack player = null;
    private AudioManager audioManager = null;
    private int oldVolume = 0;
    private boolean isPlayPrologue = true;
    private ISound soundPlay = null;

    public SPXSoundPlayerAndroid() {
        audioManager = (AudioManager)OmgApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void initAudioHardware() {
        // Saved here so releaseAudioHardware can put the user's volume back after it is forced to
        // maximum on the next line.
        oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);


        player = new AudioTrack(AudioManager.STREAM_MUSIC, SPEEX_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 2048, AudioTrack.MODE_STREAM);

        player.play();

        if (isPlayPrologue){
            // Returns only after playPrologue's 3500 ms sleep, which happens even when soundPlay
            // is null and no sound is played.
            playPrologue();
        }
    }

    public void setSoundPlay(ISound soundPlay) {
        this.soundPlay = soundPlay;
    }

    public boolean isPlayPrologue() {
        return isPlayPrologue;
    }

    public void setPlayPrologue(boolean playPrologue) {
        isPlayPrologue = playPrologue;
    }

    private void playPrologue() {
        if (soundPlay != null) {
            soundPlay.play( ISound.EnumSounds.SOUND_NEW_VOICE_MESSAGE, false);
        }

        try {
            Thread.sleep(3500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int writeAudio(byte[] bytes, int i, int size) {
        // Passes on AudioTrack.write's result: the number of bytes written, or a negative error
        // code.
        return player.write(bytes, i, size);
    }

    @Override
    protected void releaseAudioHardware() {
        if (player != null) {
            player.release();
        }
        // The volume is restored even when no track was created.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume, 0);
    }
}
