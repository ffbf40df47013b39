/*
 * Keeps one client connection to a line-based server alive. s2dm_network_connect creates the
 * shared S2DMSyncedState and starts a connection thread that loops in doWorkInMainThread: open the
 * socket, start writer, reader and timing helper threads, handle received lines, then tear
 * everything down and optionally reconnect after 3 s. The reader thread puts incoming lines into
 * the state's in-queue, and the connection thread takes them out and checks them in
 * processIncomingMessage. Outgoing text goes into the state's out-queue for the writer thread. The
 * sequence number of each line enforces the handshake: challenge, then login reply, then order
 * state. Connect must come first, because the other public methods dereference state.
 */
package com.garnovan.taxi.android.lib.s2dm_v2;

import android.os.SystemClock;

import com.garnovan.core.lib.api.s2dm.IS2DMMessageHandler;
import com.garnovan.core.lib.api.s2dm.S2DMLoginType;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.ErrorChannels;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;
import com.garnovan.easytaxi.s2dm.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connects to the server, sends and receives messages.
 */
class S2DMNetworkLayerImpl implements IS2DMNetworkLayer {

	// services

	private S2DMConnectionHelper mainThread;

	/**
	 * Created for each connection in startHelperThreads and cleared by waitForHelperThreads; null
	 * means no helpers are running.
	 */
	private S2DMNetworkWriterHelper writerHelperThread;

	private S2DMNetworkReaderHelper readerHelperThread;

	private S2DMTimingHelper timingHelperThread;

	// socket

	private Socket socket;

	/**
	 * UTF-8 wrappers around the socket streams, handed to the helper threads and closed and nulled
	 * in socketDisconnect.
	 */
	private BufferedWriter writer;

	private BufferedReader reader;

	// listener

	private IS2DMMessageHandler s2dmListener;

	// state

	private S2DMSyncedState state;

	// settings

	private S2DMLoginType loginType;

	private String host;

	private int port;

	/**
	 * Prefixed to outgoing messages, and expected (case-insensitively) as the first field of every
	 * incoming line after the first.
	 */
	private String userName;

	// constructor + startup helpers

	S2DMNetworkLayerImpl(S2DMLoginType loginType, IS2DMMessageHandler s2dmListener, String host, int port, String userName) {
		// Only stores settings; nothing touches the network until s2dm_network_connect.
		this.loginType = loginType;
		this.s2dmListener = s2dmListener;
		this.host = host;
		this.port = port;
		this.userName = userName;
	}

	// public API

	@Override
	public synchronized void s2dm_network_connect() {
		// Every failure is caught and logged, including the deliberate ones below, so the caller
		// never receives an exception.
		try {
			if (DevConstants.dumpS2DMTraffic) {
				L.log("[network] connect - enter");
			}

			// state is assigned only here and is never cleared in this class, so an instance can
			// be connected only once; a second call changes nothing.
			if (state != null) {
				L.warn("(state != null) in connect");
				throw new RuntimeException("(state != null) in connect");
			}

			// set state

			state = new S2DMSyncedState();

			// start main thread

			startMainThread();

			if (DevConstants.dumpS2DMTraffic) {
				L.log("[network] connect - done");
			}
		} catch (Throwable x) {
			L.warn("x in S2DMNetworkLayerImpl.connect", x);
		}
	}

	@Override
	public synchronized void s2dm_network_disconnect() {
		try {
			if (state == null) {
				L.warn("(state == null) in disconnect");
				throw new RuntimeException("(state == null) in disconnect");
			}

			// set external disconnect

			state.onExternalDisconnect();

			// interrupt main thread

			if (Thread.currentThread() != this.mainThread) {
				interruptMainThread();
			}
		} catch (Throwable x) {
			L.warn("x in disconnect", x);
		}
	}

	@Override
	public void sendMessage(String message) {
		// Only queues the text for the writer thread. Before connect, state is null and this
		// throws NullPointerException.
		state.outQueue_addLast(message);
	}

	@Override
	public int getConnStatus() {
		return state.getConnStatus();
	}

	@Override
	public String getConnDebugInfo() {
		return state.getConnDebugInfo();
	}

	// lifecycle

