/*
 * Base class for the Speex audio workers, where start() resets the position and launches a daemon,
 * highest-priority thread that runs the subclass's run(), and stop() clears the working flag and
 * waits for that thread to finish. The volatile fields working, curPos and listener are shared
 * between the calling thread and the worker.
 */
package com.garnovan.easytaxi.spx;

public abstract class BaseSound implements Runnable {

	public static final int RAW_FRAME_SIZE = 320;

	@SuppressWarnings("unused")
	protected static final int[] encodedSizes =
		new int[]{6, 10, 15, 20, 20, 28, 28, 38, 38, 46, 62};

	/**
	 * Index 8 of the table gives 38 bytes per encoded frame, and the player and recorder divide
	 * byte counts by this value.
	 */
	public static final int SPEEX_FRAME_SIZE = encodedSizes[8];

	public static final boolean SPEEX_DTX = false;
	public static final boolean SPEEX_VAD = false;
	public static final boolean SPEEX_VBR = false;
	public static final int SPEEX_SAMPLE_RATE = 8000;
	public static final int SPEEX_CHANNELS = 1;
	public static final int SPEEX_MODE = 0;
	public static final int SPEEX_QUALITY = 8;
	public static final int SPEEX_COMPLEXITY = 3;
	public static final int SPEEX_VBR_QUALITY = 1;
	public static final int SPEEX_BITRATE = -1;
	public static final int SPEEX_NFRAMES = 1;

	protected volatile Thread workerThread = null;
	protected volatile boolean working = false;
	protected volatile int curPos = 0;
	protected volatile SPXSoundListener listener = null;

	public abstract void run();

	public void start() {
		// A call made while already running is ignored, and onStart fires before the worker thread
		// exists.
		if(this.working) return;
		if(listener != null) listener.onStart();
		this.curPos = 0;
		this.workerThread = new Thread(this);
		this.workerThread.setPriority(Thread.MAX_PRIORITY);
		this.workerThread.setName("SPX worker");
		this.workerThread.setDaemon(true);
		this.workerThread.start();
		this.working = true;
	}

	public void stop() {
		// Clearing the flag lets the worker's loop exit, and join then blocks until run() returns,
		// including its onEnd callback.
		this.working = false;
		try {
			if(this.workerThread != null) this.workerThread.join();
			this.workerThread = null;
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void setListener(SPXSoundListener listener) {
		this.listener = listener;
	}

}
