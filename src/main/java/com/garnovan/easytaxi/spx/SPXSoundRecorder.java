/*
 * Reads PCM from the subclass's readAudio in 320-byte frames, encodes each frame with Speex, and
 * appends the result to a fixed buffer sized for maxSizeInSeconds. Recording runs on the worker
 * started by start() and ends when stop() clears working or the buffer fills. Hardware is then
 * released, working is cleared and onEnd fires. Failures are kept in lastRunError instead of being
 * thrown.
 */
package com.garnovan.easytaxi.spx;

import com.garnovan.core.lib.utils.L;

import org.xiph.speex.SpeexEncoder;

public abstract class SPXSoundRecorder extends BaseSound implements Runnable {

	private Throwable lastRunError;

	protected final byte[] rawBuff = new byte[RAW_FRAME_SIZE];
	protected final byte[] spxRecordingBuff;
	protected final int maxSizeInSeconds;
	private final SpeexEncoder encoder = new SpeexEncoder();

	public SPXSoundRecorder(int maxSizeInSeconds) {
		this.maxSizeInSeconds = maxSizeInSeconds;
		// The buffer holds 50 frames per second at 38 bytes each, so 10 seconds gives 19000 bytes.
		this.spxRecordingBuff = new byte[maxSizeInSeconds * 50 * SPEEX_FRAME_SIZE];
		encoder.init(SPEEX_MODE, SPEEX_QUALITY, SPEEX_SAMPLE_RATE, SPEEX_CHANNELS);
	}

	public byte[] getActualRecordedBuffer() {
		// Only the bytes encoded so far are copied, and start() resets curPos to 0 for the next
		// recording.
		byte[] newArr=new byte[curPos];
		System.arraycopy(spxRecordingBuff, 0, newArr, 0, curPos);
		return newArr;
	}

	public int getRecordedBufferLength() {
		return curPos;
	}

	public byte[] getRecordedBuffer() {
		return spxRecordingBuff;
	}

	private void clearRecordedBuffer() {
		for(int i = 0; i < spxRecordingBuff.length; ++i) spxRecordingBuff[i] = 0;
	}

	@Override
	public void run() {
		lastRunError = null;
		try {
			initAudioHardware();
			clearRecordedBuffer();

			int recBuffPtr = 0, dataLen, bytesRead;
			main: while(working) {
				recBuffPtr = 0;
				// readAudio may return partial chunks, so this loop keeps filling rawBuff until it
				// holds a full 320-byte frame. A stop in the middle of a frame discards that
				// partial frame.
				do {
					if(!working) break main;
					bytesRead = readAudio(rawBuff, recBuffPtr, RAW_FRAME_SIZE - recBuffPtr);
					System.out.println("Recording read chunk: " + bytesRead);
					recBuffPtr += bytesRead;
				} while(recBuffPtr != RAW_FRAME_SIZE);
				encoder.processData(rawBuff, 0, RAW_FRAME_SIZE);
				dataLen = encoder.getProcessedDataByteSize();
				encoder.getProcessedData(spxRecordingBuff, curPos);
				curPos += dataLen;
				System.out.println("encoded: " + dataLen);
				// Recording ends once curPos reaches the buffer length exactly, which for 38-byte
				// frames happens after 50 × maxSizeInSeconds frames.
				if(curPos == spxRecordingBuff.length) {
					break main;
				}
				if(listener != null) listener.onProgress((curPos*20) / SPEEX_FRAME_SIZE,-1);
			}
			// A run that encoded no frames is reported through lastRunError.
			if(curPos == 0) {
				L.warn("   ** [SPXSoundRecorder] (curPos == 0)");
				throw new RuntimeException("(curPos == 0)");
			}
		} catch(Throwable t) {
			L.warn("   ** x in SPXSoundRecorder", t);
			lastRunError = t;
		} finally {
			// Release runs even after a failure, and its own errors are only logged, so working is
			// still reset and onEnd still fires.
			try { releaseAudioHardware(); } catch(Throwable t) { L.warn("  ** x in releaseAudioHardware", t); }
			working = false;
			if(listener != null) listener.onEnd();
		}
	}

	public Throwable getLastRunError() {
		return lastRunError;
	}

	protected abstract void initAudioHardware();

	protected abstract void releaseAudioHardware();

	protected abstract int readAudio(byte[] buff, int offsetInBytes, int sizeInBytes);

}