	private void startMainThread() {
		// Prevents a second connection thread working on the same sockets and state.
		if (mainThread != null) {
			L.warn("(mainThread != null) in startMainThread");
			throw new RuntimeException("(mainThread != null) in startMainThread");
		}

		// The helper receives this instance; it is the thread that disconnect compares against.
		mainThread = new S2DMConnectionHelper(this);
		mainThread.setName("S2DMConnectionHelper");
		mainThread.start();
	}

	/**
	 * A line passes only if it has exactly two '|' characters (three fields), e.g.
	 * "bob|CMN_PING|x". From the second line on, it must also start with userName followed by '|'.
	 * The first line, the challenge, is exempt from the name check.
	 */
	private boolean validateIncomingMessage(String line, int messageSeqNo) {
		int counterSlash = 0;
		for (int i = 0; i < line.length(); i++) {
			if (line.charAt(i) == '|') {
				counterSlash++;
			}
		}
		if (counterSlash != 2) {
			L.warn("    ** [s2dm] validate - bad number of slashes - counterSlash: " + counterSlash);
			return false;
		}

		if (messageSeqNo > 1 && !line.toLowerCase().startsWith(userName.toLowerCase() + "|")) {
			L.warn("    ** [s2dm] validate - bad message start - userName: [" + userName + "] [" + line + "]");
			return false;
		}

		return true;
	}

