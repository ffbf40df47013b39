/*
 * Keeps a single SPXSoundPlayerAndroid, created lazily, for the whole app. Each play call replaces
 * its listener and clip with those of the new message, so only one clip plays at a time.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.voice;

import com.garnovan.easytaxi.spx.SPXSoundListener;
import com.garnovan.taxi.android.voice.SPXSoundPlayerAndroid;

public class CommonAudioPlayer {

	private static CommonAudioPlayer instance;
	
	private SPXSoundPlayerAndroid player;
	
	public static CommonAudioPlayer getInstance(){
		if(instance == null){
			instance = new CommonAudioPlayer();
		}
		return instance;
	}
	
	private CommonAudioPlayer(){
		player = new SPXSoundPlayerAndroid();
	}

	public void play(CommonVoiceMessage mes, SPXSoundListener listener) {
		player.setListener(listener);
		// Uses the whole audioData array, which CommonVoiceMessage fills only in
		// onDownloadCompleted.
		player.setClip(mes.getAudioData(), mes.getAudioData().length);
		player.setPlayPrologue(false);
		player.start();
	}
	
	public void stop() {
		player.stop();
	}
	
}
