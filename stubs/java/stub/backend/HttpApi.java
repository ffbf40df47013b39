// Stand-in for the taxi backend (not available here): the HTTP(S) side - JSON API with form login, static resources, routing, ex-module config, log upload and token info.
package stub.backend;

import static com.garnovan.core.lib.api_impl.net.ClassicURLCommunicatorUtils.COOKIE_PROPERTY_NAME;
import static com.garnovan.core.lib.api_impl.net.ClassicURLCommunicatorUtils.COOKIE_RESPONSE_PROPERTY_NAME;
import static com.garnovan.core.lib.api_impl.net.ClassicURLCommunicatorUtils.LOGIN_HTTP_HEADER;
import static com.garnovan.core.lib.api_impl.net.ClassicURLCommunicatorUtils.LOGIN_REJECTED;
import static com.garnovan.core.lib.api_impl.net.ClassicURLCommunicatorUtils.LOGIN_REQUIRED;
import static com.garnovan.core.lib.api_impl.net.ClassicURLCommunicatorUtils.XHEADER_TAXISTARS_DEF_VALUE;
import static com.garnovan.core.lib.api_impl.net.ClassicURLCommunicatorUtils.XHEADER_TAXISTARS_ERROR_MESSAGE;
import static com.garnovan.core.lib.api_impl.net.ClassicURLCommunicatorUtils.XHEADER_TAXISTARS_EXTENDED_ERROR_CODE;
import static com.garnovan.core.lib.api_impl.net.ClassicURLCommunicatorUtils.XHEADER_TAXISTARS_SERVER;
import static com.garnovan.core.lib.api_impl.net.ClassicURLCommunicatorUtils.XHEADER_TAXISTARS_UPGRADE_REQUIRED;