	private void processIncomingMessage(String line) {
		Message message = Message.parseMessage(line);
		// The handshake checks below treat sequence number 1 as the first line of the connection.
		int messageSeqNo = state.onMessagePumped();

		// A failed validation is only logged. Whether the line is processed depends on parsing and
		// type alone.
		if (!validateIncomingMessage(line, messageSeqNo)) {
			/* allow anyway */
			L.warn("    ** [s2dm] validate_1 - invalid incoming message (messageSeqNo = " + messageSeqNo + ") for [" + line + "] ");
		}

		if (message == null) {
			// line could not be parsed

			L.warn("    ** [s2dm] validate_2 - (message == null) (messageSeqNo = " + messageSeqNo + ") for [" + line + "] ");

			// unparsable lines are fatal during the login handshake
			if (messageSeqNo <= 3) {
				// Every exception thrown in this method leaves doProcessMessages and ends
				// processing for this connection. doWorkInMainThread_processMessages matches these
				// message texts to classify the log entry, so rewording them changes that
				// classification.
				throw new RuntimeException("detected invalid message on init - (messageSeqNo <= 3) (message == null) for [" + line + "] ");
			}

			return;
		}

		// The exact text "detected INTERNAL_MESSAGE_RECONNECT" is compared with equals in
		// doWorkInMainThread_processMessages.
		if (message.getMsgType() == Message.MessageType.NULL && "INTERNAL_MESSAGE_RECONNECT".equals(message.getData())) {
			throw new RuntimeException("detected INTERNAL_MESSAGE_RECONNECT");
		}

		// The first line must be the challenge. It is answered by queuing the login message and is
		// not passed to the listener.
		if (messageSeqNo == 1) {
			if (message.getMsgType() != Message.MessageType.S2D_CHALANGE) {
				L.warn("(messageSeqNo == " + messageSeqNo + ") bad message [" + line + "]");
				throw new RuntimeException("(messageSeqNo == " + messageSeqNo + ") bad message [" + line + "]");
			}

			sendMessage(prepareLoginMessage());

			return;
		}

		// A challenge at any later position is fatal for the connection.
		if (message.getMsgType() == Message.MessageType.S2D_CHALANGE) {
			L.warn("(messageSeqNo == " + messageSeqNo + ") bad message [" + line + "]");
			throw new RuntimeException("(messageSeqNo == " + messageSeqNo + ") bad message [" + line + "]");
		}

		if (messageSeqNo == 2) {
			// A login rejection only reports LOGON_ERROR and keeps the connection open; the line
			// does not reach the listener.
			if (message.getMsgType() == Message.MessageType.S2D_LOGIN_ERR) {
				L.warn("    ** [LOGON_ERROR] - (messageSeqNo == " + messageSeqNo + ") detected S2D_LOGIN_ERR [" + line + "]");
				setConnStatus(IS2DMMessageHandler.S2DM_CONN_STATUS_LOGON_ERROR);

				return;
			}

			if (message.getMsgType() != Message.MessageType.S2D_LOGIN_OK) {
				L.warn("(messageSeqNo == " + messageSeqNo + ") bad message [" + line + "]");
				throw new RuntimeException("(messageSeqNo == " + messageSeqNo + ") bad message [" + line + "]");
			}

			// only the first comma-separated field of the login data is passed on

			String loginData = message.getData();
			// If data is null it becomes "", so parts[0] is "". The limit -1 keeps empty fields.
			// For data "abc,12", methodCode is "abc".
			String[] parts = (loginData == null ? "" : loginData).split(",", -1);
			String methodCode = parts[0];

			setConnStatus(IS2DMMessageHandler.S2DM_CONN_STATUS_LOGON_OK, methodCode, -1);

			return;
		}

		// Login replies after the second line are fatal.
		if (message.getMsgType() == Message.MessageType.S2D_LOGIN_OK || message.getMsgType() == Message.MessageType.S2D_LOGIN_ERR) {
			L.warn("(messageSeqNo == " + messageSeqNo + ") bad message [" + line + "]");
			throw new RuntimeException("(messageSeqNo == " + messageSeqNo + ") bad message [" + line + "]");
		}

		// the third message must be S2C_ORD_STATE, later ones must not be

		if (messageSeqNo == 3) {
			// Exactly the third line must carry the order state; S2C_ORD_STATE at any other
			// position is fatal.
			if (message.getMsgType() != Message.MessageType.S2C_ORD_STATE) {
				L.warn("(messageSeqNo == " + messageSeqNo + ") bad message [" + line + "]");
				throw new RuntimeException("(messageSeqNo == " + messageSeqNo + ") bad message [" + line + "]");
			}
		} else {
			if (message.getMsgType() == Message.MessageType.S2C_ORD_STATE) {
				L.warn("(messageSeqNo == " + messageSeqNo + ") bad message [" + line + "]");
				throw new RuntimeException("(messageSeqNo == " + messageSeqNo + ") bad message [" + line + "]");
			}
		}

		// keepalives

		if (message.getMsgType() == Message.MessageType.CMN_PING) {
			String data = message.getData();
			String pingData = data == null ? "" : data;

			// Echoes the ping data back with this user's name, e.g. "bob|" + CMN_PONG + "|" +
			// data; the ping still reaches the listener afterwards.
			sendMessage(userName + "|" + Message.MessageType.CMN_PONG + "|" + pingData);
		}

		// process pong

		if (message.getMsgType() == Message.MessageType.CMN_PONG) {
			try {
				String data = message.getData();
				String pingData = data == null ? "" : data;
				// The fourth comma field is read as an elapsedRealtime stamp. Stamp 1000 with now
				// at 7000 gives 6000 ms, which is at least 5000, so the "pong" channel is asked
				// for a warning. Parse failures are caught so they cannot end the connection.
				String[] parts = pingData.split(",", -1);
				if (parts.length >= 4) {
					long earlier = Long.parseLong(parts[3]);
					long now = SystemClock.elapsedRealtime();
					long elapsed = now - earlier;

					logTimerWarning(elapsed, 5000L, "pong", "pong: " + elapsed);
				}
			} catch (Throwable x) {
				L.warn("x in processing pong", x);
			}
		}

		// pass to caller

		s2dmListener.onLineRecieved(line, state.getConnDebugInfoShort());
	}

	private void setConnStatus(int connStatus) {
		setConnStatus(connStatus, null, -1);
	}

	/**
	 * A connectCounter below zero means the state's current counter is used. Listener exceptions
	 * are swallowed so a status change cannot break the connection loop.
	 */
	private void setConnStatus(int connStatus, String data, int connectCounter /* can pass -1 for default */) {
		state.setConnStatus(connStatus);

		if (s2dmListener != null) {
			if (connectCounter < 0) {
				connectCounter = state.getConnectCounter();
			}
			try {
				s2dmListener.onS2DMConnectionStatusChange(connStatus, data, connectCounter);
			} catch (Throwable x) {
				L.warn("x in onS2DMConnectionStatusChange", x);
			}
		}
	}

	private String getCounterSuffix() {
		int connectCounter = state.getConnectCounter();
		return "[" + connectCounter + "]";
	}

