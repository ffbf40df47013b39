// Stand-in for the taxi backend (not available here): its in-memory data (accounts, places, drivers, orders) and the rules that change it.
package stub.backend;

import com.garnovan.easytaxi.s2dm.Message.MessageType;
import com.garnovan.taxi.android.customer.ux1.model.ExModuleConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class Store {

	static final String CURRENCY = "BGN", DISTRIBUTOR_NAME = "City Taxi", OPERATOR_NAME = "City Operator";
	static final int LEGS = 3;
	// corporate limits per day, week and month: turnover soft and hard (cents), trips soft and hard; single trip at most
	static final long[][] CORP_LIMITS = {{10000, 12000, 10, 12}, {50000, 60000, 40, 50}, {150000, 180000, 120, 150}};
	static final long CORP_SINGLE_TRIP = 5000;
	static final double SPEED_KMH = 30;
	// name, address, latitude and longitude offsets from the city centre
	static final Object[][] PLACES = {
		{"Central Railway Station", "Station Square 1", 0.0180, -0.0020}, {"Central Bus Station", "Station Square 5", 0.0172, -0.0041},
		{"Airport Terminal 1", "Airport Road 1", -0.0140, 0.0870}, {"Airport Terminal 2", "Airport Road 20", -0.0120, 0.0930},
		{"City Hall", "Main Street 33", 0.0001, 0.0001}, {"National Theatre", "Theatre Square 2", -0.0035, 0.0045},
		{"Central Market", "Market Street 25", 0.0042, -0.0033}, {"University", "University Boulevard 15", -0.0040, 0.0120},
		{"City Hospital", "Hospital Street 8", -0.0180, -0.0150}, {"South Park", "Park Alley 1", -0.0230, -0.0010},
		{"Sports Arena", "Arena Boulevard 100", -0.0310, 0.0290}, {"Business Park", "Business Park Street 4", -0.0450, 0.0500},
		{"Mall West", "West Avenue 101", -0.0010, -0.0480}, {"Zoo", "Zoo Street 1", -0.0530, 0.0010}};
	// id, name, car model, registration, area service id, latitude and longitude offsets, rating, votes
	static final Object[][] DRIVERS = {
		{"101", "Ivan Petrov", "Skoda Octavia", "CA 1011 AB", 11, 0.0041, 0.0032, 4.8, 212}, {"102", "Georgi Ivanov", "Toyota Corolla", "CA 1022 AB", 11, -0.0053, 0.0020, 4.6, 87},
		{"103", "Maria Dimitrova", "Dacia Logan", "CA 1033 AB", 11, 0.0022, -0.0061, 4.9, 340}, {"104", "Nikolay Georgiev", "Opel Astra", "CA 1044 AB", 11, -0.0070, -0.0044, 4.4, 51},
		{"105", "Elena Todorova", "Mercedes E200", "CA 2055 CB", 12, 0.0066, -0.0011, 4.9, 128}, {"106", "Petar Stoyanov", "BMW 520d", "CA 2066 CB", 12, -0.0019, 0.0075, 4.7, 96}};
	// area service id, name, initial fare, per km, per minute, minimal price (cents)
	static final Object[][] SERVICES = {{11, "Standard", 150L, 90L, 20L, 400L}, {12, "Comfort", 250L, 130L, 30L, 600L}};

	final Random rnd = new Random(20240601L);
	double cityLat = 42.6977, cityLon = 23.3219, radiusKm = 40;
	final List<String> distributorCodes = new ArrayList<>(List.of("CITYTAXI"));
	final List<String[]> pushedTexts = new ArrayList<>(); // type, menu name, title, body
	final Map<String, Account> accounts = new LinkedHashMap<>();
	final List<Driver> drivers = new ArrayList<>();
	final Map<String, Long> vouchers = new LinkedHashMap<>();
	final Map<String, String[]> socialTokens = new HashMap<>(); // token -> provider, email, name
	final Map<String, String[]> pinRegistrations = new HashMap<>(); // key -> email, payment instance id
	final Map<Integer, Voice> voices = new LinkedHashMap<>();
	final Map<String, List<String>> mails = new HashMap<>();
	final List<Map<String, String>> uploadedLogs = new ArrayList<>();
	final List<ExModuleConfig> exModules = new ArrayList<>();
	final Map<String, byte[]> exModuleJars = new HashMap<>();
	final List<Map<String, String>> supportTickets = new ArrayList<>();
	final List<String> logins = new ArrayList<>(); // e-mails of the accepted form logins, in order
	String lastPhoneCode;
	int minSupportedBuild = 100, minRecommendedBuild = 124;
	long requirePhoneIfCreatedAfterSeconds;
	boolean electronicPayment, fail591, refusePaymentCodes;
	int nextOrderId = 5001, nextId = 1;
	S2dmServer s2dm;

	static final class Account {
		String email, password, firstName = "", lastName = "", type = "customer", provider, countryCode, phone, referralCode, imageURL, deviceToken, distributor;
		String pendingCountryCode, pendingPhone, pendingCode, defaultPin, company;
		boolean phoneVerified, refCodeRegistered;
		long registered = System.currentTimeMillis(), balance;
		byte[] photo;
		Order order;
		final List<Poi> pois = new ArrayList<>();
		final Map<String, Object[]> belovedDrivers = new LinkedHashMap<>(); // driver id -> status, time
		final List<Pin> pins = new ArrayList<>();
		final List<Order> history = new ArrayList<>();
		final List<Tx> transactions = new ArrayList<>();
		final List<String> usedVouchers = new ArrayList<>();
	}

	static final class Poi { int id; String name, address; double lat, lon; }

	static final class Pin { String id, name, issuer; long expires; boolean declined; }

	static final class Tx { String id, type, description; long time, amount; }

	static final class Voice { int id, orderId; Account account; boolean fromDriver, acknowledged; byte[] data; }

	static final class Driver {
		String id, name, car, registration, referralCode;
		int service, votes;
		double dLat, dLon, lat, lon, rating;
		Order busy;
	}

	static final class Order {
		int id, service, legs, distanceM, durationS, errors;
		Account account;
		Object request;
		String state = "ORD_DISPATCHABLE", status, startAddress, endAddress, note, paymentType, secondaryPaymentType;
		double startLat, startLon, endLat, endLon;
		boolean hasEnd;
		Driver driver;
		final List<String> rejectedDrivers = new ArrayList<>();
		long price, created = System.currentTimeMillis(), dispatched, internalAmount, secondAmount, totalPaid;
		long[] tips;
		String[] codes;
		Double rating;
	}

	Store() {
		for (Object[] d : DRIVERS) {
			Driver x = new Driver();
			x.id = (String) d[0]; x.name = (String) d[1]; x.car = (String) d[2]; x.registration = (String) d[3]; x.service = (Integer) d[4];
			x.dLat = (Double) d[5]; x.dLon = (Double) d[6]; x.rating = (Double) d[7]; x.votes = (Integer) d[8];
			x.referralCode = "DRV0" + x.id;
			x.lat = cityLat + x.dLat; x.lon = cityLon + x.dLon;
			drivers.add(x);
		}
		vouchers.put("WELCOME5", 500L);
		vouchers.put("TAXI10", 1000L);
		vouchers.put("SPRING20", 2000L);
		Account a = addAccount("test@example.com", "secret", "Test", "Customer");
		a.countryCode = "359"; a.phone = "888123456"; a.phoneVerified = true; a.balance = 2000;
		addAccount("driver@example.com", "secret", "Test", "Driver").type = "driver";
	}

	// -- accounts

	Account addAccount(String email, String password, String firstName, String lastName) {
		Account a = new Account();
		a.email = email.trim().toLowerCase(Locale.ROOT); a.password = password; a.firstName = firstName; a.lastName = lastName;
		a.distributor = distributorCodes.get(0);
		do {
			a.referralCode = "R" + String.format(Locale.ROOT, "%06d", rnd.nextInt(1000000));
		} while (accountByReferral(a.referralCode) != null);
		accounts.put(a.email, a);
		return a;
	}

	/** A card registered at the card vendor's page; the first one becomes the default. */
	Pin addPin(Account a) {
		Pin p = new Pin();
		p.id = "P" + (nextId++); p.issuer = "VISA"; p.name = "VISA **** " + (4242 + a.pins.size());
		p.expires = System.currentTimeMillis() + 3L * 365 * 24 * 3600 * 1000;
		a.pins.add(p);
		if (a.defaultPin == null) a.defaultPin = p.id;
		return p;
	}

	Account account(String email) {
		return email == null ? null : accounts.get(email.trim().toLowerCase(Locale.ROOT));
	}

	Account accountByReferral(String code) {
		for (Account a : accounts.values()) {
			if (a.referralCode.equalsIgnoreCase(code)) return a;
		}
		return null;
	}

	boolean checkPassword(String email, String password) {
		Account a = account(email);
		return a != null && a.password.equals(password);
	}

	String distributorCode(String code) {
		for (String d : distributorCodes) {
			if (d.equalsIgnoreCase(code == null ? "" : code.trim())) return d;
		}
		return null;
	}

	/** The registration reasons of the server: the probe "analyze_account" only learns whether the e-mail is taken. */
	String registrationReason(String email, String promoCode, String provider) {
		String e = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
		if (!e.matches("[^@\\s]+@[^@\\s]+\\.[a-z]{2,}")) return "INVALID_USERNAME";
		String domain = e.substring(e.indexOf('@') + 1);
		if (List.of("mailinator.com", "10minutemail.com", "guerrillamail.com", "trashmail.com", "yopmail.com").contains(domain)) return "THROW_AWAY_EMAILS_NOT_ALLOWED";
		Account a = account(e);
		if (a != null) {
			boolean sameKind = "customer".equals(a.type) && (provider == null ? a.provider == null : provider.equals(a.provider));
			return sameKind ? "ALREADY_REGISTERED" : "EMAIL_BUSY";
		}
		return distributorCode(promoCode) == null ? "INVALID_PROMO_CODE" : "OK";
	}

	String newSecret(int len) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < len; i++) b.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(rnd.nextInt(31)));
		return b.toString();
	}

	void mail(String to, String text) {
		mails.computeIfAbsent(to.trim().toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(text);
	}

	void addTx(Account a, String type, long amount, String description) {
		Tx t = new Tx();
		t.id = "T" + (nextId++); t.type = type; t.amount = amount; t.description = description; t.time = System.currentTimeMillis();
		a.transactions.add(0, t);
		a.balance += amount;
	}

	/** A card registered at the vendor's page; the first one becomes the default. */
	// -- geography

	static double distanceM(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	static double round6(double v) {
		return Math.round(v * 1e6) / 1e6;
	}

	boolean covers(double lat, double lon) {
		return distanceM(lat, lon, cityLat, cityLon) <= radiusKm * 1000;
	}

	/** A simple street route: along the latitude first, then along the longitude. */
	static double[][] route(double aLat, double aLon, double bLat, double bLon) {
		if (Math.abs(aLat - bLat) < 1e-5 || Math.abs(aLon - bLon) < 1e-5) return new double[][] {{aLat, aLon}, {bLat, bLon}};
		return new double[][] {{aLat, aLon}, {bLat, aLon}, {bLat, bLon}};
	}

	static double routeLengthM(double[][] r) {
		double d = 0;
		for (int i = 1; i < r.length; i++) d += distanceM(r[i - 1][0], r[i - 1][1], r[i][0], r[i][1]);
		return d;
	}

	static String encodePolyline(double[][] points) {
		StringBuilder b = new StringBuilder();
		long pLat = 0, pLon = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lon = Math.round(p[1] * 1e5);
			encodeValue(b, lat - pLat);
			encodeValue(b, lon - pLon);
			pLat = lat; pLon = lon;
		}
		return b.toString();
	}

	private static void encodeValue(StringBuilder b, long v) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			b.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		b.append((char) (v + 63));
	}

	/** Places as {name, address, latitude, longitude}, sorted by distance from the point. */
	List<Object[]> placesNear(double lat, double lon) {
		List<Object[]> r = new ArrayList<>();
		for (Object[] p : PLACES) r.add(new Object[] {p[0], p[1], round6(cityLat + (Double) p[2]), round6(cityLon + (Double) p[3])});
		r.sort(Comparator.comparingDouble(p -> distanceM(lat, lon, (Double) p[2], (Double) p[3])));
		return r;
	}

	// -- tariffs and drivers

	static Object[] service(int id) {
		for (Object[] s : SERVICES) {
			if ((Integer) s[0] == id) return s;
		}
		return null;
	}

	/** Price in cents for a trip of the given length and duration, rounded to 10 cents. */
	static long price(int serviceId, double km, double minutes) {
		Object[] s = service(serviceId);
		double p = (Long) s[2] + km * (Long) s[3] + minutes * (Long) s[4];
		return Math.max((Long) s[5], Math.round(p / 10) * 10);
	}

	static double minutesFor(double meters) {
		return meters / 1000 / SPEED_KMH * 60;
	}

	/** Idle drivers keep their places around the last point a customer looked at. */
	List<Driver> freeDrivers(double lat, double lon, int serviceId) {
		List<Driver> r = new ArrayList<>();
		for (Driver d : drivers) {
			if (d.busy != null) continue;
			d.lat = round6(lat + d.dLat); d.lon = round6(lon + d.dLon);
			if (serviceId == 0 || d.service == serviceId) r.add(d);
		}
		return r;
	}

	Driver driver(String idOrCode) {
		for (Driver d : drivers) {
			if (d.id.equalsIgnoreCase(idOrCode) || d.referralCode.equalsIgnoreCase(idOrCode)) return d;
		}
		return null;
	}

	// -- orders

	Order createOrder(Account a, Object request, int serviceId, double sLat, double sLon, Double eLat, Double eLon, String sAddr, String eAddr, String note, Long fixedPrice) {
		Order o = new Order();
		o.id = nextOrderId++; o.account = a; o.request = request; o.service = serviceId; o.note = note;
		o.startLat = sLat; o.startLon = sLon; o.startAddress = sAddr; o.endAddress = eAddr;
		o.hasEnd = eLat != null && eLon != null;
		// without a destination the simulated trip goes about 2 km away
		o.endLat = o.hasEnd ? eLat : sLat + 0.0120; o.endLon = o.hasEnd ? eLon : sLon + 0.0120;
		o.distanceM = (int) routeLengthM(route(sLat, sLon, o.endLat, o.endLon));
		o.durationS = (int) (minutesFor(o.distanceM) * 60);
		o.price = fixedPrice != null ? fixedPrice : price(serviceId, o.distanceM / 1000.0, o.durationS / 60.0);
		a.order = o;
		return o;
	}

	void push(Order o, MessageType type, String data) {
		if (s2dm != null) s2dm.push(o.account.email, type, data);
	}

	String stateData(Account a) {
		Order o = a.order;
		if (o == null) return "CUST_STATE_NA,0,0,0";
		// state, order id, order creation and server time (GMT millis), the driver as S2C_ORD_DRIVING_TO_CLIENT named him
		return o.state + "," + o.id + "," + o.created + "," + System.currentTimeMillis() + (o.driver != null ? "," + o.driver.name : "");
	}

	/** The driver's time to the pickup point in seconds (OrderResponseBean.eta). */
	int etaSeconds(Order o) {
		if (o.driver == null) return 0;
		return (int) Math.ceil(minutesFor(distanceM(o.driver.lat, o.driver.lon, o.startLat, o.startLon)) * 60);
	}

	/** Moves the order one event further, as the driver side would; returns the state reached. */
	String advance(Account a) {
		Order o = a.order;
		if (o == null) return "CUST_STATE_NA";
		switch (o.state) {
			case "ORD_DISPATCHABLE":
				o.state = "ORD_DISPATCHING";
				push(o, MessageType.S2C_ORD_DISPATCHING, o.id + ",0,0");
				break;
			case "ORD_DISPATCHING":
				Driver best = null;
				for (Driver d : freeDrivers(o.startLat, o.startLon, o.service)) {
					if (o.rejectedDrivers.contains(d.id) || "BLACKLIST".equals(beloved(a, d))) continue;
					if (best == null || "FAVOURITE".equals(beloved(a, d)) && !"FAVOURITE".equals(beloved(a, best))) best = d;
				}
				if (best == null) {
					// no free driver for a while: the order fails
					if (++o.errors >= 5) {
						push(o, MessageType.S2C_ORD_FAIL, "");
						a.order = null;
					}
					break;
				}
				best.busy = o; o.driver = best; o.legs = 0; o.dispatched = System.currentTimeMillis();
				best.lat = round6(o.startLat + best.dLat * 2); best.lon = round6(o.startLon + best.dLon * 2);
				o.state = "ORD_DRIVING_TO_CLIENT";
				push(o, MessageType.S2C_ORD_DRIVING_TO_CLIENT, best.name);
				break;
			case "ORD_DRIVING_TO_CLIENT":
				if (!moveDriver(o, o.startLat, o.startLon)) {
					o.state = "ORD_ON_START";
					push(o, MessageType.S2C_ORD_ON_START, "");
				}
				break;
			case "ORD_ON_START":
				o.state = "ORD_TRAVELING"; o.legs = 0;
				push(o, MessageType.S2C_ORD_TRAVELLING, "");
				break;
			case "ORD_TRAVELING":
				if (!moveDriver(o, o.endLat, o.endLon)) {
					o.state = "ORD_PAYMENT_WAITING";
					push(o, MessageType.S2C_ORD_TRIP_ENDED, "");
				}
				break;
			case "ORD_PAYMENT_WAITING":
				if (electronicPayment) {
					o.state = "ORD_EL_PAYMENT_CONFIRM_WAITING";
					o.tips = new long[] {0, 10, 20}; // tip options in percent of the price
					o.codes = new String[3];
					for (int i = 0; i < 3; i++) o.codes[i] = String.valueOf(1000 + rnd.nextInt(9000));
					push(o, MessageType.S2C_ORD_REQUEST_EL_PAYMENT, "");
				} else {
					o.paymentType = "CASH"; o.totalPaid = o.price; o.secondAmount = o.price;
					finish(o, "COMPLETED");
					push(o, MessageType.S2C_ORD_CASH_PAYMENT, String.valueOf(o.price));
				}
				break;
			default:
				break;
		}
		return a.order == null ? "CUST_STATE_NA" : a.order.state;
	}

	private boolean moveDriver(Order o, double lat, double lon) {
		if (o.legs >= LEGS) return false;
		double f = 1.0 / (LEGS - o.legs++);
		Driver d = o.driver;
		d.lat = round6(d.lat + (lat - d.lat) * f); d.lon = round6(d.lon + (lon - d.lon) * f);
		push(o, MessageType.S2D_CLI_DRV_LOCATION, String.format(Locale.ROOT, "%.6f,%.6f", d.lon, d.lat));
		return true;
	}

	/** The price with the tip option i, rounded to 10 cents. */
	static long total(Order o, int i) {
		return o.price + Math.round(o.price * o.tips[i] / 1000.0) * 10;
	}

	/** Electronic payment: the chosen tip option's code confirms it; the account pays first, then the default card, then cash. */
	void paymentCode(Account a, String code) {
		Order o = a.order;
		if (o == null || !"ORD_EL_PAYMENT_CONFIRM_WAITING".equals(o.state)) return;
		int i = o.codes[0].equals(code) ? 0 : o.codes[1].equals(code) ? 1 : o.codes[2].equals(code) ? 2 : -1;
		if (i < 0 || refusePaymentCodes) {
			push(o, MessageType.S2C_ORD_CONFIRM_EL_PAYMENT_ERROR, "INVALID_CONFIRMATION_CODE");
			return;
		}
		long total = total(o, i);
		o.internalAmount = Math.max(0, Math.min(a.balance, total));
		o.secondAmount = total - o.internalAmount;
		o.secondaryPaymentType = o.secondAmount == 0 ? null : a.defaultPin != null ? "CARD" : "CASH";
		long electronic = total - ("CASH".equals(o.secondaryPaymentType) ? o.secondAmount : 0);
		a.balance -= o.internalAmount;
		o.paymentType = "ELECTRONIC"; o.totalPaid = total;
		push(o, MessageType.S2C_ORD_PROCESSING_EL_PAYMENT, total + "," + electronic);
		finish(o, "COMPLETED");
		push(o, MessageType.S2C_ORD_CONFIRM_EL_PAYMENT, total + "," + electronic + "," + (total - electronic));
	}

	void finish(Order o, String status) {
		o.status = status;
		if (o.driver != null) {
			o.driver.busy = null;
		}
		o.account.history.add(0, o);
		if (o.account.order == o) o.account.order = null;
	}

	boolean cancel(Account a) {
		Order o = a.order;
		if (o == null) return false;
		finish(o, "CANCELED_BY_CUSTOMER");
		push(o, MessageType.S2C_ORD_CANCEL_BY_CUSTOMER, String.valueOf(o.id));
		return true;
	}

	void changeDriver(Account a) {
		Order o = a.order;
		if (o == null || o.driver == null || !"ORD_DRIVING_TO_CLIENT".equals(o.state)) return;
		o.rejectedDrivers.add(o.driver.id);
		o.driver.busy = null; o.driver = null;
		o.state = "ORD_DISPATCHING";
		push(o, MessageType.S2C_ORD_DISPATCHING, o.id + ",0,0");
	}

	void rate(Account a, int orderId, double value) {
		for (Order o : a.history) {
			if (o.id != orderId) continue;
			if (o.driver != null) {
				Driver d = o.driver;
				double sum = d.rating * d.votes - (o.rating != null ? o.rating : 0) + value;
				d.votes += o.rating != null ? 0 : 1;
				d.rating = Math.round(sum / d.votes * 100) / 100.0;
			}
			o.rating = value;
		}
	}

	String beloved(Account a, Driver d) {
		Object[] s = a.belovedDrivers.get(d.id);
		return s == null ? null : (String) s[0];
	}

	int belovedCount(Driver d, String status) {
		int n = 0;
		for (Account a : accounts.values()) {
			if (status.equals(beloved(a, d))) n++;
		}
		return n;
	}

	int sendDriverVoice(Account a, byte[] data) {
		Order o = a.order;
		Voice v = new Voice();
		v.id = nextId++; v.account = a; v.orderId = o != null ? o.id : 0; v.fromDriver = true; v.data = data;
		voices.put(v.id, v);
		if (s2dm != null) s2dm.push(a.email, MessageType.S2D_NEW_MESSAGE, v.id + ",voice," + 3);
		return v.id;
	}
}
