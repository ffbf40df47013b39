// Stand-in for the taxi backend (not available here): the S2DM line protocol on TCP (challenge, login, order state, ping/pong, pushed order events).
package stub.backend;

import com.garnovan.easytaxi.s2dm.Message.MessageType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

final class S2dmServer {

	private final Store store;
	private final ServerSocket server;
	private final List<Conn> conns = new CopyOnWriteArrayList<>();
	private final List<String> received = new ArrayList<>();
	private volatile boolean running = true;

	S2dmServer(Store store, int port) throws IOException {
		this.store = store;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::acceptLoop, "s2dm-accept");
		t.setDaemon(true);
		t.start();
	}

	int getPort() {
		return server.getLocalPort();
	}

	void stop() {
		running = false;
		try {
			server.close();
		} catch (IOException ignored) {
		}
		for (Conn c : conns) c.close();
	}

	boolean isConnected(String email) {
		for (Conn c : conns) {
			if (c.email != null && c.email.equals(email)) return true;
		}
		return false;
	}

	List<String> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	/** Sends one event line to every logged-in connection of the customer. */
	void push(String email, MessageType type, String data) {
		for (Conn c : conns) {
			if (email.equals(c.email)) c.send(c.user + "|" + type + "|" + data);
		}
	}

	/** Asks the devices to reconnect; used when the server side drops a customer. */
	void disconnect(String email) {
		for (Conn c : conns) {
			if (email.equals(c.email)) c.close();
		}
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket s = server.accept();
				Conn c = new Conn(s);
				Thread t = new Thread(c, "s2dm-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException x) {
				if (!running) return;
			}
		}
	}

	private final class Conn implements Runnable {
		final Socket socket;
		BufferedWriter out;
		volatile String user, email;

		Conn(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(String line) {
			try {
				out.write(line);
				out.write('\n');
				out.flush();
			} catch (IOException x) {
				close();
			}
		}

		void close() {
			conns.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		@Override
		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
				send("srv|" + MessageType.S2D_CHALANGE + "|" + Long.toHexString(System.nanoTime()));
				String[] login = split(in.readLine());
				if (login == null || !MessageType.D2S_LOGIN.name().equals(login[1]) || !login[2].startsWith("c")) {
					send((login == null ? "srv" : login[0]) + "|" + MessageType.S2D_LOGIN_ERR + "|bad_login");
					close();
					return;
				}
				user = login[0].trim().toLowerCase(Locale.ROOT);
				synchronized (store) {
					Store.Account a = store.account(user);
					if (a == null || !"customer".equals(a.type) || !a.password.equals(login[2].substring(1))) {
						send(user + "|" + MessageType.S2D_LOGIN_ERR + "|bad_password");
						close();
						return;
					}
					send(user + "|" + MessageType.S2D_LOGIN_OK + "|ok");
					// the state line is the third line and is sent before any event can reach this connection
					send(user + "|" + MessageType.S2C_ORD_STATE + "|" + store.stateData(a));
					email = a.email;
					conns.add(this);
				}
				String line;
				while ((line = in.readLine()) != null) {
					synchronized (received) {
						received.add(line);
					}
					String[] m = split(line);
					if (m != null && MessageType.CMN_PING.name().equals(m[1])) send(user + "|" + MessageType.CMN_PONG + "|" + m[2]);
				}
			} catch (IOException ignored) {
			} finally {
				close();
			}
		}
	}

	/** id|TYPE|data with exactly two separators, as the device writes it. */
	private static String[] split(String line) {
		if (line == null) return null;
		int a = line.indexOf('|'), b = a < 0 ? -1 : line.indexOf('|', a + 1);
		if (b < 0 || line.indexOf('|', b + 1) >= 0) return null;
		return new String[] {line.substring(0, a), line.substring(a + 1, b), line.substring(b + 1)};
	}
}
