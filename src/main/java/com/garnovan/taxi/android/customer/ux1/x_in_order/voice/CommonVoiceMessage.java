/*
 * Holds one voice message exchanged during an order, either incoming from the driver or outgoing
 * from the client. The constructor used fixes the direction for good. Download, playback,
 * recording and upload progress are recorded by changing the state through the on* and setAs*
 * methods. Incoming messages keep their playable bytes in audioData and the current playback
 * positions. Outgoing messages keep theirs in spxAudioPack together with the order id.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.voice;

public class CommonVoiceMessage{

	/**
	 * AUDIO_READY_NEW marks downloaded audio not yet played through; onPlayCompleted turns it into
	 * AUDIO_READY.
	 */
	public static enum VoiceMessageState {
		DOWNLOAD_IN_PROGRESS, DOWNLOAD_ERROR,
		AUDIO_READY_NEW, AUDIO_READY,
		PLAYING,
		UPLOAD_IN_PROGRESS, UPLOAD_ERROR, UPLOAD_OK,
		IDLE, RECORDING, RECORDING_ERROR, 
	}
	
	public static enum VoiceMessageType {
		FROM_DRIVER_TO_CLIENT,
		FROM_CLIENT_TO_DRIVER,
	}
	
	private int messageId;
	private VoiceMessageType type;
	private VoiceMessageState state;
	private int orderId;
	/**
	 * Outgoing audio; incoming audio lives in audioData, and each constructor or setter fills only
	 * one of the two.
	 */
	private byte[] spxAudioPack;
	private byte[] audioData;
	private int playCurrentPos;
	private int playEndPos;

	// DriverToClient message constructor
	public CommonVoiceMessage(int messageId, String url) {
		this.messageId = messageId;
		type = VoiceMessageType.FROM_DRIVER_TO_CLIENT;
		state  = VoiceMessageState.DOWNLOAD_IN_PROGRESS; 
	}
	
	// ClientToDriver message constructor
	public CommonVoiceMessage(int orderId, byte[] audioData) {
		this.orderId = orderId;
		spxAudioPack = audioData;
		type = VoiceMessageType.FROM_CLIENT_TO_DRIVER;
		state = VoiceMessageState.UPLOAD_IN_PROGRESS; 
	}
	
	// ClientToDriver message constructor
	public CommonVoiceMessage() {
		type = VoiceMessageType.FROM_CLIENT_TO_DRIVER;
		state = VoiceMessageState.IDLE;
	}

	/**
	 * Leaves the state unchanged; callers move it with the state methods.
	 */
	public void installAudioPack(int orderId, byte[] audioData) {
		this.orderId = orderId;
		spxAudioPack = audioData;
	}
	
	public boolean isDriverToClient() {
		return type == VoiceMessageType.FROM_DRIVER_TO_CLIENT;
	}

	public int getMessageId() {
		return messageId;
	}

	public byte[] getAudioData() {
		return audioData;
	}
	
	public int getOrderId() {
		return orderId;
	}
	
	public byte[] getSPXAudioPack() {
		return spxAudioPack;
	}

	/**
	 * No check on the transition; any state can replace any other.
	 */
	public void setState(VoiceMessageState newState) {
		this.state  = newState; 
	}

	public void onDownloadInProgress() {
		this.state  = VoiceMessageState.DOWNLOAD_IN_PROGRESS; 
	}
	
	public void onDownloadCompleted(byte[] audioData) {
		this.state  = VoiceMessageState.AUDIO_READY_NEW;
		this.audioData = audioData;
	}

	public void onDownloadError() {
		this.state  = VoiceMessageState.DOWNLOAD_ERROR; 
	}
	
	public void onUploadInProgress() {
		this.state  = VoiceMessageState.UPLOAD_IN_PROGRESS; 
	}
	
	public void onUploadCompleted() {
		this.state  = VoiceMessageState.UPLOAD_OK; 
	}
	
	public void onUploadError() {
		this.state  = VoiceMessageState.UPLOAD_ERROR; 
	}

	public VoiceMessageState getState(){
		return this.state;
	}
	
	public void setAsPlaying() {
		this.state  = VoiceMessageState.PLAYING; 
		// Positions start at 0 of 100 until the first progress callback gives real values.
		updatePlayPositions(0, 100);
	}
	
	public void setAsRecording() {
		this.state  = VoiceMessageState.RECORDING; 
	}

	public void setAsRecordingError() {
		this.state  = VoiceMessageState.RECORDING_ERROR; 
	}

	public boolean isDownloadError() {
		return state == VoiceMessageState.DOWNLOAD_ERROR;
	}
	
	public boolean isUploadError() {
		return state == VoiceMessageState.UPLOAD_ERROR;
	}
	
	public boolean isRecording() {
		return state == VoiceMessageState.RECORDING;
	}
	
	public boolean isPlaying() {
		return state == VoiceMessageState.PLAYING;
	}
	
	public void onPlayCompleted() {
		this.state  = VoiceMessageState.AUDIO_READY; 
	} 

	public void updatePlayPositions(int playCurrentPos, int playEndPos) {
		this.playCurrentPos = playCurrentPos;
		this.playEndPos = playEndPos;
	}
	
	public int getPlayCurrentPos() {
		return playCurrentPos;
	}
	
	public int getPlayEndPos() {
		return playEndPos;
	}
	
	@Override
	public String toString() {
		// Incoming messages print their id; outgoing ones leave it out because their messageId is
		// never set.
		if (type == VoiceMessageType.FROM_DRIVER_TO_CLIENT) {
			return "CommonVoiceMessage(in) [id: " + messageId + ", state: " + state.name() + "]";
		    
		}else {
			return "CommonVoiceMessage(out) [state: " + state.name() + "]";
		}
	}
}
