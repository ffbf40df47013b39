/*
 * Turns order-state changes into vibration and sound cues for the customer, using two static
 * tables filled at class load. processNotificationsForNewState reads the model's current state id,
 * vibrates if that id is in the vibrate list and plays its mapped sound, if any. checkTaxiApproach
 * acts only while the taxi drives to the client, alerting when the order info reports the taxi is
 * near.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.model.LocalOrderServerInfo;
import com.garnovan.taxi.android.customer.ux1.utils.PlaySound;
import com.garnovan.taxi.android.customer.ux1.utils.U;

import java.util.HashMap;

public class InOrderNotificationsHelper {

	public static final String NEW_DRIVER_VOICE_MESSAGE = "NEW_DRIVER_VOICE_MESSAGE";
	/**
	 * Entries are trimmed before comparison in vibrateByState.
	 */
	private static final String[] vibrateStates = new String[] { "TAXI_ORDER_DISPATCHING_NEARBY",
			"TAXI_ORDER_DISPATCHING_MARKET", "TAXI_ORDER_DRIVING_TO_CLIENT", "TAXI_ORDER_ON_START",
			"TAXI_ORDER_TRAVELLING" };
	/**
	 * A key missing from this map means no sound for that state or event.
	 */
	private static HashMap<String, String> statePlaingSound = new HashMap<String, String>();
	static {
		InOrderNotificationsHelper.statePlaingSound.put("TAXI_ORDER_DISPATCHING_MARKET", "sounds/state_change.mp3");
		InOrderNotificationsHelper.statePlaingSound.put("TAXI_ORDER_DRIVING_TO_CLIENT", "sounds/state_change.mp3");
		InOrderNotificationsHelper.statePlaingSound.put("TAXI_ORDER_ON_START", "sounds/state_change.mp3");
		InOrderNotificationsHelper.statePlaingSound.put("TAXI_ORDER_TRAVELLING", "sounds/state_change.mp3");
		InOrderNotificationsHelper.statePlaingSound.put(InOrderNotificationsHelper.NEW_DRIVER_VOICE_MESSAGE,
				"sounds/state_change.mp3");
	}

	/**
	 * вибрация и звук для текущего статуса заказа
	 */
	static void processNotificationsForNewState(SingletonsHolder appState) {
		String newState = appState.model.getCurrentStateId();
		InOrderNotificationsHelper.vibrateByState(newState);
		InOrderNotificationsHelper.playSoundByKey(newState);
	}

	private static void vibrateByState(String currentState) {
		// Vibration is skipped entirely when the dev flag is set.
		if (DevConstants.ignoreAudioAndVibrateNotifications)
			return;
		// The loop does not break, but the entries are distinct, so a state vibrates at most once.
		for (String ss : InOrderNotificationsHelper.vibrateStates) {
			if (ss.trim().equals(currentState)) {
				PlaySound.vibrate();
			}
		}
	}

	static void checkTaxiApproach(SingletonsHolder appState) {
		String currentState = appState.model.getCurrentStateId();
		if (!"TAXI_ORDER_DRIVING_TO_CLIENT"
				.equals(currentState)) {
			return;
		}
		final LocalOrderServerInfo localOrderServerInfo = appState.model.getLocalOrderServerInfo();
		if (localOrderServerInfo == null)
			return;
		// A null note means nothing to report yet; otherwise the note is logged, an alert sound
		// plays and a toast is shown.
		String note = localOrderServerInfo.checkTaxiNearNotification(appState);
		if (note != null) {
			U.logOrderEvent("[main] displayNotification [" + note + "]");
			PlaySound.playSound("sounds/alert.mp3");
			appState.showToast.ShowToastWithStringID(
					appState.activityContext, R.string.toast_taxi_approaching_message);
		}
	}

	public static void playSoundByKey(String k) {
		String soundType = InOrderNotificationsHelper.statePlaingSound.get(k);
		// For example, TAXI_ORDER_DISPATCHING_NEARBY vibrates but has no mapping, so it plays
		// nothing here.
		if (soundType == null)
			return;
		PlaySound.playSound(soundType);
	}

	public static void playAudioNotificationForOrderOnMarket() {
		InOrderNotificationsHelper.vibrateByState("TAXI_ORDER_DISPATCHING_MARKET");
		InOrderNotificationsHelper
				.playSoundByKey("TAXI_ORDER_DISPATCHING_MARKET");
	}

	public static void playNotificationForClientPing() {
		// Plays and vibrates directly, without consulting the dev flag or either table.
		PlaySound.playSound("sounds/state_change.mp3");
		PlaySound.vibrate();
	}
}
