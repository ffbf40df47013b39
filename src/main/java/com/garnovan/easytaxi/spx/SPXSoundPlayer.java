/*
 * Decodes a Speex clip frame by frame on the worker thread and hands each 320-byte decoded frame
 * to the subclass's audio output. setClip must be called before start(). run() then walks spxData
 * in 38-byte steps, writes audio, reports progress in milliseconds, and finally releases the
 * hardware and calls onEnd.
 */
package com.garnovan.easytaxi.spx;

import org.xiph.speex.SpeexDecoder;

public abstract class SPXSoundPlayer extends BaseSound implements Runnable {

	protected byte[] spxData;
	protected int spxDataLength = 0;
	protected int clipLength = -1;
	protected byte[] rawBuff = new byte[RAW_FRAME_SIZE];
	protected SpeexDecoder decoder = new SpeexDecoder();

	public SPXSoundPlayer() {
		decoder.init(SPEEX_MODE, SPEEX_SAMPLE_RATE, SPEEX_CHANNELS, SPEEX_DTX);
	}

	public void setClip(byte[] spx_data) {
		setClip(spx_data, spx_data.length);
	}

	public void setClip(byte[] spx_data, int spx_len) {
		if(spx_len % SPEEX_FRAME_SIZE != 0) {
			throw new IllegalArgumentException("Invalid clip length");
		}
		this.spxData = spx_data;
		this.spxDataLength = spx_len;
		// Each 38-byte frame counts as 20 ms, so a 380-byte clip (10 frames) gives 200, and the
		// check above makes this division exact.
		this.clipLength = (spx_len * 20) / SPEEX_FRAME_SIZE;
	}

	@Override
	public void run() {
		System.out.println("Player start spx_data_len:" + spxDataLength);
		initAudioHardware();
		curPos = 0;
		// The loop ends on exact equality with spxDataLength, which the multiple-of-38 rule in
		// setClip guarantees will be reached.
		while(working && curPos != spxDataLength) {
			if(working) {
				try {
					// The position is advanced first, so the decode offset is the previous
					// position and progress counts the frame being played.
					curPos += SPEEX_FRAME_SIZE;
					decoder.processData(spxData, curPos - SPEEX_FRAME_SIZE, SPEEX_FRAME_SIZE);
					if(decoder.getProcessedDataByteSize() == RAW_FRAME_SIZE) {
						decoder.getProcessedData(rawBuff, 0);
						writeAudio(rawBuff, 0, RAW_FRAME_SIZE);
						if(listener != null) listener.onProgress((curPos * 20) / SPEEX_FRAME_SIZE, clipLength);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		releaseAudioHardware();
		working = false;
		if(listener != null) listener.onEnd();
		System.out.println("Player end");
	}

	protected abstract void initAudioHardware();

	protected abstract void releaseAudioHardware();

	protected abstract int writeAudio(byte[] data, int offsetInBytes, int len);

}
