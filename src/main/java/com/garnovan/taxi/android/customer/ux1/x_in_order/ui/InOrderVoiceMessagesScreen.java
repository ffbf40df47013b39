/*
 * Drives the in-order voice message screen, where the rider holds a spinning wheel to record a
 * message for the driver and taps a play button to hear the driver's last message. The constructor
 * takes the current order's shared holder and fixes the order id and driver email. The screen then
 * listens to the order state keeper, the voice message manager and the audio recorder. Each of
 * those callbacks, and showView, ends in syncAllVoiceMessagesStatuses, which redraws the recording
 * and playback panels from the manager's last outgoing and incoming messages. Teardown removes all
 * three listeners and stops any playback or recording.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.ui;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.core.VoiceMessagesSystemNotificationHelper;
import com.garnovan.taxi.android.customer.ux1.utils.PermissionsUtil;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.x_in_order.InOrderStateKeeper;
import com.garnovan.taxi.android.customer.ux1.x_in_order.OrderSingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.x_in_order.voice.CommonAudioPlayer;
import com.garnovan.taxi.android.customer.ux1.x_in_order.voice.CommonAudioRecorder;
import com.garnovan.taxi.android.customer.ux1.x_in_order.voice.CommonVoiceMessage;
import com.garnovan.taxi.android.customer.ux1.x_in_order.voice.VoiceMessagesManager;
import com.todddavies.components.progressbar.ProgressWheel;

public class InOrderVoiceMessagesScreen extends AbstractUXScreen {

    private View panelHostVoicePlay;
    private ImageButton buttonPlay;
    private View buttonRetry;

    private ProgressWheel progressWheelRecording;

    private TextView textViewRecordingStatus;
    private TextView textViewPlayingStatus;

    private final VoiceMessagesManager voiceMessagesManager;
    private final CommonAudioRecorder recorder;

    /**
     * Order id and driver email read once in the constructor; every finished recording is handed
     * to the manager with these values, even if the order state keeper later reports another
     * driver.
     */
    private final int originalOrderId;
    private final String originaldispatchedDriverEmail;

    private final OrderSingletonsHolder orderSingletonsHolder;

    /**
     * Last status string written to the screen log, so that a sync logs only when the "[out: ...,
     * in: ...]" summary actually changes.
     */
    private String lastStatusDebugInfo;

    /**
     * Set the first time syncDriverInfo sees a driver change, so the warning appears once per
     * screen rather than on every later order state update.
     */
    private boolean issyncDriverInfoisStillSameDriverLoggedOnce;

    /**
     * The holder comes from a static field of InOrderScreen, so that screen must have set it
     * before this one is built; dereferencing it here fails at once if it is null. The order state
     * listener is added here, while the manager and recorder listeners are added in showView, and
     * teardown removes all three.
     */
    public InOrderVoiceMessagesScreen(SingletonsHolder sh, Object anyParameter) {
        super(
                sh,
                AbstractUXScreen.ScreenTemplate.TEMPLATE_TYPE_n1,
                R.layout.screen_in_order_voice_messages);

        // take the order singletons of the current order
        orderSingletonsHolder = InOrderScreen.hack_lastOrderSingletonsHolder;
        voiceMessagesManager = orderSingletonsHolder.voiceMessagesManager;
        recorder = orderSingletonsHolder.systemRecorder;
        originalOrderId = orderSingletonsHolder.inOrderStateKeeper.getOrderId();
        originaldispatchedDriverEmail = orderSingletonsHolder.inOrderStateKeeper.getDispatchedDriverEmail();

        orderSingletonsHolder.inOrderStateKeeper.addOrderStateListener(orderStateListener);

        // A negative id or a null email is only logged with a stack trace; the screen still
        // builds. A null email also makes isStillSameDriver return false for the life of the
        // screen.
        if (originalOrderId < 0) L.warn("   ** (originalOrderId < 0)", new Throwable());
        if (originaldispatchedDriverEmail == null) L.warn("   ** (originaldispatchedDriverEmail == null)", new Throwable());

        screenDebugPrefix = "screen_in_order_voice_messages";
        logScreenExit = true;
    }

    /**
     * Any order state change leads to a full resync; the new state string itself is not used.
     */
    private InOrderStateKeeper.OrderStateListener orderStateListener = new InOrderStateKeeper.OrderStateListener() {

        @Override
        public void onOrderStateChanged(String newState) {
            implonOrderStateChanged(newState);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            implonClick(v);
        }
    };

    /**
     * Attached only to the recording wheel; its return value decides whether the wheel consumes
     * the touch, see implonTouch.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return implonTouch(v, event);
        }
    };

    /**
     * Set when a press starts during an upload or while the recorder is busy. Until the next
     * ACTION_DOWN, every touch event is passed back unhandled, so the matching ACTION_UP never
     * reaches onMouseUp.
     */
    private boolean ingoreAllTouchEventsUntilNextTouchDown;
    /**
     * All three manager events trigger the same full resync; the message passed in is not
     * inspected.
     */
    private VoiceMessagesManager.VoiceMessagesManagerListener voiceMessagesManagerListener = new VoiceMessagesManager.VoiceMessagesManagerListener() {

        @Override
        public void onNewIncomingMessage(CommonVoiceMessage message) {
            implonNewIncomingMessage(message);
        }

        @Override
        public void onNewOutgoingMessage(CommonVoiceMessage message) {
            implonNewOutgoingMessage(message);
        }

        @Override
        public void onMessageUpdated(CommonVoiceMessage message) {
            implonMessageUpdated(message);
        }
    };

    /**
     * On DONE the callback also carries the recorded samples and any error, which
     * implonRecorderStateChange passes on to the manager.
     */
    private CommonAudioRecorder.RecorderListener recorderListener = new CommonAudioRecorder.RecorderListener() {

        @Override
        public void onRecorderStateChange(CommonAudioRecorder.RecorderState newRecorderState, byte[] soundSamples, Throwable browsableThrowable) {
            implonRecorderStateChange(newRecorderState, soundSamples, browsableThrowable);
        }
    };

    // ============================================================================
    //        voiceMessagesManagerListener
    // ============================================================================

    private void implonNewIncomingMessage(CommonVoiceMessage message) {
        syncAllVoiceMessagesStatuses();
    }

    private void implonNewOutgoingMessage(CommonVoiceMessage message) {
        syncAllVoiceMessagesStatuses();
    }

    private void implonMessageUpdated(CommonVoiceMessage message) {
        syncAllVoiceMessagesStatuses();
    }

    // ============================================================================
    //        View
    // ============================================================================

    @Override
    protected void createView() {
        // The base class must build the layout first, because every findById below looks views up
        // in it.
        super.createView();

        setScreenTitle(R.string.screen_in_order_voice_messages__title_allcaps);

        {
            textViewRecordingStatus = (TextView) findById(R.id.textViewRecordingStatus);

            buttonRetry = findById(R.id.buttonRetry);
            // Retry and play share one click listener; implonClick tells them apart by comparing
            // view identity.
            buttonRetry.setOnClickListener(onClickListener);
        }

        // voice recording
        {
            int maxTime = ctx.getResources().getInteger(R.integer.sound_message_second_max);
            int maxSpeed = 360 / maxTime;

            progressWheelRecording = (ProgressWheel) findById(R.id.progressWheelRecording);
            progressWheelRecording.setSpinSpeed(36);
            // Recording is press-and-hold on the wheel rather than a click, so it gets a touch
            // listener instead of a click listener.
            progressWheelRecording.setOnTouchListener(onTouchListener);
        }

        // voice play
        {
            panelHostVoicePlay = findById(R.id.panelHostVoicePlay);
            // Hidden until syncPlayerStatus finds an incoming message.
            panelHostVoicePlay.setVisibility(View.GONE);

            textViewPlayingStatus = (TextView) findById(R.id.textViewPlayingStatus);

            buttonPlay = (ImageButton) findById(R.id.buttonPlay);
            buttonPlay.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void showView() {
        super.showView();

        // The baseline is taken before the listeners are added, so the first sync logs only if
        // something differs from this initial snapshot.
        lastStatusDebugInfo = getStatusDebugInfo();
        logScreenEvent("init " + lastStatusDebugInfo);
        logScreenEvent("info: [" + originalOrderId + " / " + originaldispatchedDriverEmail + "]");

        voiceMessagesManager.addListener(voiceMessagesManagerListener);
        recorder.addRecorderListener(recorderListener);

        // One sync here draws the current state, since no callback may arrive until something
        // changes.
        syncAllVoiceMessagesStatuses();
    }

    /**
     * Recording status is drawn before player status; both read the manager's current last
     * messages rather than the message passed to a callback.
     */
    private void syncAllVoiceMessagesStatuses() {
        syncRecordingStatus();
        syncPlayerStatus();

        syncDriverInfo();

        String newDebugInfo = getStatusDebugInfo();
        // The summary is rebuilt on every sync but logged only when it changes. For example,
        // moving from "[out: none, in: none]" to "[out: uploading, in: none]" logs once, and a
        // repeated sync with the same states logs nothing.
        if (!newDebugInfo.equals(lastStatusDebugInfo)) {
            lastStatusDebugInfo = newDebugInfo;
            logScreenEvent("sync " + lastStatusDebugInfo);
        }
    }

    @Override
    public void teardown() {
        super.teardown();
        // Snapshot taken after the base teardown but before the listeners are removed and audio is
        // stopped.
        lastStatusDebugInfo = getStatusDebugInfo();
        logScreenEvent("teardown " + lastStatusDebugInfo);

        voiceMessagesManager.removeListener(voiceMessagesManagerListener);
        recorder.removeRecorderListener(recorderListener);
        orderSingletonsHolder.inOrderStateKeeper.removeOrderStateListener(orderStateListener);

        // Playback is stopped through the shared player instance and recording through this
        // order's recorder.
        stopPlaying();
        stopRecording();
    }

    // ============================================================================
    //        recording
    // ============================================================================

    private boolean isUploading() {
        // True only when an outgoing message exists and is in UPLOAD_IN_PROGRESS; a null last
        // message counts as not uploading.
        CommonVoiceMessage m = voiceMessagesManager.getLastOutgoingMessage();
        return m != null && m.getState() == CommonVoiceMessage.VoiceMessageState.UPLOAD_IN_PROGRESS;
    }

    private boolean implonTouch(View view, MotionEvent motionEvent) {
        // While the flag is set, only a new ACTION_DOWN clears it, and that same event then falls
        // through to the switch as a normal press.
        if (ingoreAllTouchEventsUntilNextTouchDown) {
            // until the next MotionEvent.ACTION_DOWN - ignore everything
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            } else {
                L.warn("  ** [voice] ingoreAllTouchEventsUntilNextTouchDown - exit");
                logg("  ** [voice] ingoreAllTouchEventsUntilNextTouchDown - exit");
                ingoreAllTouchEventsUntilNextTouchDown = false;
            }
        }

        // Only DOWN, UP and CANCEL are handled. CANCEL is treated like UP, so a gesture taken over
        // by a parent view still stops the recording; moves return false.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                onMouseDown();
                return true;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                onMouseUp();
                return true;
            }
        }

        return false;
    }

    /**
     * The checks run in order, and the first that applies ends the press. An upload in progress or
     * a busy recorder blocks a new recording and puts the gesture into ignore mode. A granted
     * microphone permission starts recording at once. Otherwise a permission request is started.
     */
    private void onMouseDown() {
        if (isUploading()) {
            L.warn("  ** [voice] (isUploading()) in onTouch / MotionEvent.ACTION_DOWN - set ingoreAllTouchEventsUntilNextTouchDown");
            logg("  ** [voice] (isUploading()) in onTouch / MotionEvent.ACTION_DOWN - set ingoreAllTouchEventsUntilNextTouchDown");
            ingoreAllTouchEventsUntilNextTouchDown = true;
            return;
        }

        if (recorder.isRecorderBusy()) {
            L.warn("  ** [voice] (isRecorderBusy()) in onTouch / MotionEvent.ACTION_DOWN - set ingoreAllTouchEventsUntilNextTouchDown");
            logg("  ** [voice] (isRecorderBusy()) in onTouch / MotionEvent.ACTION_DOWN - set ingoreAllTouchEventsUntilNextTouchDown");
            ingoreAllTouchEventsUntilNextTouchDown = true;
            return;
        }

        if (PermissionsUtil.hasPermissionFor_RECORD_AUDIO()) {
            startRecording();
            return;
        }

        // The callback only logs, so a press that triggers the permission request never starts
        // recording; after the grant, the user has to press again.
        PermissionsUtil.PermissionsUtilCallback permissionsUtilCallback = new PermissionsUtil.PermissionsUtilCallback() {

            @Override
            public void onHasPermission(int phase) {
                L.warn("InOrderVoiceMessagesScreen - onHasPermission [phase: " + phase + "]");
            }
        };

        PermissionsUtil.ensurePermissions(
                Manifest.permission.RECORD_AUDIO,
                singletonsHolder,
                U.ygetString(R.string.common_bad_permission_microphone__title),
                U.ygetString(R.string.common_bad_permission_microphone__message),
                permissionsUtilCallback);
    }

    /**
     * Called for both UP and CANCEL; the stop is queued rather than run inside the touch handler.
     */
    private void onMouseUp() {
        // stop the recorder with a short delay
        U.postToUIThreadDelayed(new Runnable() {

            @Override
            public void run() {
                stopRecording();
            }
        }, 100L);
    }

    private void startRecording() {
        // Any incoming message still playing is stopped first, so the microphone does not record
        // the playback.
        stopPlaying();

        logg("startRecording");
        // Written to the order event log as well as the screen log, so the start of a recording
        // appears in the order history.
        U.logOrderEvent("voice out - record start");
        recorder.startRecording();
    }

    private void stopRecording() {
        logg("stopRecording");

        recorder.stopRecording();
    }

    // ============================================================================
    //        player
    // ============================================================================

    private void syncPlayerStatus() {
        logg("syncPlayerStatus");

        CommonVoiceMessage playableMessage = voiceMessagesManager.getLastIncomingMessage();

        logg("lastIncomingMessage: " + playableMessage);

        if (playableMessage == null) {
            panelHostVoicePlay.setVisibility(View.GONE);
            return;
        }

        panelHostVoicePlay.setVisibility(View.VISIBLE);

        boolean playAvailable = true;
        int statusText;
        int newPlayIcon;
        // The null checks here and in the final branch can never fail, because a null message
        // already returned above.
        CommonVoiceMessage.VoiceMessageState state = playableMessage != null ? playableMessage.getState() : null;

        // A new download replacing the message stops any playback of the previous audio before the
        // status is redrawn.
        if (state == CommonVoiceMessage.VoiceMessageState.DOWNLOAD_IN_PROGRESS) {
            stopPlaying();
            statusText = R.string.voice_message_incoming_status_downloading;
            newPlayIcon = R.drawable.icon_voice_play_active;
        } else if (state == CommonVoiceMessage.VoiceMessageState.DOWNLOAD_ERROR) {
            statusText = R.string.voice_message_incoming_status_download_error;
            newPlayIcon = R.drawable.icon_voice_play_active;
        } else if (state  == CommonVoiceMessage.VoiceMessageState.AUDIO_READY_NEW) {
            statusText = R.string.voice_message_incoming_status_ready_to_play;
            newPlayIcon = R.drawable.icon_voice_play_active;
        } else if (state  == CommonVoiceMessage.VoiceMessageState.AUDIO_READY) {
            statusText = R.string.voice_message_incoming_status_ready_to_play;
            newPlayIcon = R.drawable.icon_voice_play_active;
        } else if (state == CommonVoiceMessage.VoiceMessageState.PLAYING) {
            statusText = R.string.voice_message_incoming_status_playing;
            newPlayIcon = R.drawable.icon_voice_stop;
        } else {
            if (playableMessage != null) L.warn("   ** unexpected instate [" + state + "]", new Throwable());
            playAvailable = false;
            statusText = R.string.empty_string;
            newPlayIcon = R.drawable.icon_voice_play_inactive;
        }

        textViewPlayingStatus.setText(statusText);
        buttonPlay.setImageResource(newPlayIcon);
        buttonPlay.setVisibility(playAvailable ? View.VISIBLE : View.GONE);
    }

    // ============================================================================
    //        common helpers
    // ============================================================================

    private void syncRecordingStatus() {
        boolean recording = recorder.isRecorderBusy();
        if (recording) {
            // spin and stopSpinning are called only when the wheel's state has to change, so
            // repeated syncs do not restart the animation.
            if (!progressWheelRecording.isSpinning()) {
                progressWheelRecording.spin();
            }

            int statusText = R.string.voice_message_outgoing_status_recording;
            int newRecordingIcon = R.drawable.icon_voice_center_record_active;
            textViewRecordingStatus.setText(statusText);
            progressWheelRecording.setBackgroundResource(newRecordingIcon);
            // INVISIBLE rather than GONE, so the retry button keeps its space and the layout does
            // not shift when it appears.
            buttonRetry.setVisibility(View.INVISIBLE);
            return;
        }

        // non - recording

        if (progressWheelRecording.isSpinning()) {
            progressWheelRecording.stopSpinning();
        }

        CommonVoiceMessage.VoiceMessageState state;
        CommonVoiceMessage lastMessage = voiceMessagesManager.getLastOutgoingMessage();
        {
            state = lastMessage != null ? lastMessage.getState() : null;

            if (lastMessage == null) return;
        }

        boolean uploadPossible = false;
        int statusText;
        int newRecordingIcon;
        if (state == CommonVoiceMessage.VoiceMessageState.RECORDING_ERROR) {
            statusText = R.string.voice_message_outgoing_status_record_error;
            newRecordingIcon = R.drawable.icon_voice_center_record_active;
        } else if (state == CommonVoiceMessage.VoiceMessageState.UPLOAD_IN_PROGRESS) {
            statusText = R.string.voice_message_outgoing_status_uploading;
            newRecordingIcon = R.drawable.icon_voice_center_record_inactive;
        } else if (state == CommonVoiceMessage.VoiceMessageState.UPLOAD_OK) {
            statusText = R.string.voice_message_outgoing_status_upload_ok;
            newRecordingIcon = R.drawable.icon_voice_center_record_active;
        } else if (state == CommonVoiceMessage.VoiceMessageState.UPLOAD_ERROR) {
            // Upload error is the only state that shows retry; a record error or a finished upload
            // leaves it hidden.
            uploadPossible = true;
            statusText = R.string.voice_message_outgoing_status_upload_error;
            newRecordingIcon = R.drawable.icon_voice_center_record_active;
        } else if (state == CommonVoiceMessage.VoiceMessageState.IDLE) {
            statusText = R.string.empty_string;
            newRecordingIcon = R.drawable.icon_voice_center_record_active;
        } else {
            if (lastMessage != null) L.warn("   ** unexpected outstate [" + state + "]", new Throwable());
            statusText = R.string.empty_string;
            newRecordingIcon = R.drawable.icon_voice_center_record_active;
        }

        textViewRecordingStatus.setText(statusText);
        progressWheelRecording.setBackgroundResource(newRecordingIcon);
        buttonRetry.setVisibility(uploadPossible ? View.VISIBLE : View.INVISIBLE);
    }

    // ============================================================================
    //        ui events
    // ============================================================================

    private void implonClick(View v) {
        // Retry re-uploads the manager's last outgoing message; the result arrives later through
        // onMessageUpdated, which redraws the screen.
        if (v == buttonPlay) {
            onButtonPlay();
        } else if (v == buttonRetry) {
            voiceMessagesManager.reuploadLastOutgoingMessage();
        }
    }

    /**
     * The system notification for voice messages is cleared on any play tap, even when the state
     * ignores it. AUDIO_READY_NEW and AUDIO_READY start playback through the manager, while
     * PLAYING stops the shared player and redraws at once. For a downloading, failed or missing
     * message the tap does nothing beyond clearing the notification.
     */
    private void onButtonPlay() {
        VoiceMessagesSystemNotificationHelper.clearVoiceMessageNotification();

        CommonVoiceMessage playableMessage = voiceMessagesManager.getLastIncomingMessage();
        CommonVoiceMessage.VoiceMessageState state = playableMessage != null ? playableMessage.getState() : null;

        if (state == CommonVoiceMessage.VoiceMessageState.AUDIO_READY_NEW
                || state == CommonVoiceMessage.VoiceMessageState.AUDIO_READY
                || state == CommonVoiceMessage.VoiceMessageState.PLAYING) {
            if (state == CommonVoiceMessage.VoiceMessageState.PLAYING) {
                CommonAudioPlayer.getInstance().stop();
                syncPlayerStatus();
            } else {
                voiceMessagesManager.playVoiceMessage(playableMessage);
            }
        }
    }

    // ============================================================================
    //        recorder listener
    // ============================================================================

    private void implonRecorderStateChange(CommonAudioRecorder.RecorderState newRecorderState, byte[] soundSamples, Throwable browsableThrowable) {
        logg(" *** implonRecorderStateChange - newRecorderState: " + newRecorderState);
        CommonAudioRecorder.RecorderState state = recorder.getRecorderState();
        if (state != newRecorderState) {
            L.warn("  ** [voice] (state != newRecorderState) [" + state + " / " + newRecorderState + "]", new Throwable());
            logg("  ** [voice] (state != newRecorderState) [" + state + " / " + newRecorderState + "]");
        }

        if (newRecorderState == CommonAudioRecorder.RecorderState.DONE) {
            voiceMessagesManager.onAudioRecordDone(originalOrderId, originaldispatchedDriverEmail, soundSamples, browsableThrowable);
        }

        syncAllVoiceMessagesStatuses();
    }

    // ============================================================================
    //        common helpers
    // ============================================================================

    private void stopPlaying() {
        logg("stopPlaying");
        CommonAudioPlayer.getInstance().stop();
    }

    /**
     * Builds the compact summary used in the screen log. For outgoing, a busy recorder takes
     * precedence and adds getRecorderStateLastTimeDiff in parentheses. For example, no outgoing
     * message and a playing incoming one give "[out: none, in: playing]". A state with no named
     * case shows as "??_unknown_" followed by the state.
     */
    private String getStatusDebugInfo() {
        String out;
        {
            String temp;
            CommonVoiceMessage lastOutgoingMessage = voiceMessagesManager.getLastOutgoingMessage();
            CommonVoiceMessage.VoiceMessageState outstate = lastOutgoingMessage != null ? lastOutgoingMessage.getState() : null;
            boolean recorderBusy = recorder.isRecorderBusy();
            if (recorderBusy) {
                CommonAudioRecorder.RecorderState rs = recorder.getRecorderState();
                String st = "";
                if (rs == CommonAudioRecorder.RecorderState.INITIALIZING) st = "initializing";
                else if (rs == CommonAudioRecorder.RecorderState.CLOSING) st = "closing";
                else if (rs == CommonAudioRecorder.RecorderState.DONE) st = "record_done";
                else st = "recording";
                st += " (" + recorder.getRecorderStateLastTimeDiff() + ")";
                temp = st;
            } else {
                if (outstate == CommonVoiceMessage.VoiceMessageState.RECORDING_ERROR) {
                    temp = "record_error";
                } else if (outstate == CommonVoiceMessage.VoiceMessageState.UPLOAD_IN_PROGRESS) {
                    temp = "uploading";
                } else if (outstate == CommonVoiceMessage.VoiceMessageState.UPLOAD_OK) {
                    temp = "uploaded";
                } else if (outstate == CommonVoiceMessage.VoiceMessageState.UPLOAD_ERROR) {
                    temp = "upload_error";
                } else if (outstate == CommonVoiceMessage.VoiceMessageState.IDLE) {
                    temp = "idle";
                } else {
                    // The final branch also covers a message whose state is null, which is shown
                    // as unknown rather than as none.
                    if (lastOutgoingMessage == null) {
                        temp = "none";
                    } else {
                        temp = "??_unknown_" + outstate;
                    }
                }
            }
            out = temp;
        }

        String in;
        {
            String temp;
            CommonVoiceMessage lastIncomingMessage = voiceMessagesManager.getLastIncomingMessage();
            CommonVoiceMessage.VoiceMessageState state = lastIncomingMessage != null ? lastIncomingMessage.getState() : null;
            if (lastIncomingMessage != null) {
                if (state == CommonVoiceMessage.VoiceMessageState.DOWNLOAD_IN_PROGRESS) temp = "downloading";
                else if (state == CommonVoiceMessage.VoiceMessageState.DOWNLOAD_ERROR) temp = "download_error";
                else if (state == CommonVoiceMessage.VoiceMessageState.AUDIO_READY_NEW) temp = "ready_new";
                else if (state == CommonVoiceMessage.VoiceMessageState.AUDIO_READY) temp = "ready";
                else if (state == CommonVoiceMessage.VoiceMessageState.PLAYING) temp = "playing";
                else {
                    temp = "??_unknown_" + state;
                }
            } else {
                temp = "none";
            }
            in = temp;
        }

        return "[out: " + out + ", in: " + in + "]";
    }

    // ============================================================================
    //
    // ============================================================================
    private static void logg(String s) {
    }

    // ============================================================================
    //        flow up
    // ============================================================================

    private void implonOrderStateChanged(String newState) {
        // The state string is not examined; only the resync matters, which also runs the driver
        // check.
        syncAllVoiceMessagesStatuses();
    }

    /**
     * When the dispatched driver differs from the one fixed in the constructor, the method only
     * logs once and returns. With the same driver it currently does nothing else.
     */
    private void syncDriverInfo() {

        // log the driver change only once, not for each new order state received

        if (!isStillSameDriver()) {
            if (!issyncDriverInfoisStillSameDriverLoggedOnce) {
                issyncDriverInfoisStillSameDriverLoggedOnce = true;

                L.warn("    *** (!isStillSameDriver()) in syncDriverInfo [" + originaldispatchedDriverEmail + " / " + orderSingletonsHolder.inOrderStateKeeper.getDispatchedDriverEmail() + "]");
            }

            return;
        }

        // this screen does not need anything about driver specifics now

    }

    /**
     * False if the original email was null or differs from the keeper's current value. The
     * comparison is an exact, case-sensitive string match against the keeper's live value.
     */
    private boolean isStillSameDriver() {
        if (originaldispatchedDriverEmail == null) return false;
        if (!(originaldispatchedDriverEmail.equals(orderSingletonsHolder.inOrderStateKeeper.getDispatchedDriverEmail()))) return false;
        return true;
    }

}
