/*
 * Firebase Cloud Messaging entry point. The lifecycle and token callbacks only pass text to
 * L.warn. onMessageReceived sends every envelope field to L.warn, hands the message's intent
 * extras to a fresh PlainMessagesProcessor, then sends the notification payload fields too if a
 * payload exists. Each callback body sits in a catch-all, so a failure in the processor or in
 * L.warn does not propagate to the messaging library.
 */
package com.garnovan.taxi.android.customer.ux1;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.push_messages_handler.PlainMessagesProcessor;

// -[zfcm] - logs what it receives and hands the message's data to PlainMessagesProcessor
public class TaxiFirebaseMessagingService00 extends FirebaseMessagingService {

    public TaxiFirebaseMessagingService00() {
        L.warn("[zfcm][service] new");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.warn("[zfcm][service] onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.warn("[zfcm][service] onDestroy");
    }

    @Override
    public void onNewToken(String s) {
        try {
            L.warn("[zfcm][service] onNewToken [" + s + "]");
        } catch (Throwable th) {
            L.warn("  x in TaxiFirebaseMessagingService.onNewToken", th);
        }
    }

    @Override
    public void onDeletedMessages() {
        // Called when the messaging backend dropped pending messages for this device; here it only
        // triggers L.warn, so no resync happens.
        try {
            L.warn("[zfcm][service] onDeletedMessages");
        } catch (Throwable th) {
            L.warn("  x in TaxiFirebaseMessagingService.onDeletedMessages", th);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            L.warn("[zfcm][service] onMessageReceived: " + message);
            L.warn("[zfcm] message.getFrom: " + message.getFrom());
            L.warn("[zfcm] message.getTo: " + message.getTo());
            L.warn("[zfcm] message.getMessageId: " + message.getMessageId());
            L.warn("[zfcm] message.getMessageType: " + message.getMessageType());
            L.warn("[zfcm] message.getNotification: " + message.getNotification());
            L.warn("[zfcm] message.getData: " + message.getData());
            L.warn("[zfcm] message.getCollapseKey: " + message.getCollapseKey());
            L.warn("[zfcm] message.getSentTime: " + message.getSentTime());
            L.warn("[zfcm] message.getTtl: " + message.getTtl());
            // toIntent().getExtras() carries the data payload as a Bundle. The processor runs
            // before the notification check, so data-only messages are still processed. An
            // exception from the processor skips the notification fields below.
            new PlainMessagesProcessor(this).process(message.toIntent().getExtras());
            RemoteMessage.Notification notification = message.getNotification();
            // Data-only messages have no notification payload and stop here.
            if (notification == null) {
                return;
            }
            // Each getter may return null, which string concatenation prints as "null".
            L.warn("[zfcm] notification.getTitle: " + notification.getTitle());
            L.warn("[zfcm] notification.getBody: " + notification.getBody());
            L.warn("[zfcm] notification.getTitleLocalizationKey: " + notification.getTitleLocalizationKey());
            L.warn("[zfcm] notification.getBodyLocalizationKey: " + notification.getBodyLocalizationKey());
            L.warn("[zfcm] notification.getLink: " + notification.getLink());
            L.warn("[zfcm] notification.getImageUrl: " + notification.getImageUrl());

            L.warn("[zfcm] notification.getIcon: " + notification.getIcon());
            L.warn("[zfcm] notification.getTicker: " + notification.getTicker());
            L.warn("[zfcm] notification.getTag: " + notification.getTag());
            L.warn("[zfcm] notification.getSticky: " + notification.getSticky());

            L.warn("[zfcm] notification.getLocalOnly: " + notification.getLocalOnly());
            L.warn("[zfcm] notification.getVisibility: " + notification.getVisibility());
            L.warn("[zfcm] notification.getSound: " + notification.getSound());

            L.warn("[zfcm] notification.getNotificationPriority: " + notification.getNotificationPriority());
            L.warn("[zfcm] notification.getNotificationCount: " + notification.getNotificationCount());
            L.warn("[zfcm] notification.getEventTime: " + notification.getEventTime());
            L.warn("[zfcm] notification.getColor: " + notification.getColor());

            L.warn("[zfcm] notification.getClickAction: " + notification.getClickAction());
            L.warn("[zfcm] notification.getChannelId: " + notification.getChannelId());
            L.warn("[zfcm] notification.getDefaultVibrateSettings: " + notification.getDefaultVibrateSettings());
            L.warn("[zfcm] notification.getDefaultSound: " + notification.getDefaultSound());

            L.warn("[zfcm] notification.getDefaultLightSettings: " + notification.getDefaultLightSettings());
        } catch (Throwable th) {
            L.warn("  x in TaxiFirebaseMessagingService.onMessageReceived", th);
        }
    }
}