import com.garnovan.core.lib.api_impl.geo.xroutegenerator.PathBean;
import com.garnovan.core.lib.api_impl.geo.xroutegenerator.RouteBean;
import com.garnovan.easytaxi.services.mappmodel.LocationBean;
import com.garnovan.easytaxi.services.mappmodel.MSolrBean;
import com.garnovan.easytaxi.services.mappmodel.POIBean;
import com.garnovan.easytaxi.services.mappmodel.PriceBean;
import com.garnovan.easytaxi.services.mappmodel.PriceListBean;
import com.garnovan.easytaxi.services.mappmodel.ResponseBean;
import com.garnovan.easytaxi.services.mappmodel.SingleValueBean;
import com.garnovan.easytaxi.services.mappmodel.client.AccountLimitBean;
import com.garnovan.easytaxi.services.mappmodel.client.AccountLimitsUsageBean;
import com.garnovan.easytaxi.services.mappmodel.client.AddressLocationBean;
import com.garnovan.easytaxi.services.mappmodel.client.AppVersionBean;
import com.garnovan.easytaxi.services.mappmodel.client.AreaServiceMBean;
import com.garnovan.easytaxi.services.mappmodel.client.AreaServiceMetaInfoMBean;
import com.garnovan.easytaxi.services.mappmodel.client.AreaServiceParametersMBean;
import com.garnovan.easytaxi.services.mappmodel.client.AreaServiceTariffMBean;
import com.garnovan.easytaxi.services.mappmodel.client.CarInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.CombinedInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.CorpEmployeeBean;
import com.garnovan.easytaxi.services.mappmodel.client.CustomerInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.CustomerVerificationBean;
import com.garnovan.easytaxi.services.mappmodel.client.CustomerVerificationResponse;
import com.garnovan.easytaxi.services.mappmodel.client.DriverInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.DriverLocationBean;
import com.garnovan.easytaxi.services.mappmodel.client.FavouriteDriverBean;
import com.garnovan.easytaxi.services.mappmodel.client.FavouriteDriverStatus;
import com.garnovan.easytaxi.services.mappmodel.client.FreeDriversBean;
import com.garnovan.easytaxi.services.mappmodel.client.GlobalServiceMBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderPaymentInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderRequestBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderResponseBean;
import com.garnovan.easytaxi.services.mappmodel.client.PINDiscoveryBean;
import com.garnovan.easytaxi.services.mappmodel.client.PINDiscoveryListBean;
import com.garnovan.easytaxi.services.mappmodel.client.PINInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.PINInfoListBean;
import com.garnovan.easytaxi.services.mappmodel.client.PINPaymentBean;
import com.garnovan.easytaxi.services.mappmodel.client.PINRegistrationBean;
import com.garnovan.easytaxi.services.mappmodel.client.PriceDetailInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.RefCodeRegistrationResponse;
import com.garnovan.easytaxi.services.mappmodel.client.ServiceCoverage;
import com.garnovan.easytaxi.services.mappmodel.client.TaxiServiceMBean;
import com.garnovan.easytaxi.services.mappmodel.client.TripHistoryBean;
import com.garnovan.easytaxi.services.mappmodel.client.TripStatusBean;
import com.garnovan.easytaxi.services.mappmodel.client.VenueClientBean;
import com.garnovan.easytaxi.services.mappmodel.client.VoucherUsageBean;
import com.garnovan.easytaxi.services.mappmodel.client.v2.AccountBalanceBeanV2;
import com.garnovan.easytaxi.services.mappmodel.client.v2.TransactionBean;
import com.garnovan.taxi.android.customer.ux1.model.ExServerConfig;
import com.garnovan.taxi.android.customer.ux1.model.ServerConfig;
import com.garnovan.taxi.android.customer.ux1.model.ServerResponse_AroundMe;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class HttpApi implements HttpHandler {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
	private static final String API = "/EasyTaxi/api/", JSON = "application/json; charset=UTF-8", HTML = "text/html; charset=UTF-8";
	private static final Pattern SESSION = Pattern.compile("JSESSIONID=([0-9a-f]+)");
	private static final String[][] VENUES = {{"AIRPORT1", "2"}, {"STATION", "0"}, {"ARENA", "10"}};

	private final Store store;
	private final Map<String, String[]> sessions = new HashMap<>(); // id -> e-mail (null before login), "renew" after the login submit
	private final Map<String, byte[]> images = new HashMap<>(); // path below /EasyTaxi
	volatile String base = "https://127.0.0.1";
	final List<String> requests = new ArrayList<>(); // "METHOD path?query", in arrival order

	static final class Resp {
		int code = 200;
		String type;
		byte[] body = new byte[0];
		boolean taxistars = true;
		final List<String[]> headers = new ArrayList<>();

		Resp header(String k, String v) {
			headers.add(new String[] {k, v});
			return this;
		}
	}

	/** An error answer: the status, a Base64 message header and, for 416, the extended code. */
	static final class Fail extends RuntimeException {
		final int code, ext;

		Fail(int code, String message) {
			this(code, -1, message);
		}

		Fail(int code, int ext, String message) {
			super(message);
			this.code = code;
			this.ext = ext;
		}
	}

	HttpApi(Store store) {
		this.store = store;
		for (Store.Driver d : store.drivers) images.put("/img/d/" + d.id + ".png", png(new Color(40, 90 + 20 * store.drivers.indexOf(d), 160)));
		images.put("/img/logo.png", png(new Color(250, 190, 0)));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Resp r;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (store) {
				r = route(ex, body);
			}
		} catch (Fail f) {
			r = fail(f);
		} catch (RuntimeException | Error x) {
			x.printStackTrace();
			r = fail(new Fail(500, String.valueOf(x)));
		}
		try {
			if (r.taxistars) ex.getResponseHeaders().add(XHEADER_TAXISTARS_SERVER, XHEADER_TAXISTARS_DEF_VALUE);
			if (r.type != null) ex.getResponseHeaders().add("Content-Type", r.type);
			for (String[] h : r.headers) ex.getResponseHeaders().add(h[0], h[1]);
			ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
			if (r.body.length > 0) {
				try (OutputStream os = ex.getResponseBody()) {
					os.write(r.body);
				}
			}
		} finally {
			ex.close();
		}
	}

	private static Resp fail(Fail f) {
		Resp r = text(f.ext >= 0 ? 416 : f.code, HTML, "<html><body>" + f.getMessage() + "</body></html>");
		r.header(XHEADER_TAXISTARS_ERROR_MESSAGE, Base64.getEncoder().encodeToString(String.valueOf(f.getMessage()).getBytes(StandardCharsets.UTF_8)));
		if (f.ext >= 0) r.header(XHEADER_TAXISTARS_EXTENDED_ERROR_CODE, String.valueOf(f.ext));
		return r;
	}

	// -- response helpers

	static Resp text(int code, String type, String text) {
		Resp r = new Resp();
		r.code = code;
		r.type = type;
		r.body = text.getBytes(StandardCharsets.UTF_8);
		return r;
	}

	static Resp json(Object bean) {
		return text(200, JSON, bean instanceof JsonElement ? bean.toString() : GSON.toJson(bean));
	}

	static Resp ok() {
		return new Resp();
	}

	static Resp bytes(String type, byte[] data) {
		Resp r = new Resp();
		r.type = type;
		r.body = data;
		return r;
	}

	/** Builds a project bean from field name / value pairs; a name the bean does not have is an error, so both sides agree. */
	static <T> T b(Class<T> c, Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			if (field(c, k) == null) throw new IllegalStateException("no field " + k + " in " + c.getName());
			o.add(k, kv[i + 1] == null ? JsonNull.INSTANCE : GSON.toJsonTree(kv[i + 1]));
		}
		return GSON.fromJson(o, c);
	}

	private static Field field(Class<?> c, String name) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException ignored) {
			}
		}
		return null;
	}

	static LocationBean loc(double lat, double lon) {
		return b(LocationBean.class, "latitude", lat, "longitude", lon);
	}

	private static JsonObject obj(byte[] body) {
		String s = new String(body, StandardCharsets.UTF_8).trim();
		if (s.isEmpty()) throw new Fail(400, "Missing request body");
		return JsonParser.parseString(s).getAsJsonObject();
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static double[] point(JsonObject o, String k) {
		JsonElement e = o.get(k);
		if (e == null || !e.isJsonObject()) return null;
		JsonObject p = e.getAsJsonObject();
		return new double[] {p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble()};
	}

	static Map<String, String> form(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null) return m;
		for (String p : raw.split("&")) {
			int i = p.indexOf('=');
			if (p.isEmpty()) continue;
			m.putIfAbsent(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
		}
		return m;
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static double num(Map<String, String> q, String k) {
		try {
			return Double.parseDouble(q.get(k));
		} catch (RuntimeException x) {
			throw new Fail(400, "Bad parameter " + k);
		}
	}

	private static int intOr(Map<String, String> q, String k, int def) {
		try {
			return q.get(k) == null || q.get(k).isEmpty() ? def : Integer.parseInt(q.get(k).trim());
		} catch (NumberFormatException x) {
			throw new Fail(400, "Bad parameter " + k);
		}
	}

	private static byte[] png(Color c) {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(c);
		g.fillOval(4, 4, 88, 88);
		g.setColor(Color.WHITE);
		g.fillOval(30, 30, 36, 36);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException x) {
			throw new IllegalStateException(x);
		}
		return out.toByteArray();
	}

	private static String money(long cents) {
		return String.format(Locale.ROOT, "%d.%02d", cents / 100, Math.abs(cents % 100));
	}

	// -- routing of all paths

	private Resp route(HttpExchange ex, byte[] body) {
		String path = ex.getRequestURI().getRawPath(), m = ex.getRequestMethod(), rawQuery = ex.getRequestURI().getRawQuery();
		Map<String, String> q = form(rawQuery);
		requests.add(m + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
		if (path.endsWith("/j_security_check")) return loginSubmit(ex, body);
		if (path.startsWith(API)) return api(ex, m, path.substring(API.length()), q, body);
		if (path.startsWith("/EasyTaxiResources/")) return resource(m, path.substring("/EasyTaxiResources/".length()), q, body);
		if (path.startsWith("/EasyTaxi/pinreg/")) return cardRegistrationPage(dec(path.substring("/EasyTaxi/pinreg/".length())), q);
		if (path.startsWith("/EasyTaxi/track/")) return trackPage(path.substring("/EasyTaxi/track/".length()));
		if (path.startsWith("/EasyTaxi/")) {
			byte[] img = images.get(path.substring("/EasyTaxi".length()));
			if (img == null) throw new Fail(404, "No such image");
			return bytes(path.endsWith(".png") ? "image/png" : "image/jpeg", img);
		}
		if (path.equals("/route")) return routing(rawQuery);
		if (path.startsWith("/ac/")) return exModuleConfig();
		if (path.startsWith("/ex_modules/")) {
			byte[] jar = store.exModuleJars.get(path.substring("/ex_modules/".length()));
			if (jar == null) throw new Fail(404, "No such module");
			return bytes("application/java-archive", jar);
		}
		if (path.startsWith("/wt/")) return logUpload(path.substring(4), body);
		if (path.equals("/oauth2/v3/tokeninfo")) return tokenInfo(q.get("id_token"));
		throw new Fail(404, "Not found: " + path);
	}

	// -- Java EE style form login

	private static String sessionId(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get(COOKIE_PROPERTY_NAME);
		if (cookies == null) return null;
		for (String c : cookies) {
			Matcher mt = SESSION.matcher(c);
			if (mt.find()) return mt.group(1);
		}
		return null;
	}

	private String newSession(String email) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, new String[] {email, null});
		return id;
	}

	private static String cookie(String id) {
		return "JSESSIONID=" + id + "; Path=/EasyTaxi";
	}

	private static Resp loginPage(String login) {
		return text(200, HTML, "<html><body><form method=\"POST\" action=\"j_security_check\"><input name=\"j_username\"/>"
			+ "<input type=\"password\" name=\"j_password\"/><input type=\"submit\"/></form></body></html>").header(LOGIN_HTTP_HEADER, login);
	}

	private Resp loginSubmit(HttpExchange ex, byte[] body) {
		String[] s = sessions.get(sessionId(ex));
		Map<String, String> f = form(new String(body, StandardCharsets.UTF_8));
		if (s == null || !"POST".equals(ex.getRequestMethod())) return loginPage(LOGIN_REJECTED);
		if (!store.checkPassword(f.get("j_username"), f.get("j_password"))) return loginPage(LOGIN_REJECTED);
		s[0] = store.account(f.get("j_username")).email;
		store.logins.add(s[0]);
		s[1] = "renew";
		// A servlet container's form login sends the browser back to the resource that asked for
		// the login; this stub always redirects to customer/profile/check_session.
		String host = ex.getRequestHeaders().getFirst("Host");
		Resp r = text(302, HTML, "<html><body>moved</body></html>");
		return r.header("Location", (ex instanceof HttpsExchange ? "https://" : "http://") + host + API + "customer/profile/check_session");
	}

	private Resp api(HttpExchange ex, String m, String p, Map<String, String> q, byte[] body) {
		Resp r;
		String newCookie = null;
		try {
			if (p.startsWith("registration/") || p.startsWith("pub/")) {
				r = publicApi(m, p, q, body);
			} else {
				String sid = sessionId(ex);
				String[] s = sid == null ? null : sessions.get(sid);
				if (s == null) return loginPage(LOGIN_REQUIRED).header(COOKIE_RESPONSE_PROPERTY_NAME, cookie(newSession(null)));
				Store.Account a = store.account(s[0]);
				if (a == null) return loginPage(LOGIN_REQUIRED);
				if (s[1] != null) {
					// the session gets a new id once the login is done
					sessions.remove(sid);
					newCookie = cookie(newSession(a.email));
				}
				if (!"customer".equals(a.type)) {
					Resp forbidden = text(403, HTML, "<html><body>Forbidden</body></html>");
					forbidden.taxistars = false;
					return forbidden;
				}
				r = customerApi(a, m, p, q, body);
			}
		} catch (Fail f) {
			r = fail(f);
		}
		if (newCookie != null) r.header(COOKIE_RESPONSE_PROPERTY_NAME, newCookie);
		if (intOr(q, "app_build", Integer.MAX_VALUE) < store.minSupportedBuild) r.header(XHEADER_TAXISTARS_UPGRADE_REQUIRED, XHEADER_TAXISTARS_DEF_VALUE);
		return r;
	}

	void expireSessions() {
		sessions.clear();
	}

	// -- registration/* and pub/*

	private Resp publicApi(String m, String p, Map<String, String> q, byte[] body) {
		switch (m + " " + p) {
			case "GET registration/customer/version":
				return json(version(q.get("pkg")));
			case "PUT registration/customer_oauth/get_pass": {
				JsonObject o = obj(body);
				String[] t = store.socialTokens.get(str(o, "token"));
				Store.Account a = t == null || !t[0].equals(str(o, "provider")) ? null : store.account(t[1]);
				return json(b(SingleValueBean.class, "value", a != null && t[0].equals(a.provider) ? a.password : ""));
			}
			case "PUT registration/oath": {
				JsonObject o = obj(body);
				String provider = str(o, "provider");
				String[] t = store.socialTokens.get(str(o, "token"));
				if (t == null || !t[0].equals(provider)) return registration("CANNOT_OBTAIN_EMAIL");
				String reason = store.registrationReason(t[1], str(o, "promoCode"), provider);
				if ("OK".equals(reason)) {
					String[] name = (t[2] + " ").split(" ", 2);
					Store.Account a = store.addAccount(t[1], store.newSecret(16), name[0], name[1].trim());
					a.provider = provider;
					a.phone = str(o, "phoneNumber");
					a.distributor = store.distributorCode(str(o, "promoCode"));
				}
				return registration(reason);
			}
			case "PUT registration/reset/customer": {
				Store.Account a = store.account(str(obj(body), "value"));
				if (a != null && a.provider == null && "customer".equals(a.type)) {
					a.password = store.newSecret(8);
					store.mail(a.email, "Your password was reset. New password: " + a.password);
				}
				return ok();
			}
			case "PUT registration/self": {
				JsonObject o = obj(body);
				String reason = store.registrationReason(str(o, "email"), str(o, "promoCode"), null);
				String password = str(o, "password");
				if ("OK".equals(reason) && (password == null || password.length() < 4)) reason = "INVALID_PASSWORD";
				if ("OK".equals(reason)) store.addAccount(str(o, "email"), password, str(o, "firstName"), str(o, "lastName")).distributor = store.distributorCode(str(o, "promoCode"));
				return registration(reason);
			}
			case "GET pub/profile/check_connection":
				return json(b(SingleValueBean.class, "value", "OK"));
			case "GET pub/profile/coverage": {
				if (!store.covers(num(q, "latitude"), num(q, "longitude"))) return json(b(ServiceCoverage.class, "coveringDistributors", List.of()));
				List<String> covering = new ArrayList<>();
				for (String c : String.valueOf(q.get("app_distributor_promo_codes")).split("[,;\\s]+")) {
					if (store.distributorCode(c) != null) covering.add(store.distributorCode(c));
				}
				return json(b(ServiceCoverage.class, "operatorID", 1, "coveringDistributors", covering.isEmpty() ? store.distributorCodes : covering));
			}
			default:
				if (m.equals("GET") && p.startsWith("registration/self/invitation/")) {
					String code = dec(p.substring("registration/self/invitation/".length()));
					return registration(store.distributorCode(code) != null ? "OK" : "INVALID_PROMO_CODE");
				}
				throw new Fail(404, "Not found: " + p);
		}
	}

	private static Resp registration(String reason) {
		return json(b(ResponseBean.class, "response", "OK".equals(reason) ? "OK" : "ERROR", "reasonEx", reason));
	}

	private AppVersionBean version(String pkg) {
		return b(AppVersionBean.class, "appPackage", pkg, "minSupportedAppBuild", store.minSupportedBuild, "minRecommendedAppBuild", store.minRecommendedBuild);
	}

	// -- the customer API (session required)

	private Resp customerApi(Store.Account a, String m, String p, Map<String, String> q, byte[] body) {
		switch (m + " " + p) {
			case "GET customer/profile/check_session":
				return json(b(SingleValueBean.class, "value", a.email));
			case "GET customer/profile/":
			case "GET customer/profile":
				return json(customerInfo(a));
			case "GET customer/profile/init":
				return json(combined(a, q));
			case "PUT customer/profile/credentials": {
				String pw = str(obj(body), "value");
				if (pw == null || pw.length() < 4) throw new Fail(400, "Password too short");
				a.password = pw;
				return ok();
			}
			case "GET customer/profile/poi":
				return json(pois(a));
			case "GET corporation/web_order/0/poi":
				corporate(a);
				return json(pois(a));
			case "GET customer/corporate/profile/":
				corporate(a);
				return json(b(CorpEmployeeBean.class, "employee", customerInfo(a), "limits", corpLimits(a)));
			case "PUT customer/profile/poi": {
				Store.Poi poi = new Store.Poi();
				poi.id = store.nextId++;
				updatePoi(poi, obj(body));
				a.pois.add(poi);
				return json(b(SingleValueBean.class, "value", String.valueOf(poi.id)));
			}
			case "POST customer/invitation": {
				String to = str(obj(body), "email");
				if (to == null || !to.contains("@")) throw new Fail(400, "Bad e-mail");
				store.mail(to, a.firstName + " invites you to ride with " + Store.DISTRIBUTOR_NAME + ". Register with the referral code " + a.referralCode);
				return ok();
			}
			case "GET customer/profile/requestPhoneVerification":
				return phoneVerification(a, q, false);
			case "GET customer/profile/verifyPhoneNumber":
				return phoneVerification(a, q, true);
			case "GET customer/profile/device/info":
				a.deviceToken = q.get("deviceToken");
				return ok();
			case "POST customer/profile/image": {
				if (body.length < 3 || (body[0] & 0xff) != 0xff || (body[1] & 0xff) != 0xd8) throw new Fail(400, "Not a JPEG image");
				a.imageURL = "/img/u/" + (store.nextId++) + ".jpg";
				a.photo = body;
				images.put(a.imageURL, body);
				return ok();
			}
			case "GET customer/favourite": {
				List<DriverInfoBean> r = new ArrayList<>();
				for (Store.Driver d : store.drivers) {
					if (String.valueOf(q.get("type")).equals(store.beloved(a, d))) r.add(driverInfo(a, d));
				}
				return json(r);
			}
			case "GET customer/services/info":
				return json(services(num(q, "latitude"), num(q, "longitude")));
			case "GET customer/services/venueInfo":
				return json(venue(q.get("venueCode")));
			case "POST customer/services/taxi/order/price":
				return json(priceList(obj(body), "calculate".equals(q.get("mode"))));
			case "PUT customer/services/taxi/order":
				return createOrder(a, body);
			case "GET customer/services/taxi/order":
				if (store.fail591) throw new Fail(591, "Inconsistent order data");
				return a.order == null ? ok() : json(orderBean(a.order));
			case "DELETE customer/services/taxi/order":
				if ("true".equals(q.get("clearAllOrders"))) {
					store.fail591 = false;
					if (a.order != null && a.order.driver != null) a.order.driver.busy = null;
					a.order = null;
					return ok();
				}
				if (!store.cancel(a)) throw new Fail(404, "No active order");
				return ok();
			case "GET customer/services/taxi/order/paymentInfo":
				return json(paymentInfo(a));
			case "POST customer/services/taxi/order/changeDriver":
				if (a.order == null) throw new Fail(404, "No active order");
				store.changeDriver(a);
				return ok();
			case "GET customer/services/taxi/order/rate":
				store.rate(a, intOr(q, "orderID", 0), num(q, "ratingValue"));
				return ok();
			case "GET customer/services/taxi/order/freedrivers": {
				double lat = num(q, "latitude"), lon = num(q, "longitude");
				int area = 0, near = 0;
				if (store.covers(lat, lon)) {
					for (Store.Driver d : store.freeDrivers(lat, lon, intOr(q, "areaServiceID", 0))) {
						area++;
						if (Store.distanceM(lat, lon, d.lat, d.lon) < 1000) near++;
					}
				}
				return json(b(FreeDriversBean.class, "areaCount", area, "polygonAndNeighboursCount", near));
			}
			case "GET customer/services/taxi/order/nearbydrivers": {
				double lat = num(q, "latitude"), lon = num(q, "longitude");
				List<DriverLocationBean> r = new ArrayList<>();
				if (store.covers(lat, lon)) {
					for (Store.Driver d : store.freeDrivers(lat, lon, intOr(q, "areaServiceID", 0))) {
						r.add(b(DriverLocationBean.class, "driverPersonalID", d.id, "location", loc(d.lat, d.lon)));
					}
				}
				return json(r);
			}
			case "GET customer/services/taxi/order/paymentCode":
				if (a.order == null) throw new Fail(404, "No active order");
				store.paymentCode(a, String.valueOf(q.get("code")).trim());
				return ok();
			case "GET customer/services/taxi/order/endPoints":
				return json(endPoints(a, num(q, "latitude"), num(q, "longitude")));
			case "GET customer/payment/instrument/discovery":
				return json(b(PINDiscoveryListBean.class, "pinRegistrations", List.of(b(PINDiscoveryBean.class, "paymentInstanceID", 1,
					"paymentInstanceName", "Card payments", "paymentSystem", "easypaybg", "jsonParams", "{}"))));
			case "GET customer/payment/instrument/registration/url": {
				if (intOr(q, "paymentInstanceID", 0) != 1) throw new Fail(400, "Unknown payment instance");
				String key = store.newSecret(20);
				store.pinRegistrations.put(key, new String[] {a.email, "1"});
				return json(b(PINRegistrationBean.class, "key", key, "url", base + "/EasyTaxi/pinreg/" + key + "?lang=" + q.get("lang")));
			}
			case "GET customer/payment/instrument/topup": {
				Store.Pin pin = pin(a, q.get("pinID"), 401);
				long amount = intOr(q, "amount", 0);
				if (amount <= 0) throw new Fail(400, "Bad amount");
				if (pin.declined) throw new Fail(401, "Declined by the card issuer");
				store.addTx(a, "TOPUP_CARD", amount, "Top-up from " + pin.name);
				return json(b(PINPaymentBean.class, "pin", pinInfo(a, pin), "amount", amount, "tax", 0, "total", amount, "paymentTime", System.currentTimeMillis()));
			}
			case "GET customer/payment/instrument/getAll":
				return json(pins(a));
			case "GET customer/payment/instrument/default":
				a.defaultPin = pin(a, q.get("pinID"), 404).id;
				return ok();
			case "GET customer/payment/instrument/deactivate":
				a.pins.remove(pin(a, q.get("pinID"), 404));
				if (q.get("pinID").equals(a.defaultPin)) a.defaultPin = a.pins.isEmpty() ? null : a.pins.get(0).id;
				return ok();
			case "GET customer/payment/reports/v2/balance":
				return json(balance(a));
			case "GET customer/payment/reports/v2/all_non_trip/transactions": {
				List<TransactionBean> r = new ArrayList<>();
				int count = intOr(q, "count", Integer.MAX_VALUE);
				long from = q.containsKey("fromDate") ? (long) num(q, "fromDate") : 0, to = q.containsKey("toDate") ? (long) num(q, "toDate") : Long.MAX_VALUE;
				for (Store.Tx t : a.transactions) {
					if (r.size() < count && t.time >= from && t.time <= to) {
						r.add(b(TransactionBean.class, "id", t.id, "date", new Date(t.time), "description", t.description, "amount", t.amount, "curency", Store.CURRENCY,
							"currency", Store.CURRENCY, "transactionType", t.type, "transactionTypeExt", t.type, "reverse", false, "stamp_create_at_gmt", t.time));
					}
				}
				return json(r);
			}
			case "GET customer/invitation/referral":
				return json(referral(a, String.valueOf(q.get("referralCode")).trim(), q.get("promoCode"), "true".equals(q.get("validate_code_only"))));
			case "GET customer/message/getVoice":
				return bytes("application/octet-stream", voice(a, intOr(q, "msgID", 0)).data);
			case "GET customer/message/ackVoice":
				voice(a, intOr(q, "msgID", 0)).acknowledged = true;
				return ok();
			case "GET solr/customer/revgeocoding": {
				double lat = num(q, "latitude"), lon = num(q, "longitude");
				Object[] pl = store.placesNear(lat, lon).get(0);
				if (Store.distanceM(lat, lon, (Double) pl[2], (Double) pl[3]) > 2000) return json(new JsonObject());
				return json(solr(pl));
			}
			case "GET solr/customer/geocoding": {
				String s = String.valueOf(q.get("search")).trim().toLowerCase(Locale.ROOT);
				List<MSolrBean> r = new ArrayList<>();
				for (Object[] pl : store.placesNear(store.cityLat, store.cityLon)) {
					if (!s.isEmpty() && (pl[0] + " " + pl[1]).toLowerCase(Locale.ROOT).contains(s)) r.add(solr(pl));
				}
				return json(r);
			}
			case "GET solr/customer/around": {
				double lat = num(q, "latitude"), lon = num(q, "longitude");
				List<ServerResponse_AroundMe._Item> r = new ArrayList<>();
				for (Object[] pl : store.placesNear(lat, lon)) {
					double d = Store.distanceM(lat, lon, (Double) pl[2], (Double) pl[3]);
					if (d > 3000 || r.size() >= 10) break;
					r.add(b(ServerResponse_AroundMe._Item.class, "formattedAddressShort", pl[0], "formattedAddress", pl[1] + ", " + pl[0],
						"formattedAddressTrans", List.of((String) pl[0]), "latitude", pl[2], "longitide", pl[3], "distance", Math.round(d)));
				}
				return json(r);
			}
			case "GET customer/reports/last_trips/period": {
				long from = (long) num(q, "fromDate"), to = (long) num(q, "toDate");
				List<TripHistoryBean> r = new ArrayList<>();
				for (Store.Order o : a.history) {
					if (o.created >= from && o.created <= to && (intOr(q, "data_mode", 2) == 3 || "COMPLETED".equals(o.status))) r.add(trip(a, o));
				}
				return json(r);
			}
			default:
				return customerApiWithIds(a, m, p, q, body);
		}
	}

	private Resp customerApiWithIds(Store.Account a, String m, String p, Map<String, String> q, byte[] body) {
		String[] s = p.split("/");
		String last = dec(s[s.length - 1]);
		if (p.startsWith("customer/profile/poi/") && (m.equals("POST") || m.equals("DELETE"))) {
			Store.Poi poi = null;
			for (Store.Poi x : a.pois) {
				if (String.valueOf(x.id).equals(last)) poi = x;
			}
			if (poi == null) throw new Fail(404, "No such address");
			if (m.equals("DELETE")) a.pois.remove(poi);
			else updatePoi(poi, obj(body));
			return ok();
		}
		if (m.equals("GET") && p.startsWith("customer/profile/driver/info/")) return json(driverInfo(a, driver(last)));
		if (m.equals("POST") && p.startsWith("customer/favourite/")) {
			Store.Driver d = driver(last);
			String action = String.valueOf(q.get("action")), now = store.beloved(a, d);
			if (!List.of("FAVOURITE", "BLACKLIST", "REMOVE").contains(action)) throw new Fail(400, "Bad action");
			if (action.equals(now) || action.equals("REMOVE") && now == null) return text(304, null, "");
			if (action.equals("REMOVE")) a.belovedDrivers.remove(d.id);
			else a.belovedDrivers.put(d.id, new Object[] {action, System.currentTimeMillis()});
			return ok();
		}
		if (m.equals("PUT") && p.startsWith("customer/voucher_usage/")) return json(voucher(a, last.trim().toUpperCase(Locale.ROOT)));
		if (m.equals("GET") && p.startsWith("customer/reports/last_trips/")) {
			int n = intOr(Map.of("n", last), "n", 10);
			List<TripHistoryBean> r = new ArrayList<>();
			for (Store.Order o : a.history) {
				if (r.size() < n && (intOr(q, "data_mode", 2) == 3 || "COMPLETED".equals(o.status))) r.add(trip(a, o));
			}
			return json(r);
		}
		if (m.equals("GET") && p.startsWith("customer/reports/trip_history/")) {
			for (Store.Order o : a.history) {
				if (String.valueOf(o.id).equals(last)) return json(trip(a, o));
			}
			throw new Fail(404, "No such trip");
		}
		if (m.equals("POST") && p.startsWith("customer/message/") && p.endsWith("/sendVoice")) {
			if (a.order == null || !String.valueOf(a.order.id).equals(dec(s[2]))) throw new Fail(500, "No such active order");
			Store.Voice v = new Store.Voice();
			v.id = store.nextId++; v.account = a; v.orderId = a.order.id; v.data = body;
			store.voices.put(v.id, v);
			return ok();
		}
		throw new Fail(404, "Not found: " + p);
	}

	// -- profile

	private CustomerInfoBean customerInfo(Store.Account a) {
		return b(CustomerInfoBean.class, "email", a.email, "operatorName", Store.OPERATOR_NAME, "operatorID", 1, "operatorCurencyCode", Store.CURRENCY,
			"distributorName", Store.DISTRIBUTOR_NAME, "distributorPromoCode", a.distributor, "distributorID", 1, "firstName", a.firstName, "lastName", a.lastName,
			"imageURL", a.imageURL, "phoneNumber", a.phone, "countryCode", a.countryCode, "active", true, "gmtEpochTime", System.currentTimeMillis(),
			"dateRegistered", a.registered, "serverTimezone", "Europe/Sofia", "corporateUser", a.company != null, "companyName", a.company, "referralCode", a.referralCode,
			"referrable", !a.refCodeRegistered, "refCodeRegistered", a.refCodeRegistered, "ridingLimitationStatus", 0, "minAvailableBalance", 0L,
			"verifications", b(CustomerVerificationBean.class, "phoneVerified", a.phoneVerified, "cardVerified", !a.pins.isEmpty()));
	}

	private static void corporate(Store.Account a) {
		if (a.company == null) throw new Fail(403, "Not a corporate account");
	}

	/** The company's limits with what the employee's completed trips used of them this day, week and month. */
	private AccountLimitsUsageBean corpLimits(Store.Account a) {
		long now = System.currentTimeMillis();
		long[] since = {now - 86400000L, now - 7 * 86400000L, now - 30 * 86400000L};
		Object[] kv = {"accountHolder", a.company, "accountEmail", a.email, "accountStatus", "ACTIVE", "singleTransactionAmount", Store.CORP_SINGLE_TRIP};
		List<Object> all = new ArrayList<>(List.of(kv));
		String[] period = {"daily", "weekly", "monthly"};
		for (int i = 0; i < 3; i++) {
			long amount = 0, count = 0;
			for (Store.Order o : a.history) {
				if ("COMPLETED".equals(o.status) && o.created >= since[i]) { amount += o.totalPaid; count++; }
			}
			long[] l = Store.CORP_LIMITS[i];
			all.addAll(List.of(period[i] + "DebitTurnoverLimit", b(AccountLimitBean.class, "softLimit", l[0], "hardLimit", l[1], "usedLimit", amount),
				period[i] + "DebitTranCountLimit", b(AccountLimitBean.class, "softLimit", l[2], "hardLimit", l[3], "usedLimit", count)));
		}
		return b(AccountLimitsUsageBean.class, all.toArray());
	}

	private CombinedInfoBean combined(Store.Account a, Map<String, String> q) {
		List<TripStatusBean> statuses = new ArrayList<>();
		List<TripHistoryBean> trips = new ArrayList<>();
		for (Store.Order o : a.history) {
			if (statuses.size() < 10) statuses.add(b(TripStatusBean.class, "orderID", String.valueOf(o.id), "dateTime", tripDate(o.created),
				"stamp_create_at_gmt", o.created, "orderStatus", o.status));
			if (trips.size() < 10) trips.add(trip(a, o));
		}
		return b(CombinedInfoBean.class, "customerInfo", customerInfo(a), "balance", q.containsKey("balance") ? balance(a) : null,
			"activeOrder", a.order == null ? null : orderBean(a.order), "version", q.containsKey("pkg") ? version(q.get("pkg")) : null,
			"pins", q.containsKey("pin") ? pins(a) : null, "lastTrips", q.containsKey("lastTrips") ? trips : null,
			"lastTripsStatus", q.containsKey("lastTripsStatus") ? statuses : null, "srvCfg2Content", q.containsKey("srvCfg2") ? serverConfig() : null,
			"templates", List.of(), "pois", q.containsKey("poi") ? pois(a) : null);
	}

	private List<POIBean> pois(Store.Account a) {
		List<POIBean> r = new ArrayList<>();
		for (Store.Poi p : a.pois) r.add(b(POIBean.class, "poiID", p.id, "name", p.name, "address", p.address, "location", loc(p.lat, p.lon)));
		return r;
	}

	private static void updatePoi(Store.Poi poi, JsonObject o) {
		double[] l = point(o, "location");
		if (l == null || str(o, "name") == null) throw new Fail(400, "Name and location are required");
		poi.name = str(o, "name"); poi.address = str(o, "address"); poi.lat = l[0]; poi.lon = l[1];
	}

	private AccountBalanceBeanV2 balance(Store.Account a) {
		return b(AccountBalanceBeanV2.class, "balance", a.balance, "creditLimit", 0L, "availableBalance", a.balance, "currency", Store.CURRENCY);
	}

	private Resp phoneVerification(Store.Account a, Map<String, String> q, boolean verify) {
		String cc = String.valueOf(q.get("countryCode")).replaceAll("\\D", ""), ph = String.valueOf(q.get("phoneNumber")).replaceAll("\\D", "");
		int err;
		boolean other = false;
		for (Store.Account x : store.accounts.values()) other |= x != a && x.phoneVerified && cc.equals(x.countryCode) && ph.equals(x.phone);
		if (cc.isEmpty() || ph.length() < 6 || ph.length() > 12) {
			err = 904;
		} else if (a.phoneVerified && cc.equals(a.countryCode) && ph.equals(a.phone)) {
			err = 304;
		} else if (other) {
			err = 409;
		} else if (!verify) {
			a.pendingCountryCode = cc; a.pendingPhone = ph; a.pendingCode = String.format(Locale.ROOT, "%06d", store.rnd.nextInt(1000000));
			store.lastPhoneCode = a.pendingCode;
			err = 200;
		} else if (a.pendingCode == null || !cc.equals(a.pendingCountryCode) || !ph.equals(a.pendingPhone)) {
			err = 903;
		} else if (!a.pendingCode.equals(String.valueOf(q.get("code")).trim())) {
			err = 902;
		} else {
			a.countryCode = cc; a.phone = ph; a.phoneVerified = true; a.pendingCode = null;
			err = 200;
		}
		return json(b(CustomerVerificationResponse.class, "errCode", err, "countryCode", q.get("countryCode"), "phoneNumber", q.get("phoneNumber"), "verificationCodeLength", 6));
	}

	private String serverConfig() {
		ServerConfig c = new ServerConfig();
		List<ServerConfig._UX4_service_config> services = new ArrayList<>();
		int weight = 100;
		for (Object[] s : Store.SERVICES) {
			ServerConfig._UX4_service_config u = c.new _UX4_service_config();
			u.platform = "android"; u.lang = "any"; u.service_id = (Integer) s[0]; u.service_name = (String) s[1]; u.weight = weight--;
			u.service_icon = ((String) s[1]).toLowerCase(Locale.ROOT) + ".png";
			u.panel_1_home__text = (String) s[1];
			u.panel_2_confirm_order__text = s[1] + " taxi";
			u.panel_4_tariff_info__text = "Start " + money((Long) s[2]) + ", " + money((Long) s[3]) + "/km, " + money((Long) s[4]) + "/min";
			u.panel_5_home_tarrif_type__text = "Metered";
			services.add(u);
		}
		c.services_config_ux4_v3 = services.toArray(new ServerConfig._UX4_service_config[0]);
		ServerConfig._GlobalOperatorInfo op = new ServerConfig._GlobalOperatorInfo();
		op.id = 1; op.country_code = "BG"; op.country_name = "Bulgaria"; op.currency_code = Store.CURRENCY; op.language_code = "bg";
		op.distributor_promo_codes = store.distributorCodes.toArray(new String[0]);
		c.global_operators = new ServerConfig._GlobalOperatorInfo[] {op};
		ServerConfig._RegistrationPromoCode promo = new ServerConfig._RegistrationPromoCode();
		promo.code = "WELCOME5"; promo.value = store.vouchers.get("WELCOME5").intValue();
		c.global_valid_registration_promo_codes = new ServerConfig._RegistrationPromoCode[] {promo};
		List<ServerConfig._PushedText> texts = new ArrayList<>();
		for (String[] t : store.pushedTexts) {
			ServerConfig._PushedText x = new ServerConfig._PushedText();
			x.app_distributor_code = "any"; x.platform = "android"; x.account_type = "any"; x.lang = "default";
			x.push_text_type = t[0]; x.push_text_id = "pt" + texts.size(); x.menu_name = t[1]; x.text_title = t[2]; x.text_body = t[3];
			x.text_button_back = "Close"; x.text_button_action = "More"; x.url_button_action = base + "/EasyTaxiResources/pushed/" + texts.size() + ".html";
			x.open_url_in_web_view = true;
			texts.add(x);
		}
		c.pushed_texts = texts.toArray(new ServerConfig._PushedText[0]);
		c.global_card_topup_amounts = new long[] {1000, 2000, 5000};
		c.global__webview_url_support_screen_v2 = "/EasyTaxiResources/customerwebinfo/customerForms/custRedirect.html";
		c.global__phone_number_validation__min_digits = 6;
		c.global__phone_number_validation__max_digits = 12;
		c.global__require_phone_on_login_if_account_created_after__stamp_in_seconds = store.requirePhoneIfCreatedAfterSeconds;
		c.global__order_canceled_protection_count_for_level_1_warning = 3;
		c.global__order_canceled_protection_count_for_level_2_warning = 5;
		c.global__order_canceled_protection_block_time_in_minutes = 15;
		c.validate();
		return GSON.toJson(c);
	}

	// -- services, prices and orders

	private List<TaxiServiceMBean> services(double lat, double lon) {
		if (!store.covers(lat, lon)) return List.of();
		List<AreaServiceMBean> area = new ArrayList<>();
		for (Object[] s : Store.SERVICES) area.add(areaService(s));
		GlobalServiceMBean global = b(GlobalServiceMBean.class, "serviceID", 1, "serviceName", "Taxi", "serviceDescription", "Taxi on demand",
			"serviceAreaID", 1, "serviceAreaName", "City");
		return List.of(new TaxiServiceMBean(global, area));
	}

	private AreaServiceMBean areaService(Object[] s) {
		double r = store.radiusKm / 111.0;
		return b(AreaServiceMBean.class, "serviceID", s[0], "serviceName", s[1], "serviceDescription", s[1] + " taxi",
			"mbrBottomLeft", loc(store.cityLat - r, store.cityLon - r * 1.4), "mbrTopRight", loc(store.cityLat + r, store.cityLon + r * 1.4),
			"areaServiceTariff", List.of(b(AreaServiceTariffMBean.class, "timeFrom", 0, "timeTo", 1440, "bookingFare", 0L, "initialFare", s[2],
				"tripDistancePrice", s[3], "tripTimePrice", s[4], "timeInStayPrice", s[4], "minPrice", s[5])),
			"metaInfo", b(AreaServiceMetaInfoMBean.class, "onePointOrderAllowed", true, "twoPointOrderAllowed", true, "finishAtPointOne", false,
				"fareEstimationAvailable", true, "fareCalculationAvailable", true, "fareRuntimeProgressAvailable", false, "fareCalculationBeforeTrip", false,
				"elPaymentAllowed", true, "cashPaymentAllowed", true, "terminalPaymentAllowed", false, "paymentBeforeTrip", false,
				"supportInstantOrder", true, "supportFutureOrder", false, "supportCalendarOrder", false,
				"systemFAC", 1.0, "customerFACDefult", 1.0, "customerFACMin", 1.0, "customerFACMax", 1.0),
			"serviceParameters", List.of(b(AreaServiceParametersMBean.class, "name", "AIR_CONDITIONER", "value", true, "serviceID", s[0]),
				b(AreaServiceParametersMBean.class, "name", "PET_FRIENDLY", "value", false, "serviceID", s[0])));
	}

	private PriceListBean priceList(JsonObject o, boolean calculate) {
		double[] st = point(o, "start"), en = point(o, "end");
		List<PriceBean> r = new ArrayList<>();
		String area = str(o, "areaServiceID");
		if (st != null && en != null && store.covers(st[0], st[1])) {
			double[][] rt = Store.route(st[0], st[1], en[0], en[1]);
			double km = Store.routeLengthM(rt) / 1000, min = Store.minutesFor(km * 1000);
			for (Object[] s : Store.SERVICES) {
				if (area != null && !area.equals(String.valueOf(s[0]))) continue;
				r.add(b(PriceBean.class, "price", Store.price((Integer) s[0], km, min), "extraFee", 0, "tariffID", ((Integer) s[0]).longValue(),
					"ttl", System.currentTimeMillis() + 5 * 60000, "uncertanty", calculate ? 0 : 15, "encodedPolyline", Store.encodePolyline(rt),
					"measurableContext", String.format(Locale.ROOT, "{TIME_IN_TRIP=%.1f,DISTANCE=%.2f}", min, km), "customerFareAlteringCoef", 1.0f));
			}
		}
		return b(PriceListBean.class, "priceList", r);
	}

	private Resp createOrder(Store.Account a, byte[] body) {
		if (a.order != null) throw new Fail(409, "An order is already active");
		JsonObject o = obj(body);
		double[] st = point(o, "start"), en = point(o, "end");
		String area = str(o, "areaServiceID");
		if (st == null || area == null || Store.service(Integer.parseInt(area)) == null) throw new Fail(400, "Pickup point and service are required");
		if (!store.covers(st[0], st[1])) throw new Fail(416, 1, "The pickup point is outside the service area");
		Long fixed = null;
		if (o.has("serviceTariffParameters") && o.get("serviceTariffParameters").isJsonObject()) {
			String f = str(o.getAsJsonObject("serviceTariffParameters"), "fixedPrice");
			fixed = f == null ? null : Long.valueOf(f);
		}
		store.createOrder(a, GSON.fromJson(o, OrderRequestBean.class), Integer.parseInt(area), st[0], st[1], en == null ? null : en[0], en == null ? null : en[1],
			str(o, "startAddressResolved"), str(o, "endAddressResolved"), str(o, "note"), fixed);
		return ok();
	}

	private OrderResponseBean orderBean(Store.Order o) {
		Store.Driver d = o.driver;
		return b(OrderResponseBean.class, "orderID", o.id, "orderState", o.state, "request", o.request, "driverInfo", d == null ? null : driverInfo(o.account, d),
			"eta", d == null ? null : store.etaSeconds(o), "driverCapabilities", d == null ? null : "DRV_EL_PAYMENT,DRV_EL_PAYMENT_ASSISTED_CODE,DRV_VOICE", "price", o.price, "note", o.note, "serviceAreaID", 1, "phone", d == null ? null : "+3598880" + d.id,
			"clientCode1", o.codes == null ? null : o.codes[0], "clientCode2", o.codes == null ? null : o.codes[1], "clientCode3", o.codes == null ? null : o.codes[2],
			"tip1", o.tips == null ? 0 : o.tips[0], "tip2", o.tips == null ? 0 : o.tips[1], "tip3", o.tips == null ? 0 : o.tips[2],
			"serviceDispatchedTime", d == null ? null : new Date(o.dispatched), "orderTrackingLink", base + "/EasyTaxi/track/" + o.id,
			"car", d == null ? null : b(CarInfoBean.class, "carAlias", d.id, "carModel", d.car, "carRegistrationNumber", d.registration),
			"areaService", areaService(Store.service(o.service)));
	}

	private OrderPaymentInfoBean paymentInfo(Store.Account a) {
		Store.Order o = a.order;
		if (o == null) throw new Fail(404, "No active order");
		PriceDetailInfoBean[] details = new PriceDetailInfoBean[3];
		for (int i = 0; o.tips != null && i < 3; i++) {
			long total = Store.total(o, i), internal = Math.max(0, Math.min(a.balance, total));
			details[i] = b(PriceDetailInfoBean.class, "clientCode", o.codes[i], "tip", o.tips[i], "internalPaymentAmount", internal, "remainingAmount", total - internal);
		}
		return b(OrderPaymentInfoBean.class, "price", o.price, "priceDetail1", details[0], "priceDetail2", details[1], "priceDetail3", details[2]);
	}

	private Store.Driver driver(String id) {
		Store.Driver d = store.driver(id);
		if (d == null) throw new Fail(404, "No such driver");
		return d;
	}

	private DriverInfoBean driverInfo(Store.Account a, Store.Driver d) {
		Object[] fav = a.belovedDrivers.get(d.id);
		return b(DriverInfoBean.class, "name", d.name, "imageURL", "/img/d/" + d.id + ".png", "slogan", "Safe and friendly", "taxiCompanyName", Store.DISTRIBUTOR_NAME,
			"rating", d.rating, "driverAlias", d.id, "driverPersonalID", d.id, "lastKnownCoordinate", loc(d.lat, d.lon), "favouriteStatus", fav == null ? null : fav[0],
			"isELPaymentSupported", true, "votesCount", d.votes,
			"favouriteBlacklistCounts", b(FavouriteDriverStatus.class, "favouriteCount", store.belovedCount(d, "FAVOURITE"), "blacklistCount", store.belovedCount(d, "BLACKLIST")),
			"favouriteDriverBean", fav == null ? null : b(FavouriteDriverBean.class, "customerID", a.email, "driverPersonalID", d.id, "statusType", fav[0], "eventTime", new Date((Long) fav[1])));
	}

	private static String tripDate(long t) {
		SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("Europe/Sofia"));
		return f.format(new Date(t));
	}

	private TripHistoryBean trip(Store.Account a, Store.Order o) {
		Store.Driver d = o.driver;
		boolean done = "COMPLETED".equals(o.status);
		return b(TripHistoryBean.class, "dateTime", tripDate(o.created), "startAddress", o.startAddress, "destAddress", o.hasEnd ? o.endAddress : null,
			"locationStart", loc(o.startLat, o.startLon), "locationEnd", o.hasEnd ? loc(o.endLat, o.endLon) : null, "driverName", d == null ? null : d.name,
			"driverAlias", d == null ? null : d.id, "orderID", String.valueOf(o.id), "tripDistance", String.format(Locale.ROOT, "%.1f", o.distanceM / 1000.0),
			"tripDuration", String.valueOf(Math.round(o.durationS / 60.0)), "price", money(o.price), "paymentType", o.paymentType, "carNumber", d == null ? null : d.registration,
			"rating", o.rating, "taxiCompanyName", Store.DISTRIBUTOR_NAME, "tripCost", o.price, "internalPaymentAmount", o.internalAmount, "secondMethodAmount", o.secondAmount,
			"secondaryPaymentType", o.secondaryPaymentType, "driverInfoBean", d == null ? null : driverInfo(a, d), "orderStatus", o.status, "stamp_create_at_gmt", o.created,
			"tripDistanceInMeters", done ? o.distanceM : 0, "tripDuraionInSec", done ? o.durationS : 0, "realOrderRating", o.rating, "totalPaid", o.totalPaid);
	}

	private List<AddressLocationBean> endPoints(Store.Account a, double lat, double lon) {
		List<AddressLocationBean> r = new ArrayList<>();
		List<String> seen = new ArrayList<>();
		for (Store.Poi p : a.pois) {
			if (seen.add(p.address)) r.add(b(AddressLocationBean.class, "address", p.address, "location", loc(p.lat, p.lon)));
		}
		for (Store.Order o : a.history) {
			if (o.hasEnd && o.endAddress != null && !seen.contains(o.endAddress) && seen.add(o.endAddress)) {
				r.add(b(AddressLocationBean.class, "address", o.endAddress, "location", loc(o.endLat, o.endLon)));
			}
		}
		for (Object[] pl : store.placesNear(store.cityLat, store.cityLon)) {
			if (r.size() < 10 && Store.distanceM(lat, lon, (Double) pl[2], (Double) pl[3]) > 500 && !seen.contains(pl[1])) {
				r.add(b(AddressLocationBean.class, "address", pl[1] + ", " + pl[0], "location", loc((Double) pl[2], (Double) pl[3])));
			}
		}
		return r;
	}

	private MSolrBean solr(Object[] place) {
		return b(MSolrBean.class, "latitude", place[2], "longitide", place[3], "formattedAddressShort", place[1]);
	}

	private VenueClientBean venue(String code) {
		for (String[] v : VENUES) {
			if (!v[0].equalsIgnoreCase(String.valueOf(code).trim())) continue;
			Object[] pl = Store.PLACES[Integer.parseInt(v[1])];
			return b(VenueClientBean.class, "venueName", pl[0], "venueDescription", pl[1], "areaServiceID", 11, "serviceAreaID", 1,
				"lat", String.valueOf(Store.round6(store.cityLat + (Double) pl[2])), "lon", String.valueOf(Store.round6(store.cityLon + (Double) pl[3])), "isActive", true, "code", v[0],
				"distributorID", 1, "logo", "/img/logo.png");
		}
		throw new Fail(404, "No such venue");
	}

	// -- payments, vouchers, referrals

	private Store.Pin pin(Store.Account a, String id, int errorCode) {
		for (Store.Pin p : a.pins) {
			if (p.id.equals(id)) return p;
		}
		throw new Fail(errorCode, "No such payment instrument");
	}

	private PINInfoBean pinInfo(Store.Account a, Store.Pin p) {
		return b(PINInfoBean.class, "bank", "Test Bank", "country", "BG", "expires", p.expires, "id", p.id, "isDefault", p.id.equals(a.defaultPin),
			"issuer", p.issuer, "name", p.name, "type", 1);
	}

	private PINInfoListBean pins(Store.Account a) {
		List<PINInfoBean> r = new ArrayList<>();
		for (Store.Pin p : a.pins) r.add(pinInfo(a, p));
		return b(PINInfoListBean.class, "pinList", r);
	}

	/** The card vendor's page: opening it registers a card for the account and returns to the app through epayts://. */
	private Resp cardRegistrationPage(String key, Map<String, String> q) {
		String[] reg = store.pinRegistrations.remove(key);
		Store.Account a = reg == null ? null : store.account(reg[0]);
		if (a == null) throw new Fail(404, "Unknown or used registration key");
		String target = "epayts://authagain";
		if (!"1".equals(q.get("cancel"))) {
			store.addPin(a);
			target = "epayts://authok";
		}
		return text(302, HTML, "<html><body><a href=\"" + target + "\">Back to the app</a></body></html>").header("Location", target);
	}

	private VoucherUsageBean voucher(Store.Account a, String code) {
		Long value = store.vouchers.get(code);
		VoucherUsageBean.VoucherUsageStatus st = value == null ? VoucherUsageBean.VoucherUsageStatus.VOUCHER_NOT_FOUND
			: a.usedVouchers.contains(code) ? VoucherUsageBean.VoucherUsageStatus.VOUCHER_ALREADY_UESED : VoucherUsageBean.VoucherUsageStatus.ACCEPTED;
		if (st == VoucherUsageBean.VoucherUsageStatus.ACCEPTED) {
			a.usedVouchers.add(code);
			store.addTx(a, "TOPUP_VOUCHER", value, "Voucher " + code);
		}
		return b(VoucherUsageBean.class, "voucherUsageStatus", st.getName(), "voucherUsageStatusCode", st.getCode(), "voucherValue", value == null ? null : value.intValue(),
			"serialNumber", code, "voucherIssuerName", Store.DISTRIBUTOR_NAME, "multiIssuedVoucher", false,
			"campaignSuccessMessage", st == VoucherUsageBean.VoucherUsageStatus.ACCEPTED ? "You received " + money(value) + " " + Store.CURRENCY : null);
	}

	private RefCodeRegistrationResponse referral(Store.Account a, String code, String promoCode, boolean validateOnly) {
		Store.Account ref = store.accountByReferral(code);
		Store.Driver d = ref == null ? store.driver(code) : null;
		RefCodeRegistrationResponse.RefCodeRegistration st;
		if (code.length() != 7 || ref == null && (d == null || !d.referralCode.equalsIgnoreCase(code))) st = RefCodeRegistrationResponse.RefCodeRegistration.REFCODE_NOT_FOUND;
		else if (ref == a) st = RefCodeRegistrationResponse.RefCodeRegistration.UNTRUSTED_REFEREE;
		else if (a.refCodeRegistered) st = RefCodeRegistrationResponse.RefCodeRegistration.REFCODE_ALREADY_REGISTERED;
		else if (promoCode != null && !promoCode.isEmpty() && store.distributorCode(promoCode) == null) st = RefCodeRegistrationResponse.RefCodeRegistration.PROMOCODE_NOT_MATCH;
		else st = RefCodeRegistrationResponse.RefCodeRegistration.SUCCESS;
		boolean ok = st == RefCodeRegistrationResponse.RefCodeRegistration.SUCCESS;
		if (ok && !validateOnly) {
			a.refCodeRegistered = true;
			store.addTx(a, "REFFERAL_BONUS", 500, "Referral code " + code);
			if (ref != null) store.addTx(ref, "REFFERAL_BONUS", 500, "Referral bonus for " + a.email);
			if (d != null) a.belovedDrivers.put(d.id, new Object[] {"FAVOURITE", System.currentTimeMillis()});
		}
		return b(RefCodeRegistrationResponse.class, "registrationStatus", st.getStatus(), "registrationCode", st.getCode(), "bonusAmount", ok ? 500L : 0L,
			"referralBonusAmount", ok && ref != null ? 500L : 0L, "driver", d != null, "addedAsFavoriteDriver", ok && d != null && !validateOnly);
	}

	private Store.Voice voice(Store.Account a, int id) {
		Store.Voice v = store.voices.get(id);
		if (v == null || v.account != a || !v.fromDriver) throw new Fail(404, "No such message");
		return v;
	}

	// -- static resources and third-party style services

	private Resp resource(String m, String p, Map<String, String> q, byte[] body) {
		if (p.equals("terms/terms.html")) {
			return text(200, HTML, "<html><body><h1>Terms and conditions</h1><p>" + Store.DISTRIBUTOR_NAME
				+ " arranges taxi rides between customers and drivers. Prices follow the tariff shown in the app.</p></body></html>");
		}
		if (p.matches("mapps(_pl_click)?/srv/srv_cfg2")) return text(200, JSON, serverConfig());
		if (p.matches("pushed/\\d+\\.html")) {
			int i = Integer.parseInt(p.substring(7, p.length() - 5));
			if (i >= store.pushedTexts.size()) throw new Fail(404, "No such text");
			String[] t = store.pushedTexts.get(i);
			return text(200, HTML, "<html><body><h1>" + t[2] + "</h1><p>" + t[3] + "</p></body></html>");
		}
		if (p.matches("mapps(_pl_click)?/srv/droid/.+")) {
			String icon = p.substring(p.lastIndexOf('/') + 1);
			for (int i = 0; i < Store.SERVICES.length; i++) {
				if (icon.startsWith(((String) Store.SERVICES[i][1]).toLowerCase(Locale.ROOT))) return bytes("image/png", png(i == 0 ? new Color(250, 190, 0) : new Color(30, 30, 30)));
			}
			throw new Fail(404, "No such icon");
		}
		if (p.equals("customerwebinfo/customerForms/custRedirect.html")) {
			if (m.equals("POST")) {
				store.supportTickets.add(form(new String(body, StandardCharsets.UTF_8)));
				return text(200, HTML, "<html><body>Thank you, ticket " + store.supportTickets.size() + " was received.</body></html>");
			}
			StringBuilder b = new StringBuilder("<html><body><form method=\"POST\">");
			for (Map.Entry<String, String> e : q.entrySet()) {
				b.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"").append(e.getValue().replace("\"", "&quot;")).append("\"/>");
			}
			return text(200, HTML, b.append("<textarea name=\"message\"></textarea><input type=\"submit\"/></form></body></html>").toString());
		}
		throw new Fail(404, "No such resource");
	}

	private Resp trackPage(String id) {
		for (Store.Account a : store.accounts.values()) {
			Store.Order o = a.order;
			if (o != null && String.valueOf(o.id).equals(id)) {
				String drv = o.driver == null ? "searching" : o.driver.name + " at " + String.format(Locale.ROOT, "%.5f,%.5f", o.driver.lat, o.driver.lon);
				return text(200, HTML, "<html><body>Order " + o.id + ": " + o.state + ", " + drv + "</body></html>");
			}
		}
		throw new Fail(404, "The trip is over");
	}

	/** GraphHopper-style route answer for point=lat,lon&point=lat,lon with an encoded polyline. */
	private Resp routing(String rawQuery) {
		List<double[]> pts = new ArrayList<>();
		for (String part : String.valueOf(rawQuery).split("&")) {
			if (!part.startsWith("point=")) continue;
			String[] ll = dec(part.substring(6)).split(",");
			pts.add(new double[] {Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())});
		}
		if (pts.size() < 2) throw new Fail(400, "Two points are required");
		// Only the first two point parameters are used and any further ones are ignored, whereas
		// GraphHopper routes through every point given; no other GraphHopper parameter is read.
		double[][] rt = Store.route(pts.get(0)[0], pts.get(0)[1], pts.get(1)[0], pts.get(1)[1]);
		PathBean path = new PathBean();
		path.distance = (float) Store.routeLengthM(rt);
		path.points = Store.encodePolyline(rt);
		RouteBean r = new RouteBean();
		r.paths = List.of(path);
		JsonObject o = GSON.toJsonTree(r).getAsJsonObject();
		o.getAsJsonArray("paths").get(0).getAsJsonObject().addProperty("time", Math.round(Store.minutesFor(path.distance) * 60000));
		return json(o);
	}

	private Resp exModuleConfig() {
		JsonObject o = GSON.toJsonTree(new ExServerConfig()).getAsJsonObject();
		o.add("googleGeocodingKeys", new JsonArray());
		o.add("ex_modules", GSON.toJsonTree(store.exModules));
		return json(o);
	}

	private Resp logUpload(String len, byte[] body) {
		if (!String.valueOf(body.length).equals(len)) throw new Fail(400, "Length mismatch");
		store.uploadedLogs.add(form(new String(body, StandardCharsets.UTF_8)));
		return text(200, "text/plain; charset=UTF-8", "<TAXISTARS_RESPONSE_START>OK<TAXISTARS_RESPONSE_END>");
	}

	private Resp tokenInfo(String token) {
		String[] t = store.socialTokens.get(token);
		if (t == null || !"googleTokenId".equals(t[0])) {
			return text(400, JSON, "{\"error\":\"invalid_token\",\"error_description\":\"Invalid Value\"}");
		}
		// Unlike Google's tokeninfo, no signature or expiry is checked: the token is only looked
		// up in the store, aud is always LocalBackend.GOOGLE_CLIENT_ID, sub comes from the
		// e-mail's hash code rather than an account ID, email_verified is always "true" and exp is
		// always one hour from now instead of the token's own expiry.
		JsonObject o = new JsonObject();
		o.addProperty("iss", "https://accounts.google.com");
		o.addProperty("aud", LocalBackend.GOOGLE_CLIENT_ID);
		o.addProperty("sub", String.valueOf(Math.abs(t[1].hashCode())));
		o.addProperty("email", t[1]);
		o.addProperty("email_verified", "true");
		o.addProperty("name", t[2]);
		o.addProperty("exp", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
		return json(o);
	}
}
