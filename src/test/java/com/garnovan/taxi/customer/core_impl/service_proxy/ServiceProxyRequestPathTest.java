/*
 * Runs ServiceProxyMain against an HttpServer on a free loopback port whose handler plays a
 * form-login server and records every request. Each test sets credentials and calls
 * callAnyAPIToResestablishSession. The tests check, in turn, the sequence of requests and cookies
 * of a successful login, that rejected credentials end in AppUnauthorizedException, and that a 416
 * response with an extended-error header becomes AppServiceRequestFailed with code 4000 + n.
 */
package com.garnovan.taxi.customer.core_impl.service_proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.exceptions.AppUnauthorizedException;
import com.garnovan.core.lib.api_impl.IPAddressResolver;
import com.garnovan.core.lib.api_impl.net.ClassicURLCommunicator;
import com.garnovan.taxi.customer.core_impl.config.CustomerConfigProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ServiceProxyBase -> ServerRequest -> communicator against a small server that speaks the form login. */
@RunWith(RobolectricTestRunner.class)
public class ServiceProxyRequestPathTest {

	private HttpServer server;
	private final List<String> seen = new ArrayList<>();
	/**
	 * -1 leaves the 416 branch off; any value from 0 up makes logged-in requests fail with that
	 * number.
	 */
	private int extendedError = -1;
	private ServiceProxyMain proxy;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the operating system pick a free port, which is read back for the resolver
		// below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		CustomerConfigProvider config = new CustomerConfigProvider();
		config.setIpResolver(new IPAddressResolver("127.0.0.1", server.getAddress().getPort()));
		proxy = new ServiceProxyMain() { };
		proxy.setConfigProvider(config);
		proxy.setComm(new ClassicURLCommunicator());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Synchronized so that exchanges do not add to the shared list at the same time. Each entry is
	 * "method lastPathSegment cookie", for example "POST j_security_check tmp1".
	 */
	private synchronized void handle(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		seen.add(ex.getRequestMethod() + " " + path.substring(path.lastIndexOf('/') + 1) + " " + cookie);
		ex.getResponseHeaders().add("X-Taxistars", "true");
		int status = 200;
		if (path.endsWith("j_security_check")) {
			String body = read(ex.getRequestBody());
			if ("tmp1".equals(cookie) && body.contains("j_username=a%40b.c") && body.contains("j_password=pw")) {
				status = 302;
				ex.getResponseHeaders().add("Location", "http://127.0.0.1/EasyTaxi/api/customer/profile/check_session");
			} else {
				ex.getResponseHeaders().add("LOGIN", "REJECTED");
			}
		} else if (cookie == null) {
			ex.getResponseHeaders().add("LOGIN", "REQUIRED");
			ex.getResponseHeaders().add("Set-Cookie", "tmp1");
		} else if ("tmp1".equals(cookie)) {
			ex.getResponseHeaders().add("Set-Cookie", "sess2");
		} else if (extendedError >= 0) {
			status = 416;
			ex.getResponseHeaders().add("X-Taxistars-Extended-Error", "" + extendedError);
		}
		// Every response has this same JSON body, including the 302 and 416 ones.
		byte[] out = "{\"value\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/**
	 * Drains the request body and decodes it as UTF-8 for the credential check.
	 */
	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		return b.toString("UTF-8");
	}

	@Test
	public void loginHeaderStartsFormLoginThenRequestIsRetriedWithNewSession() {
		proxy.setCredentials("email", "a@b.c", "pw");
		proxy.callAnyAPIToResestablishSession();
		// Entries 0, 2 and the last are checked; entry 1 between them is not.
		assertEquals("GET check_session null", seen.get(0));
		assertEquals("POST j_security_check tmp1", seen.get(2));
		// The original call is repeated last, now carrying the session cookie handed out after the
		// login.
		assertEquals("GET check_session sess2", seen.get(seen.size() - 1));
	}

	@Test
	public void wrongPasswordIsUnauthorized() {
		proxy.setCredentials("email", "a@b.c", "bad");
		try {
			proxy.callAnyAPIToResestablishSession();
			fail();
		} catch (AppUnauthorizedException e) {
			// The POST shows the login was attempted before the exception.
			assertTrue(seen.contains("POST j_security_check tmp1"));
		}
	}

	@Test
	public void extendedError416BecomesCode4000PlusN() {
		proxy.setCredentials("email", "a@b.c", "pw");
		// This first call performs the login, so the next request carries sess2 and reaches the
		// 416 branch.
		proxy.callAnyAPIToResestablishSession();
		extendedError = 7;
		try {
			proxy.callAnyAPIToResestablishSession();
			fail();
		} catch (AppServiceRequestFailed e) {
			// The header's 7 is added to 4000, giving 4007.
			assertEquals(4007, e.getResponseCode());
		}
	}
}
