/*
 * Plays both sides of a voice exchange during an order. The Microphone feeds a real-time tone to
 * the app's recorder, and driverClip encodes a separate tone with Speex as the driver's message.
 * The test checks the incoming message's notification, its removal on play and its
 * acknowledgement. It then holds the record button for about 1.5 s and parses the uploaded
 * message: a length, the Speex data, then the receiver's name.
 */
package com.garnovan.taxi.android.customer.ux1;

import static com.garnovan.taxi.android.customer.ux1.AppHost.*;
import static com.garnovan.taxi.android.customer.ux1.OrderSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.xiph.speex.SpeexEncoder;

/** J24: a driver's voice message arrives over S2DM, is downloaded (its notification posted), played (the notification removed) and acknowledged; a recorded (Speex) message is uploaded to the driver. */
@RunWith(RobolectricTestRunner.class)
public class OrderVoiceMessagesTest {
	/** The microphone: a 440 Hz tone at 8 kHz, 16 bit, delivered in real time. */
	static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * The sample counter carries across reads, so the tone stays continuous from one buffer to
		 * the next.
		 */
		long sample;
		@Override public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
			// Each sample is written low byte first, as two bytes.
			for (int i = 0; i + 1 < len; i += 2, sample++) {
				// An amplitude of 8000 stays well inside the 16-bit range, and one period lasts
				// 8000/440, about 18.2 samples.
				short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000.0));
				b[off + i] = (byte) v;
				b[off + i + 1] = (byte) (v >> 8);
			}
			// At 8000 samples/s of 2 bytes, 16 bytes pass per millisecond, so a 320-byte read
			// sleeps 20 ms, as real audio would.
			try { Thread.sleep(len / 16); } catch (InterruptedException e) { throw new IllegalStateException(e); }
			return len;
		}
	}

	/** What the driver's device sends: one second of a tone, Speex narrowband quality 8 (38-byte frames). */
	static byte[] driverClip() {
		SpeexEncoder enc = new SpeexEncoder();
		// Arguments: mode 0 (narrowband), quality 8, 8000 Hz, 1 channel.
		enc.init(0, 8, 8000, 1);
		Microphone mic = new Microphone();
		// 320 bytes hold 160 samples, one 20 ms frame. The output holds 50 frames of 38 bytes,
		// which is 1900 bytes or one second.
		byte[] raw = new byte[320], out = new byte[50 * 38];
		int pos = 0;
		for (int f = 0; f < 50; f++) {
			for (int i = 0; i < 160; i++, mic.sample++) {
				// A 660 Hz tone; the Microphone here only supplies its sample counter and is never
				// read.
				short v = (short) (8000 * Math.sin(2 * Math.PI * 660 * mic.sample / 8000.0));
				raw[2 * i] = (byte) v;
				raw[2 * i + 1] = (byte) (v >> 8);
			}
			enc.processData(raw, 0, 320);
			// pos moves forward by the bytes each encoded frame yields.
			pos += enc.getProcessedData(out, pos);
		}
		return out;
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// A touch at (10, 10) with meta state 0, then idle lets the app's handlers run.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
		idle();
	}

	@Test
	public void driverMessagePlayedAndCustomerMessageSent() {
		// RECORD_AUDIO is granted before launch so recording can start without a permission
		// request.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowAudioRecord.setSource(new Microphone());
		homeWithDestination();
		orderUntilDriverAssigned();
		click("CLOSE");
		int msgId = backend().sendDriverVoiceMessage(USER, driverClip());
		tapId(R.id.buttonOpenVoiceMessagePanel);
		waitForText("New message from the driver");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the voice message's notification", () -> Shadows.shadowOf(nm).getNotification(2017) != null, 20000);
		String channel = Shadows.shadowOf(nm).getNotification(2017).getChannelId();
		assertTrue("Android 8+ shows only a notification on a created channel", channel != null && nm.getNotificationChannel(channel) != null);
		tapId(R.id.buttonPlay);
		// Checked right after the tap with no wait, so the notification must be gone by the time
		// tapId returns.
		assertNull(Shadows.shadowOf(nm).getNotification(2017));
		waitFor("the acknowledgement at the stand-in", () -> backend().isVoiceMessageAcknowledged(msgId), 20000);
		View record = visible(R.id.progressWheelRecording);
		touch(record, MotionEvent.ACTION_DOWN);
		waitForText("Recording...");
		// About 1.5 s of recording, paced by the Microphone's sleeps.
		pump(1500);
		touch(record, MotionEvent.ACTION_UP);
		// the app stops the recorder 100 ms after the finger leaves
		org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		waitForText("Sent to the driver");
		List<byte[]> sent = backend().getCustomerVoiceMessages(USER);
		assertEquals(1, sent.size());
		// the message: the Speex data's length (4 bytes), about 1.5 s of 38-byte frames, then the receivers
		byte[] m = sent.get(0);
		// ByteBuffer reads big-endian by default, so the first four bytes give the Speex data's
		// length.
		int len = ByteBuffer.wrap(m, 0, 4).getInt();
		// Everything after the Speex data is decoded as UTF-8 receiver text.
		String to = new String(m, 4 + len, m.length - 4 - len, StandardCharsets.UTF_8);
		// The length must be whole 38-byte frames, between 50 (1 s) and 150 (3 s). Recording for
		// 1.5 s at 20 ms per frame gives about 75 frames, or 2850 bytes.
		assertTrue(len + " bytes to " + to, len % 38 == 0 && len >= 50 * 38 && len <= 150 * 38);
		assertEquals("Ivan Petrov", to);
	}
}
