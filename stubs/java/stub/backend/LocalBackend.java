// Stand-in for the taxi backend (not available here): starts the HTTPS/HTTP API and the S2DM server on 127.0.0.1 and offers the hooks tests drive it with.
package stub.backend;

import com.garnovan.easytaxi.s2dm.Message.MessageType;
import com.garnovan.taxi.android.customer.ux1.model.ExModuleConfig;
import com.garnovan.easytaxi.services.mappmodel.client.OrderRequestBean;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class LocalBackend {

	public static final int DEFAULT_S2DM_PORT = 8079;
	public static final String GOOGLE_CLIENT_ID = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
	static final String KEYSTORE = "localhost.p12", KEYSTORE_PASSWORD = "changeit";

	private final Store store = new Store();
	private final HttpApi api = new HttpApi(store);
	private HttpsServer https;
	private HttpServer http;
	private S2dmServer s2dm;
	private ServerSocket front;
	private ExecutorService pool;
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "backend-pace");
		t.setDaemon(true);
		return t;
	});
	private ScheduledFuture<?> tick;
	private long paceMillis = 2000;

	private LocalBackend() {
	}

	/** HTTPS and HTTP on one ephemeral port (plus one port each), S2DM on the port the app uses (8079). */
	public static LocalBackend start() throws IOException {
		return start(DEFAULT_S2DM_PORT);
	}

	/** As start(); s2dmPort 0 picks an ephemeral port. */
	public static LocalBackend start(int s2dmPort) throws IOException {
		LocalBackend b = new LocalBackend();
		try {
			b.pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-http");
				t.setDaemon(true);
				return t;
			});
			InetAddress lo = InetAddress.getLoopbackAddress();
			b.https = HttpsServer.create(new InetSocketAddress(lo, 0), 50);
			b.https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
			b.http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
			for (HttpServer s : new HttpServer[] {b.https, b.http}) {
				s.createContext("/", b.api);
				s.setExecutor(b.pool);
				s.start();
			}
			b.front = new ServerSocket(0, 50, lo);
			Thread t = new Thread(b::acceptFront, "backend-front");
			t.setDaemon(true);
			t.start();
			b.api.base = b.getHttpsBaseUrl();
			b.s2dm = new S2dmServer(b.store, s2dmPort);
			b.store.s2dm = b.s2dm;
			b.setPaceMillis(b.paceMillis);
			return b;
		} catch (IOException | RuntimeException x) {
			b.stop();
			throw x;
		}
	}

	public void stop() {
		timer.shutdownNow();
		try {
			if (front != null) front.close();
		} catch (IOException ignored) {
		}
		if (s2dm != null) s2dm.stop();
		if (https != null) https.stop(0);
		if (http != null) http.stop(0);
		if (pool != null) pool.shutdownNow();
	}

	/**
	 * The port that speaks both HTTPS and plain HTTP (as the app reaches one server name and port with both: its API
	 * requests are upgraded to https, its login requests stay http). Use it as the app's server port.
	 */
	public int getPort() {
		return front.getLocalPort();
	}

	/** HTTPS only. */
	public int getHttpsPort() {
		return https.getAddress().getPort();
	}

	/** Plain HTTP only. */
	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getS2dmPort() {
		return s2dm.getPort();
	}

	public String getHttpsBaseUrl() {
		return "https://127.0.0.1:" + getPort();
	}

	public String getHttpBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	private void acceptFront() {
		while (!front.isClosed()) {
			try {
				Socket s = front.accept();
				pool.execute(() -> relay(s));
			} catch (IOException | RuntimeException x) {
				return;
			}
		}
	}

	/** A TLS handshake starts with 0x16: such connections go to the HTTPS server, all others to the HTTP server. */
	private void relay(Socket client) {
		try (Socket c = client) {
			int first = c.getInputStream().read();
			if (first < 0) return;
			try (Socket server = new Socket(InetAddress.getLoopbackAddress(), first == 0x16 ? getHttpsPort() : getHttpPort())) {
				server.getOutputStream().write(first);
				pool.execute(() -> copy(c, server));
				copy(server, c);
			}
		} catch (IOException | RuntimeException ignored) {
		}
	}

	private static void copy(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException ignored) {
		}
	}

	// -- the order simulation

	/** Milliseconds between two order events sent by the simulated drivers; 0 or less stops the timer (use advanceOrder). */
	public synchronized void setPaceMillis(long millis) {
		paceMillis = millis;
		if (tick != null) tick.cancel(false);
		tick = millis <= 0 ? null : timer.scheduleWithFixedDelay(() -> {
			try {
				advanceAllOrders();
			} catch (RuntimeException x) {
				x.printStackTrace();
			}
		}, millis, millis, TimeUnit.MILLISECONDS);
	}

	public synchronized long getPaceMillis() {
		return paceMillis;
	}

	/** Moves the customer's current order one event further; returns the server state id reached. */
	public String advanceOrder(String email) {
		synchronized (store) {
			return store.advance(account(email));
		}
	}

	public void advanceAllOrders() {
		synchronized (store) {
			for (Store.Account a : store.accounts.values()) {
				if (a.order != null) store.advance(a);
			}
		}
	}

	/** Server state id of the current order (e.g. ORD_DRIVING_TO_CLIENT), or CUST_STATE_NA. */
	public String getOrderState(String email) {
		synchronized (store) {
			Store.Order o = account(email).order;
			return o == null ? "CUST_STATE_NA" : o.state;
		}
	}

	/** Pickup and destination addresses of the current order as {start, end}, or null without an order. */
	public String[] getCurrentOrderAddresses(String email) {
		synchronized (store) {
			Store.Order o = account(email).order;
			return o == null ? null : new String[] {o.startAddress, o.endAddress};
		}
	}

	public Integer getCurrentOrderId(String email) {
		synchronized (store) {
			Store.Order o = account(email).order;
			return o == null ? null : o.id;
		}
	}

	/** The rating the customer gave a finished order, or null. */
	public Double getOrderRating(String email, int orderId) {
		synchronized (store) {
			for (Store.Order o : account(email).history) {
				if (o.id == orderId) return o.rating;
			}
			return null;
		}
	}

	/** Puts a finished order with this status (e.g. CANCELED_BY_CUSTOMER, COMPLETED) on top of the customer's trip history. */
	public void addPastOrder(String email, String status) {
		synchronized (store) {
			Store.Account a = account(email);
			Store.Order current = a.order;
			Store.Order o = store.createOrder(a, null, 11, store.cityLat, store.cityLon, null, null, "Main Street 33", null, null, null);
			o.created = System.currentTimeMillis() - 60000;
			a.order = current;
			store.finish(o, status);
		}
	}

	/** The order request the app sent for the customer's current or last order, or null. */
	public OrderRequestBean getLastOrderRequest(String email) {
		synchronized (store) {
			Store.Account a = account(email);
			Store.Order o = a.order != null ? a.order : a.history.isEmpty() ? null : a.history.get(0);
			return o == null ? null : (OrderRequestBean) o.request;
		}
	}

	/** With true, a finished trip asks for electronic payment (tip options and codes) instead of cash. */
	public void setElectronicPayment(boolean electronic) {
		synchronized (store) {
			store.electronicPayment = electronic;
		}
	}

	/** With true, the payment processor refuses every payment code (S2C_ORD_CONFIRM_EL_PAYMENT_ERROR). */
	public void setPaymentCodesRefused(boolean refused) {
		synchronized (store) {
			store.refusePaymentCodes = refused;
		}
	}

	/** The next order GETs answer 591 until the app clears all orders. */
	public void failOrderRequestsWith591() {
		synchronized (store) {
			store.fail591 = true;
		}
	}

	public boolean isFailingOrderRequestsWith591() {
		synchronized (store) {
			return store.fail591;
		}
	}

	/** Sends any S2DM event line (e.g. S2C_ORD_DELAY, "5") to the customer's connections. */
	public void pushS2dm(String email, String type, String data) {
		synchronized (store) {
			s2dm.push(account(email).email, MessageType.valueOf(type), data);
		}
	}

	/** Closes the customer's S2DM connections; the device reconnects and gets the current state again. */
	public void dropS2dmConnections(String email) {
		s2dm.disconnect(account(email).email);
	}

	public boolean isS2dmConnected(String email) {
		return s2dm.isConnected(account(email).email);
	}

	public List<String> getS2dmLinesReceived() {
		return s2dm.received();
	}

	// -- voice messages

	/** The driver of the current order sends a voice message (S2D_NEW_MESSAGE); returns its id. */
	public int sendDriverVoiceMessage(String email, byte[] data) {
		synchronized (store) {
			return store.sendDriverVoice(account(email), data);
		}
	}

	public List<byte[]> getCustomerVoiceMessages(String email) {
		synchronized (store) {
			List<byte[]> r = new ArrayList<>();
			for (Store.Voice v : store.voices.values()) {
				if (!v.fromDriver && v.account == account(email)) r.add(v.data);
			}
			return r;
		}
	}

	public boolean isVoiceMessageAcknowledged(int msgId) {
		synchronized (store) {
			Store.Voice v = store.voices.get(msgId);
			return v != null && v.acknowledged;
		}
	}

	// -- accounts and other data

	public void addAccount(String email, String password, String firstName, String lastName) {
		synchronized (store) {
			store.addAccount(email, password, firstName, lastName);
		}
	}

	/** Makes the account a corporate one: an employee of the company, ordering within the company's limits. */
	public void setCorporate(String email, String companyName) {
		synchronized (store) {
			account(email).company = companyName;
		}
	}

	public boolean hasAccount(String email) {
		synchronized (store) {
			return store.account(email) != null;
		}
	}

	public String getPassword(String email) {
		synchronized (store) {
			return account(email).password;
		}
	}

	public long getBalance(String email) {
		synchronized (store) {
			return account(email).balance;
		}
	}

	public void setBalance(String email, long cents) {
		synchronized (store) {
			account(email).balance = cents;
		}
	}

	/** The account's own referral code (what it shares with friends). */
	public String getReferralCode(String email) {
		synchronized (store) {
			return account(email).referralCode;
		}
	}

	/**
	 * A text the server pushes through its config (type e.g. dialog_in_menu_pos_1 or webview_in_menu_promotion_pos_1), with a
	 * page of it at getPushedTextUrl; the app reads the config at its next start.
	 */
	public void addPushedText(String type, String menuName, String title, String body) {
		synchronized (store) {
			store.pushedTexts.add(new String[] {type, menuName, title, body});
		}
	}

	public String getPushedTextUrl(int index) {
		return getHttpsBaseUrl() + "/EasyTaxiResources/pushed/" + index + ".html";
	}

	/** Moves the account to this distributor (as registering with its promo code would have). */
	public void setDistributor(String email, String code) {
		synchronized (store) {
			addDistributorCode(code);
			account(email).distributor = store.distributorCode(code);
		}
	}

	/** A card registered for the account as the vendor's page does; returns its name (e.g. VISA **** 4242). */
	public String addPaymentCard(String email) {
		synchronized (store) {
			return store.addPin(account(email)).name;
		}
	}

	/** The profile photo the account uploaded (JPEG bytes), or null. */
	public byte[] getProfilePhoto(String email) {
		synchronized (store) {
			return account(email).photo;
		}
	}

	/** The customer's mark on a driver (FAVOURITE, BLACKLIST, or null for none), e.g. set earlier on another device. */
	public void setDriverStatus(String email, String driverId, String status) {
		synchronized (store) {
			Store.Account a = account(email);
			if (status == null) a.belovedDrivers.remove(driverId);
			else a.belovedDrivers.put(driverId, new Object[] {status, System.currentTimeMillis()});
		}
	}

	public String getDriverStatus(String email, String driverId) {
		synchronized (store) {
			Store.Driver d = store.driver(driverId);
			return store.beloved(account(email), d);
		}
	}

	/** A top-up from the account's card (as the app's card top-up does), e.g. made on another device. */
	public void topUpFromCard(String email, String cardName, long cents) {
		synchronized (store) {
			store.addTx(account(email), "TOPUP_CARD", cents, "Top-up from " + cardName);
		}
	}

	/**
	 * A trip ordered (Standard service) from one place to another (names as in the stand-in's places, e.g.
	 * "City Hall", "Zoo") and served to the end, cash paid, as the order simulation does; the order is
	 * dated minutesAgo back. Call it while the app is not running (the S2DM events go to its connections).
	 * Returns the order id.
	 */
	public int serveTrip(String email, String from, String to, int minutesAgo) {
		synchronized (store) {
			Store.Account a = account(email);
			Object[] f = place(from), t = place(to);
			Store.Order o = store.createOrder(a, null, 11, (Double) f[2], (Double) f[3], (Double) t[2], (Double) t[3],
				f[1] + ", " + f[0], t[1] + ", " + t[0], null, null);
			o.created -= minutesAgo * 60000L;
			for (int i = 0; a.order == o && i < 100; i++) store.advance(a);
			return o.id;
		}
	}

	private Object[] place(String name) {
		for (Object[] p : store.placesNear(store.cityLat, store.cityLon)) if (p[0].equals(name)) return p;
		throw new IllegalArgumentException("no place " + name);
	}

	/** The card's issuer declines its payments from now on (top-ups are refused). */
	public void declineCard(String email, String name) {
		synchronized (store) {
			for (Store.Pin p : account(email).pins) if (p.name.equals(name)) p.declined = true;
		}
	}

	/** Names of the account's cards, the default one marked with a leading '*'. */
	public List<String> getPaymentCards(String email) {
		synchronized (store) {
			List<String> r = new ArrayList<>();
			Store.Account a = account(email);
			for (Store.Pin p : a.pins) r.add((p.id.equals(a.defaultPin) ? "*" : "") + p.name);
			return r;
		}
	}

	/** Adds a distributor (promo) code accepted for registrations, e.g. the app's own. */
	public void addDistributorCode(String code) {
		synchronized (store) {
			if (store.distributorCode(code) == null) store.distributorCodes.add(code);
		}
	}

	/** Centre and radius of the covered area; places, drivers and prices move with it. */
	public void setServiceArea(double latitude, double longitude, double radiusKm) {
		synchronized (store) {
			store.cityLat = latitude;
			store.cityLon = longitude;
			store.radiusKm = radiusKm;
		}
	}

	public void setAppBuilds(int minSupportedBuild, int minRecommendedBuild) {
		synchronized (store) {
			store.minSupportedBuild = minSupportedBuild;
			store.minRecommendedBuild = minRecommendedBuild;
		}
	}

	/** Server UI config: accounts registered after this time (epoch seconds; 0 = never) must verify a phone at log-in. */
	public void setRequirePhoneForAccountsCreatedAfter(long epochSeconds) {
		synchronized (store) {
			store.requirePhoneIfCreatedAfterSeconds = epochSeconds;
		}
	}

	/** The code of the last phone verification SMS (which would go to the phone). */
	public String getLastPhoneVerificationCode() {
		synchronized (store) {
			return store.lastPhoneCode;
		}
	}

	/** The push (FCM) token the customer's device registered last (customer/profile/device/info), or null. */
	public String getDeviceToken(String email) {
		synchronized (store) {
			return account(email).deviceToken;
		}
	}

	/** E-mails the server sent to an address (password resets, invitations). */
	public List<String> getMails(String email) {
		synchronized (store) {
			return new ArrayList<>(store.mails.getOrDefault(email.trim().toLowerCase(Locale.ROOT), List.of()));
		}
	}

	/** Lists a module (replacing the app's own ILocSourceProvider or IAddressLocResolveProvider) in the ex-module config, its jar served by the stand-in. */
	public void offerExModule(String moduleCode, int minRequiredVersionCode, int latestVersionCode, String mainClassName, byte[] jar) {
		synchronized (store) {
			ExModuleConfig m = new ExModuleConfig();
			m.moduleCode = moduleCode;
			m.minRequiredVersionCode = minRequiredVersionCode;
			m.latestVersionCode = latestVersionCode;
			m.mainClassName = mainClassName;
			m.latestJarFileSize = jar.length;
			String name = moduleCode.substring(moduleCode.lastIndexOf('.') + 1) + "_" + latestVersionCode + ".jar";
			m.latestJarFileURL = getHttpsBaseUrl() + "/ex_modules/" + name;
			store.exModuleJars.put(name, jar);
			store.exModules.add(m);
		}
	}

	/** Every request the HTTP(S) side received so far, as "METHOD path?query" (query still URL-encoded). */
	public List<String> getRequests() {
		synchronized (store) {
			return new ArrayList<>(api.requests);
		}
	}

	/** The account's favourite addresses as {id, name, address, latitude, longitude}. */
	public List<Object[]> getFavouriteAddresses(String email) {
		synchronized (store) {
			List<Object[]> r = new ArrayList<>();
			for (Store.Poi p : account(email).pois) r.add(new Object[] {p.id, p.name, p.address, p.lat, p.lon});
			return r;
		}
	}

	/** Saves a favourite address for the account, as the app's PUT customer/profile/poi does; returns its id. */
	public int addFavouriteAddress(String email, String name, String address, double latitude, double longitude) {
		synchronized (store) {
			Store.Poi p = new Store.Poi();
			p.id = store.nextId++;
			p.name = name; p.address = address; p.lat = latitude; p.lon = longitude;
			account(email).pois.add(p);
			return p.id;
		}
	}

	public List<Map<String, String>> getUploadedLogs() {
		synchronized (store) {
			return new ArrayList<>(store.uploadedLogs);
		}
	}

	/** The e-mails of the form logins the server accepted, in order. */
	public List<String> getLogins() {
		synchronized (store) {
			return new ArrayList<>(store.logins);
		}
	}

	public List<Map<String, String>> getSupportTickets() {
		synchronized (store) {
			return new ArrayList<>(store.supportTickets);
		}
	}

	/** Every session has to log in again ("session expired"). */
	public void expireSessions() {
		synchronized (store) {
			api.expireSessions();
		}
	}

	/** A Google ID token for the account, as the sign-in would hand it to the app; tokeninfo and the social login accept it. */
	public String issueGoogleIdToken(String email, String name) {
		Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
		synchronized (store) {
			String payload = "{\"iss\":\"https://accounts.google.com\",\"aud\":\"" + GOOGLE_CLIENT_ID + "\",\"email\":\"" + email + "\",\"name\":\"" + name + "\"}";
			String token = enc.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ enc.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "." + store.newSecret(43);
			store.socialTokens.put(token, new String[] {"googleTokenId", email.trim().toLowerCase(Locale.ROOT), name});
			return token;
		}
	}

	/** A Facebook access token for the account, accepted by the social login. */
	public String issueFacebookToken(String email, String name) {
		synchronized (store) {
			String token = "EAAB" + store.newSecret(60);
			store.socialTokens.put(token, new String[] {"facebook", email.trim().toLowerCase(Locale.ROOT), name});
			return token;
		}
	}

	private Store.Account account(String email) {
		Store.Account a = store.account(email);
		if (a == null) throw new IllegalArgumentException("no account " + email);
		return a;
	}

	// -- certificates

	private static KeyStore keyStore() throws IOException {
		try (InputStream in = LocalBackend.class.getResourceAsStream(KEYSTORE)) {
			if (in == null) throw new IOException("resource stub/backend/" + KEYSTORE + " is not on the class path");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
			return ks;
		} catch (GeneralSecurityException x) {
			throw new IOException(x);
		}
	}

	private static SSLContext serverContext() throws IOException {
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore(), KEYSTORE_PASSWORD.toCharArray());
			SSLContext c = SSLContext.getInstance("TLS");
			c.init(kmf.getKeyManagers(), null, null);
			return c;
		} catch (GeneralSecurityException x) {
			throw new IOException(x);
		}
	}

	/** Makes this JVM trust the stand-in's self-signed certificate (as a device trust store would), besides the usual ones. */
	public static synchronized void trustLocalCertificate() throws IOException {
		try {
			KeyStore ks = keyStore();
			X509Certificate own = (X509Certificate) ks.getCertificate(ks.aliases().nextElement());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			X509TrustManager dflt = (X509TrustManager) tmf.getTrustManagers()[0];
			X509TrustManager tm = new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					dflt.checkClientTrusted(chain, authType);
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					if (chain.length > 0 && chain[0].equals(own)) return;
					dflt.checkServerTrusted(chain, authType);
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return dflt.getAcceptedIssuers();
				}
			};
			SSLContext c = SSLContext.getInstance("TLS");
			c.init(null, new TrustManager[] {tm}, null);
			SSLContext.setDefault(c);
			HttpsURLConnection.setDefaultSSLSocketFactory(c.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "127.0.0.1".equals(host) || "localhost".equals(host));
		} catch (GeneralSecurityException x) {
			throw new IOException(x);
		}
	}
}
