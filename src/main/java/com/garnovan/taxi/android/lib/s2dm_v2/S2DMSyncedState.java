/*
 * Holds the state shared by the network threads of one connection: status, counters, timestamps
 * and the incoming and outgoing message queues. Every method that reads or changes fields is
 * synchronized on the instance, while the two blocking take methods are not. onConnecting resets
 * the per-connection values before each connect. handleTick, driven every 50 ms or so by the
 * ticker thread, queues pings and detects a silent server by putting a reconnect message at the
 * head of the incoming queue.
 */
package com.garnovan.taxi.android.lib.s2dm_v2;

import android.os.SystemClock;

import com.garnovan.core.lib.utils.UC;
import com.garnovan.easytaxi.s2dm.Message;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import com.garnovan.core.lib.api.s2dm.IS2DMMessageHandler;

class S2DMSyncedState {
    static long TIME_PERIOD_PING = 5 * 1000L;
    static long TIME_PERIOD_RECONNECT = 17 * 1000L;

    private int connStatus = IS2DMMessageHandler.S2DM_CONN_STATUS_DISCONNECTED; // 1: connection closed
    private int connectCounter;

    private boolean autoReconnect = true;

    private boolean isDisconnectingFlag;

    private boolean wasLogonMessageSent; // don't send ping before this

    private long lastConnectStartedRealtime = SystemClock.elapsedRealtime();

    private long lastCommunicationInRealtime = SystemClock.elapsedRealtime();
    private long lastPingRealtime;
    private int counterMessagesIn;
    private int counterMessagesOut;

    /**
     * Totals survive onConnecting, unlike counterMessagesIn, counterMessagesOut and
     * counterProcessedMessagesIn, which restart at zero on each connection.
     */
    private int counterTotalMessagesIn;
    private int counterTotalMessagesOut;
    private int counterProcessedMessagesIn;

    private String userName;

    private LinkedBlockingDeque<String> inQueue = new LinkedBlockingDeque<>();
    private LinkedBlockingQueue<String> outQueue = new LinkedBlockingQueue<>();

    private int counterPing;

    synchronized boolean isDisconnecting() {
        return isDisconnectingFlag;
    }

    synchronized boolean isAutoReconnect() {
        return autoReconnect;
    }

    synchronized int getConnectCounter() {
        return connectCounter;
    }

    synchronized void onExternalDisconnect() {
        isDisconnectingFlag = true;
        autoReconnect = false;
    }

    synchronized void onDisconnecting() {
        isDisconnectingFlag = true;
    }

    synchronized void onMessageRead() {
        counterMessagesIn++;
        counterTotalMessagesIn++;
        lastCommunicationInRealtime = SystemClock.elapsedRealtime();
    }

    synchronized void onMessageWritten() {
        counterMessagesOut++;
        counterTotalMessagesOut++;
    }

    synchronized int onMessagePumped() {
        counterProcessedMessagesIn++;
        return counterProcessedMessagesIn;
    }

    synchronized int getConnStatus() {
        return connStatus;
    }

    synchronized void setConnStatus(int status) {
        connStatus = status;
    }

    /**
     * Gives " (since connect/since last incoming) (in/out) (totalIn/totalOut)", or an empty string
     * while disconnected.
     */
    synchronized String getConnDebugInfo() {
        String s = "";
        if (connStatus != IS2DMMessageHandler.S2DM_CONN_STATUS_DISCONNECTED) {
            long now = SystemClock.elapsedRealtime();
            long cnt1 = now - lastConnectStartedRealtime;
            long cnt2 = now - lastCommunicationInRealtime;
            s += " (" + UC.formatTime(cnt1, true) + "/" + UC.formatTime(cnt2, true) + ")";
            s += " (" + counterMessagesIn + "/" + counterMessagesOut + ")";
            s += " (" + counterTotalMessagesIn + "/" + counterTotalMessagesOut + ")";
        }
        return s;
    }

    synchronized String getConnDebugInfoShort() {
        String s = "";
        if (connStatus != IS2DMMessageHandler.S2DM_CONN_STATUS_DISCONNECTED) {
            s += " (" + counterMessagesIn + "/" + counterMessagesOut + ")";
            s += " (" + counterTotalMessagesIn + "/" + counterTotalMessagesOut + ")";
        }
        return s;
    }

    synchronized void onConnecting(String userName) {
        this.userName = userName;

        ++connectCounter;
        lastConnectStartedRealtime = SystemClock.elapsedRealtime();
        wasLogonMessageSent = false;
        counterProcessedMessagesIn = 0;
        counterMessagesIn = 0;
        counterMessagesOut = 0;
        isDisconnectingFlag = false;

        // Clearing the queues keeps messages left from the previous connection from being sent or
        // processed on the new one.
        inQueue.clear();
        outQueue.clear();
    }

    synchronized void onConnected() {
        lastCommunicationInRealtime = SystemClock.elapsedRealtime();
        lastPingRealtime = SystemClock.elapsedRealtime();
    }

    synchronized void inQueue_addFirst(String m) {
        inQueue.addFirst(m);
    }

    synchronized void inQueue_addLast(String m) {
        inQueue.addLast(m);
    }

    /**
     * Must stay unsynchronized: takeFirst blocks, and holding this monitor while blocked would
     * stall every synchronized method, including the adds that would wake it.
     */
    String inQueue_takeFirst() throws InterruptedException {
        return inQueue.takeFirst();
    }

    /**
     * The first message queued after onConnecting starts the ping clock, so the first ping goes
     * out no sooner than TIME_PERIOD_PING later.
     */
    synchronized void outQueue_addLast(String m) {
        if (!wasLogonMessageSent) {
            // start ping counter
            wasLogonMessageSent = true;
            lastPingRealtime = SystemClock.elapsedRealtime();
        }
        outQueue.add(m); // unbounded
    }

    String outQueue_takeFirst() throws InterruptedException {
        return outQueue.take();
    }

    synchronized String handleTick() {
        // Nothing happens until a first message has been queued, which also keeps the silence
        // check off until then.
        if (!wasLogonMessageSent) {
            return null;
        }

        long now = SystemClock.elapsedRealtime();

        /// send ping
        if (now - lastPingRealtime > TIME_PERIOD_PING) {
            // More than TIME_PERIOD_PING has passed. With lastPingRealtime at 10000 and now at
            // 15001, the gap of 5001 exceeds 5000 and a ping is queued.
            lastPingRealtime = now;
            ++counterPing;
            ++counterPingStatic;

            // The ping carries the per-instance count, the count across all instances and the tick
            // time; the writer appends the send time.
            outQueue_addLast(userName + "|CMN_PING|" + counterPing + "," + counterPingStatic + "," + lastPingRealtime);
        }

        /// check communication existence
        if (now - lastCommunicationInRealtime > TIME_PERIOD_RECONNECT) {
            // inject internal message (reconnect)
            String m = "detected too long period without incoming communication (" + (now - lastCommunicationInRealtime) + "), debug: " + getConnDebugInfo();
            // lastCommunicationInRealtime moves only in onConnected and onMessageRead, so 17000 ms
            // with no incoming message reaches this point. The message goes to the head of inQueue
            // so it is handled before any queued input. The returned text is for the caller to
            // log.
            injectInternalIncomingMessage("INTERNAL_MESSAGE_RECONNECT");
            return m;
        }
        return null;
    }

    synchronized void injectInternalIncomingMessage(String message) {
        inQueue_addFirst(userName + "|" + Message.MessageType.NULL + "|" + message);
    }

    /**
     * Static, so this count carries on across instances, unlike counterPing.
     */
    private static int counterPingStatic;
}
