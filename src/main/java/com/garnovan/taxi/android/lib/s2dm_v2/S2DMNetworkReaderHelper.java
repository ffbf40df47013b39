/*
 * Runs on its own daemon thread for each connection. It reads socket lines and adds each to the
 * shared state's in-queue, where the connection thread takes them. It stops at end of stream, on a
 * read error, or once the state reports disconnecting. It then interrupts the connection thread so
 * that thread stops waiting for more lines.
 */
package com.garnovan.taxi.android.lib.s2dm_v2;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;

import java.io.BufferedReader;
import java.io.IOException;

class S2DMNetworkReaderHelper extends Thread {

	private S2DMSyncedState state;

	private BufferedReader reader;

	private S2DMNetworkLayerImpl parent;

	public S2DMNetworkReaderHelper(S2DMNetworkLayerImpl parent, S2DMSyncedState state, BufferedReader reader) {
		this.parent = parent;
		this.state = state;
		this.reader = reader;
	}

	@Override
	public void run() {
		L.registerThread("s2__in");
		readNetworkMessagesInHelperThread();
	}

	private void readNetworkMessagesInHelperThread() {
		if (DevConstants.addS2DMEnterExitDelay) {
			UC.sleep(6000L);
		}

		try {
			for (;;) {
				// read line
				String line = readMessageText();
				// A line read after disconnecting has begun is dropped instead of queued.
				if (state.isDisconnecting()) {
					break;
				}
				// pass it to the queue (to be processed in the other thread)
				this.state.inQueue_addLast(line);
			}
		} catch (IOException x) {
			L.warn("[readNetworkMessagesInHelperThread] - IOException - x: " + UC.shortenExString(x));
		} catch (Throwable x) {
			L.warn("[readNetworkMessagesInHelperThread] - xx", x);
		}

		// interrupt parent thread
		this.parent.interruptMainThread();
	}

	private String readMessageText() throws IOException {
		String line = reader.readLine();
		// readLine returns null when the server closes the stream; turning that into an
		// IOException ends the read loop.
		if (line == null) {
			throw new IOException("eof reached");
		}

		S2DMNetworkLayerImpl.dlog("[  <<   ] [" + line + "]");

		this.state.onMessageRead();

		return line;
	}

}