	/**
	 * Below the limit nothing happens. At or above it, a warning is logged only when ErrorChannels
	 * returns text for that channel.
	 */
	static void logTimerWarning(long elapsed, long limit, String errorChannel, String msg) {
		if (elapsed < limit) {
			return;
		}

		String msgEx = ErrorChannels.onTimedOperationErrorForChannel(errorChannel);
		if (msgEx == null) {
			return;
		}

		L.warn("[s2dm_network] " + msg + " " + msgEx);
	}

	// main thread work

	void doWorkInMainThread() {
		// Each pass connects, handles messages while connected, then always tears down. It repeats
		// while the state allows auto-reconnect; otherwise it reports DISCONNECTED and returns.
		try {
			long startTime = SystemClock.elapsedRealtime();
			for (;;) {

				// connect, get messages, ...

				boolean needReconnectSleep = state.getConnectCounter() > 0;
				boolean needProcessing = doWorkInMainThread_connect(startTime, needReconnectSleep);

				if (needProcessing) {
					// The next "restored" time is measured from here, so it covers this session,
					// the teardown and the 3 s pause.
					startTime = SystemClock.elapsedRealtime();
					doWorkInMainThread_processMessages();
					// Called only after a session that did connect.
					s2dmListener.hack_on_physical_disconnect();
				}

				// disconnect

				dlog("loop cycle done - call socketDisconnect");
				// Order matters: mark disconnecting so the reader stops queuing, close the socket
				// so blocked reads fail, join the helpers, then clear any pending interrupt so the
				// sleep and the next connect are not cut short.
				setConnStatus(IS2DMMessageHandler.S2DM_CONN_STATUS_DISCONNECTING);
				state.onDisconnecting();
				socketDisconnect();
				waitForHelperThreads();
				Thread.interrupted();

				// auto-reconnect

				boolean autoReconnect = state.isAutoReconnect();
				dlog("loop cycle done - autoReconnect: " + autoReconnect);
				if (autoReconnect) {
					// Reports the state's counter plus one rather than the current value.
					setConnStatus(IS2DMMessageHandler.S2DM_CONN_STATUS_CONNECTING, null, state.getConnectCounter() + 1);
					UC.sleep(3000L);
				} else {
					if (DevConstants.addS2DMEnterExitDelay) {
						UC.sleep(6000L);
					}
					setConnStatus(IS2DMMessageHandler.S2DM_CONN_STATUS_DISCONNECTED);
					break;
				}
			}
		} catch (Throwable x) {
			// Any throwable here ends the loop without a DISCONNECTED status.
			L.warn("x in ReconnectThread.run - " + " x: " + x);
		}

		// normal termination

		dlog(" run loop - exit");
	}

