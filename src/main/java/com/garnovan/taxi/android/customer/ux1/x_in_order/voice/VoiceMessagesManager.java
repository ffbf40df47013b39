/*
 * Tracks the latest incoming (driver-to-client) and outgoing voice message for an order and moves
 * each through download, recording, upload and playback. New messages enter through
 * addCommonMessage, which stores them by direction and announces them to listeners. Background
 * tasks then download driver audio or upload the user's recorded pack, and their completion
 * callbacks update the message state, notify listeners and log an order event. Playback hands the
 * message to the shared audio player and reposts its progress and end events to the UI thread,
 * acknowledging the message once play ends. init must run before any task is built, because tasks
 * and the end-of-play acknowledgment use the stored SingletonsHolder.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.voice;

import com.garnovan.core.lib.api.exceptions.AppNetworkException;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.spx.SPXSoundListener;
import com.garnovan.easytaxi.spx.VoiceMessageHelper;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.tasks.impl.Task_abstract_base;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.core.VoiceMessagesSystemNotificationHelper;
import com.garnovan.taxi.android.customer.ux1.utils.PlaySound;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.ui.InOrderNotificationsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VoiceMessagesManager {

    //state
    private SingletonsHolder singletonsHolder;
    private boolean isConnectedToS2DM;

    //state
    private List<VoiceMessagesManagerListener> listeners = new ArrayList<>();

    //state
    private CommonVoiceMessage lastOutgoingMessage;
    /**
     * Only the newest message per direction is kept here; an older message object can still be
     * updated by its own running task after being replaced.
     */
    private CommonVoiceMessage lastIncomingMessage;

    /**
     * The onNew callbacks fire once when a message is added, while onMessageUpdated fires on every
     * later state change, including each playback progress tick.
     */
    public interface VoiceMessagesManagerListener {

        void onNewOutgoingMessage(CommonVoiceMessage mes);
        void onNewIncomingMessage(CommonVoiceMessage mes);
        void onMessageUpdated(CommonVoiceMessage mes);

    }

    public void init(SingletonsHolder singletonsHolder) {
        this.singletonsHolder = singletonsHolder;
    }

    public void setConnectedToS2DM(boolean isConnectedToS2DM) {
        this.isConnectedToS2DM = isConnectedToS2DM;
    }

    public void addListener(VoiceMessagesManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(VoiceMessagesManagerListener listener) {
        listeners.remove(listener);
    }

    //----------- public UI API
    public CommonVoiceMessage getLastIncomingMessage() {
        return lastIncomingMessage;
    }

    public CommonVoiceMessage getLastOutgoingMessage() {
        return lastOutgoingMessage;
    }

    //----------- unified way to add new message (for incoming and outgoing)
    public void addCommonMessage(CommonVoiceMessage mes) {
        if (mes.isDriverToClient()) {
            lastIncomingMessage = mes;
            // The size is read on each pass, so the loop walks the live list as it stands during
            // notification.
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onNewIncomingMessage(lastIncomingMessage);
            }
        } else {
            lastOutgoingMessage = mes;
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onNewOutgoingMessage(lastOutgoingMessage);
            }
        }
    }
    //-----------------
    public void onNewMessageFromDriver(final int messageId, final String srcFileInfo) {
        CommonVoiceMessage mes = new CommonVoiceMessage(messageId, srcFileInfo);
        // The message is announced before the download starts, so listeners see it first as new
        // and then through the in-progress update.
        addCommonMessage(mes);
        downloadIncomingMessage(mes);
    }

    private void onDownloadInProgress(CommonVoiceMessage mes) {
        mes.onDownloadInProgress();
        informListenersForMessageUpdated(mes);
        logOrderEvent("voice in - download_1_start");
    }

    private void onDownloadError(CommonVoiceMessage mes) {
        mes.onDownloadError();
        informListenersForMessageUpdated(mes);
        //----------
        InOrderNotificationsHelper.playSoundByKey("NEW_DRIVER_VOICE_MESSAGE");
        PlaySound.vibrate();
        //----------
        logOrderEvent("voice in - download_3_error");
    }

    private void onDownloadCompleted(CommonVoiceMessage mes, byte[] spxAudioPack) {
        mes.onDownloadCompleted(spxAudioPack);
        informListenersForMessageUpdated(mes);
        //----------
        InOrderNotificationsHelper.playSoundByKey("NEW_DRIVER_VOICE_MESSAGE");
        PlaySound.vibrate();
        VoiceMessagesSystemNotificationHelper.showVoiceMessageNotification();
        //----------
        logOrderEvent("voice in - download_2_done");
    }
    //------------------

    private void onUploadInProgress(CommonVoiceMessage mes) {
        mes.onUploadInProgress();
        informListenersForMessageUpdated(mes);
        logOrderEvent("voice out - upload_1_start");
    }

    private void onUploadError(CommonVoiceMessage mes) {
        mes.onUploadError();
        informListenersForMessageUpdated(mes);
        logOrderEvent("voice out - upload_3_error");
    }

    private void onUploadCompleted(CommonVoiceMessage mes) {
        mes.onUploadCompleted();
        informListenersForMessageUpdated(mes);
        logOrderEvent("voice out - upload_2_done");
    }
    //------------------

    private void informListenersForMessageUpdated(CommonVoiceMessage mes) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onMessageUpdated(mes);
        }
    }

    private void downloadIncomingMessage(CommonVoiceMessage mes) {
        // Building the task already marks the message as downloading and notifies listeners,
        // because the task constructor calls onDownloadInProgress.
        new LocalTask_download_driver_message(singletonsHolder, mes).execute();
    }

    // ------------------------- upload new audio message user -> driver
    /*
    1) assume message added to manager
    2) record is done
    */
    public void reuploadLastOutgoingMessage() {
        // A retry always targets the most recent outgoing message, which per the notes above must
        // already be added and hold a built audio pack.
        new LocalTask_upload_user_message(singletonsHolder, lastOutgoingMessage).execute();
    }

    public void onAudioRecordDone(int totalDuration, String keysArg, byte[] dataAudio, Throwable err) {
        CommonVoiceMessage mes = new CommonVoiceMessage();
        // The message is added and announced before the pack is built, so listeners get an
        // outgoing entry even when recording or packing fails.
        addCommonMessage(mes);

        //---------- build audio pack
        byte[] audioPack = null;
        if (err == null) {
            try {
                // The single key string is wrapped in a one-element list, and the whole dataAudio
                // array length is passed as the data size.
                audioPack = VoiceMessageHelper.buildSPXMessage(Arrays.asList(keysArg), dataAudio, dataAudio.length);
            } catch (Throwable e) {
                // Catching Throwable turns any packing failure into the same recording-error path
                // as an error passed in from the recorder.
                err = e;
                L.warn("x in onNewMessageFromUser", err);
            }
        }
        //----------
        if (err != null) {
            // recording error
            lastOutgoingMessage.setAsRecordingError();
            informListenersForMessageUpdated(lastOutgoingMessage);
            logOrderEvent("voice out - record error");
        } else {
            // got recording and success
            lastOutgoingMessage.installAudioPack(totalDuration, audioPack);
            // The upload starts only when a pack was built, and it goes through the same path as a
            // manual retry.
            reuploadLastOutgoingMessage();
            logOrderEvent("voice out - record done");
        }
    }

    private class LocalTask_upload_user_message extends Task_abstract_base<Object> implements IFinishTaskCallback<Object> {

        private final CommonVoiceMessage mes;

        public LocalTask_upload_user_message(SingletonsHolder singletonsHolder, CommonVoiceMessage mes) {
            super(singletonsHolder);
            this.mes = mes;
            // The task is its own completion callback, so onTaskComplete below receives the result
            // of runTask.
            this.callback = this;
            // The message is marked as uploading on whichever thread constructs the task, before
            // execute is called.
            onUploadInProgress(mes);
        }

        @Override
        protected Object runTask() throws Exception {
            if (DevConstants.downloadVoiceMessagesDelays) {
                // With the developer delay flag set, each upload waits 2000 ms plus
                // U.randomInt(3000) before sending.
                U.sleep(2000 + U.randomInt(3000));
            }
            // With the developer error flag set, an injected network error fails the task whenever
            // U.randomInt(3) returns 0.
            if (DevConstants.downloadVoiceMessagesErrors && U.randomInt(3) == 0) throw new AppNetworkException(new IOException());
            proxy.uploadVoceMessage(mes.getOrderId(), mes.getSPXAudioPack());
            return null;
        }

        @Override
        public void onTaskComplete(boolean hasError, Throwable error, Object res) {
            // Any failure, including the injected one above, ends in onUploadError; the message
            // then keeps its pack, so reuploadLastOutgoingMessage can retry it.
            if (hasError) {
                onUploadError(mes);
            } else {
                onUploadCompleted(mes);
            }
        }

    }

    //-------------- play audio
    public void playVoiceMessage(final CommonVoiceMessage mes) {
        mes.setAsPlaying();
        // Listeners learn of the playing state at once, while stop runs on the calling thread and
        // the new play is posted to the UI thread.
        informListenersForMessageUpdated(mes);
        CommonAudioPlayer.getInstance().stop();
        U.postToUIThread(new Runnable() {
            @Override
            public void run() {
                // A fresh listener is created for each play, so progress and end events are tied
                // to this specific message.
                CommonAudioPlayer.getInstance().play(mes, createPlayerListener(mes));
                logOrderEvent("voice in - play started");
            }
        });
    }

    private SPXSoundListener createPlayerListener(final CommonVoiceMessage mes) {
        return new SPXSoundListener() {
            @Override
            public void onProgress(final int playCurrentPos, final int playEndPos) {
                // Player callbacks are reposted to the UI thread, so message updates and listener
                // calls run there, like the play call itself.
                implonProgress(mes, playCurrentPos, playEndPos);
            }
            @Override
            public void onEnd() {
                implonEnd(mes);
            }
            @Override
            public void onStart() {}
        };
    }

    private void implonProgress(final CommonVoiceMessage mes, final int playCurrentPos, final int playEndPos) {
        U.postToUIThread(new Runnable() {
            @Override
            public void run() {
                mes.updatePlayPositions(playCurrentPos, playEndPos);
                informListenersForMessageUpdated(mes);
            }
        });
    }

    private void implonEnd(final CommonVoiceMessage mes) {
        U.postToUIThread(new Runnable() {
            @Override
            public void run() {
                mes.onPlayCompleted();
                informListenersForMessageUpdated(mes);
                // The message is acknowledged by its id only after playback ends, not when it is
                // downloaded or when play starts.
                singletonsHolder.tasksHelper.acknowledgeDriverMessage(mes.getMessageId());
                logOrderEvent("voice in - play completed");
            }
        });
    }

    //----------
    private static void logg(String msg) {
    }
    private void logOrderEvent(String msg) {
        U.logOrderEvent(msg);
    }
    //----------

    private class LocalTask_download_driver_message extends Task_abstract_base<Object> implements IFinishTaskCallback<Object> {

        private final CommonVoiceMessage mes;
        private final int messageId;

        public LocalTask_download_driver_message(SingletonsHolder singletonsHolder, CommonVoiceMessage mes) {
            super(singletonsHolder);
            this.mes = mes;
            // The id is copied at construction, so runTask uses the id the message had when the
            // task was built.
            this.messageId = mes.getMessageId();
            this.callback = this;
            onDownloadInProgress(mes);
        }

        @Override
        protected Object runTask() throws Exception {
            if (DevConstants.downloadVoiceMessagesDelays) {
                U.sleep(2000 + U.randomInt(3000));
            }
            if (DevConstants.downloadVoiceMessagesErrors && U.randomInt(3) == 0) throw new AppNetworkException(new IOException());
            // With the same developer flags as the upload task, the download may be delayed or
            // fail before it is requested.
            return proxy.loadDriverMessage(messageId);
        }

        @Override
        public void onTaskComplete(boolean hasError, Throwable cause, Object res) {
            if (hasError) {
                onDownloadError(mes);
            } else {
                // The task result is cast to a byte array and stored on the message as its SPX
                // audio pack.
                onDownloadCompleted(mes, (byte[]) res);
            }
        }
    }

}
