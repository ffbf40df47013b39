/*
 * Plays one voice message through the shared CommonAudioPlayer and feeds playback events back into
 * that message. play marks the message PLAYING, stops the shared player and posts the start
 * through U.postToUIThread. Progress and end callbacks are posted the same way. At the end the
 * message becomes AUDIO_READY, and tasksHelper acknowledges it by id.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.voice;

import com.garnovan.easytaxi.spx.SPXSoundListener;
import com.garnovan.taxi.android.customer.ux1.api.ITasksHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;

public class CommonAudioPlayerWrapper{

	private CommonVoiceMessage mes;
	private ITasksHelper tasksHelper;
	
	
	public CommonAudioPlayerWrapper(CommonVoiceMessage mes, ITasksHelper tasksHelper) {
		super();
		this.mes = mes;
		this.tasksHelper = tasksHelper;
	}

	public void play() {
		mes.setAsPlaying();		
		// Stopping first keeps a clip from another message from holding the shared player when
		// this one starts.
		CommonAudioPlayer.getInstance().stop();
		U.postToUIThread(new Runnable() {
			@Override
			public void run() {
				startPlayImpl();
			}
		});
	}

	private void startPlayImpl() {
		CommonAudioPlayer.getInstance().play(mes, createPlayerListener(mes));
	}

	/**
	 * The listener captures this message, so callbacks update the message it was created for.
	 */
	private SPXSoundListener createPlayerListener(final CommonVoiceMessage mes){
		return new SPXSoundListener() {
			public void onStart() {	implonStart(mes);}
			public void onProgress(int playCurrentPos, int playEndPos) {implonProgress(mes, playCurrentPos, playEndPos);}
			public void onEnd() {implonEnd(mes);}
		};
	}
	
	private void implonStart(CommonVoiceMessage mes){
		
	}
	
	/**
	 * The positions are copied into final parameters so the posted runnable applies the values
	 * from this callback.
	 */
	private void implonProgress(final CommonVoiceMessage mes, final int playCurrentPos, final int playEndPos){
		U.postToUIThread(new Runnable() {
			@Override
			public void run() {
				mes.updatePlayPositions(playCurrentPos, playEndPos);
			}
		});
	}
	
	private void implonEnd(CommonVoiceMessage mes){
		U.postToUIThread(new Runnable() {
			@Override
			public void run() {
				onPlayStopped();
			}
		});
	}
	
	/**
	 * State goes to AUDIO_READY before the acknowledgement, which uses the driver message id.
	 */
	private void onPlayStopped(){
		mes.onPlayCompleted();
		tasksHelper.acknowledgeDriverMessage(mes.getMessageId());
	}
}
