package com.garnovan.easytaxi.spx;

/**
 * Progress of a Speex player or recorder.
 */
public interface SPXSoundListener
{
	void onStart();

	/** position and length in ms; the length is -1 while recording. */
	void onProgress(int position, int length);

	void onEnd();
}
