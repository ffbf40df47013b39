/*
 * Records a voice message through an SPXSoundRecorder and announces each state change to
 * registered listeners. A normal cycle is IDLE, INITIALIZING, RECORDING, CLOSING, DONE, then
 * straight back to IDLE. startRecording and stopRecording set the state and run recorder.start and
 * recorder.stop on new threads. The recorder's onStart and onEnd callbacks move to RECORDING and
 * then to DONE and IDLE. Most of these changes go through executeSyncInUIThread. DONE is the only
 * state delivered with the recorded bytes and the recorder's run error.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.voice;

import android.os.SystemClock;

import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.spx.SPXSoundListener;
import com.garnovan.easytaxi.spx.SPXSoundRecorder;
import com.garnovan.taxi.android.OmgApplication;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.voice.SPXSoundRecorderAndroid;

import java.util.ArrayList;
import java.util.List;

public class CommonAudioRecorder{

	/**
	 * Any state other than IDLE makes isRecorderBusy return true.
	 */
	public static enum RecorderState { IDLE, INITIALIZING, RECORDING, CLOSING, DONE }
	
	private final SPXSoundRecorder recorder;
	
	private volatile RecorderState recorderState = RecorderState.IDLE;
	private List<RecorderListener> listeners = new ArrayList<RecorderListener>();
	/**
	 * Reset by startRecording; set when onRecordingError runs or when the recorder reports a run
	 * error at the end.
	 */
	private boolean gotErrorDuringLastRecording;
	
	/**
	 * Time of the last state change; startRecording zeroes it, so the first change of each
	 * recording reports a gap of 0.
	 */
	private volatile long recorderStateElapsedRealtime;
	private volatile long recorderStateLastTimeDiff;
	
	public boolean gotErrorDuringLastRecording(){
		return gotErrorDuringLastRecording;
	}
	
	public CommonAudioRecorder(){
		
		// Maximum length comes from the sound_message_second_max integer resource and goes to the
		// recorder constructor.
		final int recordTime = OmgApplication.getContext().getResources().getInteger(R.integer.sound_message_second_max);
		this.recorder = new SPXSoundRecorderAndroid(recordTime);

		// recordListener is a field initializer, so it is already set when the constructor body
		// reaches this line.
		this.recorder.setListener(recordListener);
	}
	
	public boolean isRecorderBusy(){
		return this.recorderState != RecorderState.IDLE;
	}
	
	////////////////////////////////////////////////
	//  listener
	////////////////////////////////////////////////
	
	private SPXSoundListener recordListener = new SPXSoundListener() {
		@Override
		public void onStart() {			onRecordingStarted();		}
		@Override
		public void onEnd() {			onRecordingStopped();		}
		@Override
		public void onProgress(int current, int end) {		}
	};
	
	//////////////////////////////////////////////
	// state control
	//////////////////////////////////////////////
	
	public interface RecorderListener {
		/**
		 * soundData and recordingError are non-null only for DONE from onRecordingStopped; all
		 * other notifications pass null.
		 */
		void onRecorderStateChange(RecorderState state, byte[] soundData, Throwable recordingError);
	}
	
	public RecorderState getRecorderState(){
		return this.recorderState;
	}
	
	public long getRecorderStateLastTimeDiff(){
		return recorderStateLastTimeDiff;
	}
	
	
	private void updateRecorderState(RecorderState newRecorderState) {
		updateRecorderState(newRecorderState, null, null);
	}
	
	private void updateRecorderState(RecorderState newRecorderState, byte[] soundData, Throwable recordingError) {
		logg("updateRecorderState: "+newRecorderState);
		// A repeated state is only warned about; listeners are still notified.
		if(this.recorderState == newRecorderState){
			L.warn("   ** (recorderState == newRecorderState) ["+this.recorderState +"]");
		}

		this.recorderState = newRecorderState;
				
		long elapsedRealtime = SystemClock.elapsedRealtime();
		// Example: INITIALIZING at 1000 ms gives 0, RECORDING at 1350 ms gives 350, CLOSING at
		// 4350 ms gives 3000.
		recorderStateLastTimeDiff = (recorderStateElapsedRealtime != 0) ? (elapsedRealtime - recorderStateElapsedRealtime) : 0;
		recorderStateElapsedRealtime = elapsedRealtime;
		
		for (int i = 0; i < listeners.size(); i++) {
			RecorderListener listener = listeners.get(i);
			listener.onRecorderStateChange(this.recorderState, soundData, recordingError);
		}
	}
	
	////////////////////////////////////////////
	// listeners
	////////////////////////////////////////////
	
	public void addRecorderListener(RecorderListener listener){
		listeners.add(listener);
	}
	
	public void removeRecorderListener(RecorderListener listener){
		listeners.remove(listener);
	}
	
	////////////////////////////////////////////
	// control
	////////////////////////////////////////////
	
	public void startRecording() {
		logg("startRecording");
		// An unexpected old state is only warned about; recording is started anyway.
		if(this.recorderState != RecorderState.IDLE){
			L.warn("  ** unexpected old recorderState ["+this.recorderState+"]", new Throwable());
		}
		
		gotErrorDuringLastRecording = false;
		
		this.recorderStateElapsedRealtime = 0;
		
		// Unlike the other transitions, this one runs directly on the caller's thread.
		updateRecorderState(RecorderState.INITIALIZING);
		
		// recorder.start runs on its own thread so the caller is not blocked while the recorder
		// starts.
		new Thread(new Runnable() {
			@Override
			public void run() {
				L.registerThread("srtRec");
				recorder.start();
			}
		}, "startRecording").start();
	}
	
	public void stopRecording() {
		logg("stopRecording");
		
		// Stopping while IDLE does nothing, for example after an error has already returned the
		// recorder to IDLE.
		if(this.recorderState == RecorderState.IDLE){
			return;
		}
		
		if(this.recorderState != RecorderState.RECORDING){
			L.warn("  ** unexpected old recorderState ["+this.recorderState+"]", new Throwable());
		}
		
		// CLOSING is applied before the stop thread starts, so listeners see CLOSING before DONE.
		executeSyncInUIThread(new Runnable() {
			public void run() {
				updateRecorderState(RecorderState.CLOSING);
			}
		});
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				L.registerThread("stpRec");
				recorder.stop();
			}
		}, "stopRecording").start();
	}

	private void onRecordingStarted() {
		logg("onRecordingStarted");
		if(this.recorderState != RecorderState.INITIALIZING){
			L.warn("  ** unexpected old recorderState ["+this.recorderState+"]", new Throwable());
		}
		executeSyncInUIThread(new Runnable() {
			public void run() {
				updateRecorderState(RecorderState.RECORDING);
			}
		});
	}
	
	/**
	 * Returns straight to IDLE with the error flag set; listeners get no DONE and no sound data on
	 * this path.
	 */
	private void onRecordingError() {
		logg("onRecordingError");
		if((this.recorderState != RecorderState.INITIALIZING)&&
		   (this.recorderState != RecorderState.RECORDING)&&
		   (this.recorderState != RecorderState.CLOSING)){
			L.warn("  ** unexpected old recorderState ["+this.recorderState+"]", new Throwable());
		}
		

		executeSyncInUIThread(new Runnable() {
			public void run() {
				gotErrorDuringLastRecording = true;
				updateRecorderState(RecorderState.IDLE);
			}
		});
	}
	
	private void onRecordingStopped() {
		logg("onRecordingStopped");

		if(this.recorderState != RecorderState.RECORDING){
			if(recorderState != RecorderState.CLOSING){
				L.warn("  ** unexpected old recorderState ["+this.recorderState+"]", new Throwable());
			}
		}
		
		// Buffer and run error are read on the callback's thread and passed into the runnable as
		// finals.
		final byte[] data = recorder.getActualRecordedBuffer();
		final Throwable runError = recorder.getLastRunError();
		
		executeSyncInUIThread(new Runnable() {
			public void run() {
				if(runError != null){
					gotErrorDuringLastRecording = true;
				}
				// DONE and IDLE are sent in one runnable, so listeners get the data and then IDLE,
				// and isRecorderBusy is false right after.
				updateRecorderState(RecorderState.DONE, data, runError);
				updateRecorderState(RecorderState.IDLE);
			}
		});
	}

	////////////////////////////////////////////
	// misc
	////////////////////////////////////////////
	
	private static void logg(String methodName) {
	}
	
	
	/**
	 * Runs the task inline when U.isMainUIThread() is true; otherwise it hands the task to
	 * U.postToUIThreadAndWait, so the caller returns only after the state update has run.
	 */
	public static void executeSyncInUIThread(Runnable runnable) {
		if(U.isMainUIThread()){
			runnable.run();
		}else{
			U.postToUIThreadAndWait(runnable);
		}
	}
}
