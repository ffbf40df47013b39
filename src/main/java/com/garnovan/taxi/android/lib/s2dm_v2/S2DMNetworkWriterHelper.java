/*
 * Drains the shared outgoing queue on its own thread and writes each message as one line to the
 * socket writer, flushing after each one. It blocks on S2DMSyncedState for the next message and
 * stops once that state reports disconnecting. When it stops through an IO error, any other
 * failure or a normal exit of the loop, it asks the parent layer to interrupt its main thread. An
 * InterruptedException ends it without that call.
 */
package com.garnovan.taxi.android.lib.s2dm_v2;

import android.os.SystemClock;

import com.garnovan.core.lib.utils.L;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Background S2 thread helper.
 */
class S2DMNetworkWriterHelper extends Thread {
    private BufferedWriter writer;
    private S2DMNetworkLayerImpl parent;
    private S2DMSyncedState state;

    public S2DMNetworkWriterHelper(S2DMNetworkLayerImpl parent, S2DMSyncedState state, BufferedWriter writer) {
        this.parent = parent;
        this.state = state;
        this.writer = writer;
    }

    @Override
    public void run() {
        L.registerThread("s2_out");
        writeNetworkMessagesInHelperThread();
    }

    private void writeNetworkMessagesInHelperThread() {
        boolean syncHelperThread = false;
        try {
            // The take blocks, so the flag is checked again after it returns. A message dequeued
            // after disconnect has begun is dropped rather than written.
            while (!state.isDisconnecting()) {
                String m = state.outQueue_takeFirst();
                if (state.isDisconnecting()) {
                    break;
                }

                writeMessageText(m);
            }
            syncHelperThread = true;
        } catch (IOException x) {
            L.warn("IOException in writeNetworkMessagesInHelperThread: " + x);
            syncHelperThread = true;
        } catch (InterruptedException ix) {
            // ignore
        } catch (Throwable x) {
            L.warn("x in writeNetworkMessagesInHelperThread - x: " + x);
            syncHelperThread = true;
        }

        if (syncHelperThread) {
            parent.interruptMainThread();
        }
    }

    private void writeMessageText(String msgText) throws IOException {
        boolean isPing = (msgText.indexOf("|CMN_PING|") != -1);
        // Ping lines get the clock at send time appended: "u|CMN_PING|3,7,1000" written when the
        // clock reads 1250 goes out as "u|CMN_PING|3,7,1000,1250".
        if (isPing) {
            msgText = msgText + "," + SystemClock.elapsedRealtime();
        }

        S2DMNetworkLayerImpl.dlog("[  >>   ] [" + msgText + "]");
        long tm0 = SystemClock.elapsedRealtime();
        writer.write(msgText);
        long tmw1 = SystemClock.elapsedRealtime();
        writer.newLine();
        long tmw2 = SystemClock.elapsedRealtime();
        writer.flush();
        long tm1 = SystemClock.elapsedRealtime();

        long timexx = tm1 - tm0;

        if (timexx > 200) {
            long timexx1 = tmw1 - tm0;
            long timexx2 = tmw2 - tmw1;
            long timexx2x = tm1  - tmw2;
            S2DMNetworkLayerImpl.logTimerWarning(timexx1, 200L, "writeMessageText", "writexx: " + timexx + ", writexx1: " + timexx1 + ", writexx2: " + timexx2 + ", writexx2: " + timexx2x);
        }

        // Counted only after flush returns, so a write that throws leaves the counters unchanged.
        state.onMessageWritten();
    }
}
