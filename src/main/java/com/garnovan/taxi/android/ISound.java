package com.garnovan.taxi.android;

/**
 * Plays one of the app's short notification sounds.
 */
public interface ISound {

    enum EnumSounds {
        SOUND_NEW_VOICE_MESSAGE
    }

    void play(EnumSounds sound, boolean loop);
}