	/**
	 * Returns true only if the socket opened and the helpers started; errors are never rethrown.
	 * Known socket error texts map to ErrorChannels labels and are logged only when the channel
	 * returns text; any other error is logged in full.
	 */
	private boolean doWorkInMainThread_connect(long startTime, boolean needReconnectSleep) {
		long beforeTime = SystemClock.elapsedRealtime();

		boolean connected = false;
		String fatalMsgEx;

		try {
			doConnectAndStartHelpers();
			connected = true;

			fatalMsgEx = ErrorChannels.onOperationDoneForChannel("S2DMNetworkLayerImpl_doConnectAndStartHelpers");

			long now = SystemClock.elapsedRealtime();
			if (fatalMsgEx != null) {
				L.warn("[doConnect] - restored " + this.getCounterSuffix() + " " + fatalMsgEx + " [time: " + (now - startTime) + "]");
			} else if (needReconnectSleep) {

				L.warn("[doConnect] - restored " + this.getCounterSuffix() + " [time: " + (now - startTime) + "]");
			}
		} catch (Throwable x) {
			// Appending "" turns a null message into "null", so the indexOf checks cannot throw.
			String fatalMsg = x.getMessage() + "";
			if (fatalMsg.indexOf("failed to connect to") != -1) {
				fatalMsgEx = ErrorChannels.onOperationErrorForChannel("S2DMNetworkLayerImpl_doConnectAndStartHelpers", "failed to connect");
				if (fatalMsgEx != null) {
					long now = SystemClock.elapsedRealtime();
					L.warn("[doConnect] - error1 " + this.getCounterSuffix() + " " + fatalMsgEx + " - x: " + UC.shortenExString(x) + " [time: " + (now - beforeTime) + "]");
				}
			} else if (fatalMsg.indexOf("Connection timed out") != -1) {
				fatalMsgEx = ErrorChannels.onOperationErrorForChannel("S2DMNetworkLayerImpl_doConnectAndStartHelpers", "Connection timed out");
				if (fatalMsgEx != null) {
					long now = SystemClock.elapsedRealtime();
					L.warn("[doConnect] - error2 " + this.getCounterSuffix() + " " + fatalMsgEx + " - x: " + UC.shortenExString(x) + " [time: " + (now - beforeTime) + "]");
				}
			} else if (fatalMsg.indexOf("Network is unreachable") != -1) {
				fatalMsgEx = ErrorChannels.onOperationErrorForChannel("S2DMNetworkLayerImpl_doConnectAndStartHelpers", "Network is unreachable");
				if (fatalMsgEx != null) {
					long now = SystemClock.elapsedRealtime();
					L.warn("[doConnect] - error3 " + this.getCounterSuffix() + " " + fatalMsgEx + " - x: " + UC.shortenExString(x) + " [time: " + (now - beforeTime) + "]");
				}
			} else if (fatalMsg.indexOf("No route to host") != -1) {
				fatalMsgEx = ErrorChannels.onOperationErrorForChannel("S2DMNetworkLayerImpl_doConnectAndStartHelpers", "No route to host");
				if (fatalMsgEx != null) {
					long now = SystemClock.elapsedRealtime();
					L.warn("[doConnect] - error4 " + this.getCounterSuffix() + " " + fatalMsgEx + " - x: " + UC.shortenExString(x) + " [time: " + (now - beforeTime) + "]");
				}
			} else if (fatalMsg.indexOf("EACCES (Permission denied)") != -1) {
				fatalMsgEx = ErrorChannels.onOperationErrorForChannel("S2DMNetworkLayerImpl_doConnectAndStartHelpers", "Permission denied");
				if (fatalMsgEx != null) {
					long now = SystemClock.elapsedRealtime();
					L.warn("[doConnect] - error5 " + this.getCounterSuffix() + " " + fatalMsgEx + " - x: " + UC.shortenExString(x) + " [time: " + (now - beforeTime) + "]");
				}
			} else if (fatalMsg.indexOf("socket failed: errno") != -1) {
				fatalMsgEx = ErrorChannels.onOperationErrorForChannel("S2DMNetworkLayerImpl_doConnectAndStartHelpers", "socket failed");
				if (fatalMsgEx != null) {
					long now = SystemClock.elapsedRealtime();
					L.warn("[doConnect] - error5 " + this.getCounterSuffix() + " " + fatalMsgEx + " - x: " + UC.shortenExString(x) + " [time: " + (now - beforeTime) + "]");
				}
			} else if (fatalMsg.indexOf("connect timed out") != -1) {
				fatalMsgEx = ErrorChannels.onOperationErrorForChannel("S2DMNetworkLayerImpl_doConnectAndStartHelpers", "connect timed out");
				if (fatalMsgEx != null) {
					long now = SystemClock.elapsedRealtime();
					L.warn("[doConnect] - error6 " + this.getCounterSuffix() + " " + fatalMsgEx + " - x: " + UC.shortenExString(x) + " [time: " + (now - beforeTime) + "]");
				}
			} else if (fatalMsg.indexOf("Software caused connection abort") != -1) {
				fatalMsgEx = ErrorChannels.onOperationErrorForChannel("S2DMNetworkLayerImpl_doConnectAndStartHelpers", "Software caused connection abort");
				if (fatalMsgEx != null) {
					long now = SystemClock.elapsedRealtime();
					L.warn("[doConnect] - error7 " + this.getCounterSuffix() + " " + fatalMsgEx + " - x: " + UC.shortenExString(x) + " [time: " + (now - beforeTime) + "]");
				}
			} else if (fatalMsg.indexOf("Connection refused") != -1) {
				fatalMsgEx = ErrorChannels.onOperationErrorForChannel("S2DMNetworkLayerImpl_doConnectAndStartHelpers", "Connection refused");
				if (fatalMsgEx != null) {
					long now = SystemClock.elapsedRealtime();
					L.warn("[doConnect] - error8 " + this.getCounterSuffix() + " " + fatalMsgEx + " - x: " + UC.shortenExString(x) + " [time: " + (now - beforeTime) + "]");
				}

			} else {
				L.warn("  * [doConnect] xxxx " + this.getCounterSuffix() + " - xx", x);
			}
		}

		return connected;
	}

	/**
	 * Every exception ends the session the same way; the message checks only choose the log
	 * wording.
	 */
	void doWorkInMainThread_processMessages() {
		try {
			doProcessMessages();
		} catch (InterruptedException x) {
			L.warn("[doProcessMessages] - InterruptedException - x: " + x);
		} catch (Throwable x) {
			String fatalMsg = x.getMessage() + "";
			if (fatalMsg.equals("detected INTERNAL_MESSAGE_RECONNECT")) {
				L.warn("[doProcessMessages] - error1_local_reconnect " + this.getCounterSuffix() + " - x: " + UC.shortenExString(x));
			} else if (fatalMsg.indexOf("got CMN_RECONNECT") != -1) {
				L.warn("[doProcessMessages] - error2_server_reconnect " + this.getCounterSuffix() + " - x: " + UC.shortenExString(x));
			} else if (fatalMsg.indexOf("detected invalid message on init") != -1) {
				L.warn("[doProcessMessages] - error3_invalid_message " + this.getCounterSuffix() + " - x: " + UC.shortenExString(x));
			} else if (fatalMsg.indexOf("got TAXI_ORDER_TEMP_INTERMEDIATE_MANUAL") != -1) {
				L.warn("[doProcessMessages] - error4_intermediate_manual_step " + this.getCounterSuffix() + " - x: " + UC.shortenExString(x));
			} else {
				L.warn("    ** [s2dm] [doProcessMessages] xxxx " + this.getCounterSuffix() + " - xx", x);
			}

		}
	}

	// helper methods for worker

	private void doConnectAndStartHelpers() throws InterruptedException, IOException {
		// If socketConnect throws, the status stays CONNECTING and neither onConnected nor the
		// helper threads run.
		state.onConnecting(userName);

		setConnStatus(IS2DMMessageHandler.S2DM_CONN_STATUS_CONNECTING);
		socketConnect();

		setConnStatus(IS2DMMessageHandler.S2DM_CONN_STATUS_SENDING_LOGIN);
		state.onConnected();
		startHelperThreads();
	}

	/**
	 * Takes the password from the listener and prefixes it with 'd' for DRIVER and 'c' for every
	 * other login type. User "bob" with password "x" as a driver gives "bob|D2S_LOGIN|dx".
	 */
	private String prepareLoginMessage() {
		String password = s2dmListener.hack_get_current_password();

		String payload;

		switch (loginType) {
		case DRIVER:
			payload = userName + "|D2S_LOGIN|d" + password;
			break;
		default:
			payload = userName + "|D2S_LOGIN|c" + password;
			break;
		}

		return payload;
	}

	// socket utility methods

	private void socketConnect() throws IOException {
		dlog("     socketConnect - enter");

		this.socket = new Socket();
		// Connect times out after 5000 ms. The exception texts this produces are matched in
		// doWorkInMainThread_connect.
		this.socket.connect(new InetSocketAddress(this.host, this.port), 5000);

		this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream(), "UTF-8"));
		this.writer = new BufferedWriter(new OutputStreamWriter(this.socket.getOutputStream(), "UTF-8"));

		dlog("     socketConnect - done");
	}

	/**
	 * Interrupts the helpers first, then closes writer, reader and socket, each in its own try so
	 * one failure does not skip the rest. Each close taking 200 ms or more goes to
	 * logTimerWarning, and each field is nulled.
	 */
	private void socketDisconnect() {
		try {
			if (this.writerHelperThread != null) {
				this.writerHelperThread.interrupt();
			}
		} catch (Throwable x) {

		}

		try {
			if (this.readerHelperThread != null) {
				this.readerHelperThread.interrupt();
			}
		} catch (Throwable x) {

		}

		try {
			if (this.timingHelperThread != null) {
				this.timingHelperThread.interrupt();
			}
		} catch (Throwable x) {

		}

		long t1 = SystemClock.elapsedRealtime();
		try {
			if (this.writer != null) {
				this.writer.close();
			}
		} catch (Throwable x) {

		}
		this.writer = null;
		long elapsed1 = SystemClock.elapsedRealtime() - t1;
		logTimerWarning(elapsed1, 200L, "socketDisconnect_xx1", "closexx1: " + elapsed1);

		long t2 = SystemClock.elapsedRealtime();
		try {
			if (this.reader != null) {
				this.reader.close();
			}
		} catch (Throwable x) {

		}
		this.reader = null;
		long elapsed2 = SystemClock.elapsedRealtime() - t2;
		logTimerWarning(elapsed2, 200L, "socketDisconnect_xx2", "closexx2: " + elapsed2);

		long t3 = SystemClock.elapsedRealtime();
		try {
			if (this.socket != null) {
				this.socket.close();
			}
		} catch (Throwable x) {

		}
		this.socket = null;
		long elapsed3 = SystemClock.elapsedRealtime() - t3;
		logTimerWarning(elapsed3, 200L, "socketDisconnect_xx3", "closexx3: " + elapsed3);
	}

	/**
	 * All three threads are built before any starts, and they are daemon threads so they never
	 * keep the process alive. They share state and the streams from socketConnect.
	 */
	private void startHelperThreads() throws IOException {
		writerHelperThread = new S2DMNetworkWriterHelper(this, state, writer);
		writerHelperThread.setName("S2DMNetworkWriterHelper");
		writerHelperThread.setDaemon(true);

		readerHelperThread = new S2DMNetworkReaderHelper(this, state, reader);
		readerHelperThread.setName("S2DMNetworkReaderHelper");
		readerHelperThread.setDaemon(true);

		timingHelperThread = new S2DMTimingHelper(this, state);
		timingHelperThread.setName("S2DMTimingHelper");
		timingHelperThread.setDaemon(true);

		writerHelperThread.start();
		readerHelperThread.start();
		timingHelperThread.start();
	}

	/**
	 * A null writer thread means the connect failed before any helper was created, so there is
	 * nothing to join.
	 */
	private void waitForHelperThreads() {
		if (this.writerHelperThread == null) {
			return;
		}

		interruptThreadAndJoinIt(writerHelperThread);
		interruptThreadAndJoinIt(readerHelperThread);
		interruptThreadAndJoinIt(timingHelperThread);

		this.writerHelperThread = null;
		this.readerHelperThread = null;
		this.timingHelperThread = null;
	}

	static void dlog(String msg) {
		if (DevConstants.dumpS2DMTraffic) {
			L.log("" + msg);
		}
	}

	// data pumping thread

	private void doProcessMessages() throws InterruptedException {
		// Blocks on the in-queue. It leaves only through an exception, such as
		// InterruptedException from disconnect or the reader, or when disconnecting is set.
		for (;;) {

			// read next line

			String line = state.inQueue_takeFirst();

			// process the line

			dlog("[  <*<  ] [" + line + "]");

			// process the string

			processIncomingMessage(line);

			// finish?

			if (state.isDisconnecting()) {
				break;
			}
		}
	}

	// interrupt utilities

	void interruptThreadAndJoinIt(Thread x) {
		try {
			x.interrupt();
			// The join is repeated whenever the calling thread is interrupted, so this returns
			// only once x has ended. The caller's interrupt is consumed, not restored.
			for (;;) {
				boolean wasInterrupted = false;

				try {
					x.join();
				} catch (InterruptedException e) {
					wasInterrupted = true;
				}

				if (!wasInterrupted) {
					// done successfully

					break;
				} else {
					// repeat the join
				}
			}
		} catch (Throwable t) {
			L.warn("x in interruptAndJoinThread - thread: " + x, t);
		}
	}

	void interruptMainThread() {
		try {
			// Called from disconnect and from the reader thread when reading stops; a failure such
			// as a null mainThread is only logged.
			this.mainThread.interrupt();
		} catch (Throwable x) {
			L.warn("x in interruptMainThread", x);
		}
	}

}
