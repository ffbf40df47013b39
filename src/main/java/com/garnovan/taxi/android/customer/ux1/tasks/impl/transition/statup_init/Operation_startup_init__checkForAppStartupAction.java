/*
 * Decides at startup whether the server has an app action to show, and if so sends the user to the
 * server action screen. With saved credentials, it reads a cached config from static preferences
 * and starts a background refresh. Without them, it queries each server prefix in turn until one
 * succeeds. A server config is accepted only if its SHA-256 checksum, AES-encrypted and
 * Base64-encoded, matches a key value fetched from the same server. Requests and verification
 * share the static fields hack_last_pack and hack_last__appActionsRawContent.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition.statup_init;

import com.garnovan.core.lib.api.exceptions.AppRuntimeException;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.api_impl.net.JsonDataPostProcessor;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.AppTransitionExceptionForNewScreen;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConstants;
import com.garnovan.taxi.android.customer.ux1.model.ServerAppActions;
import com.garnovan.taxi.android.customer.ux1.model.ServerAppActionsKey;
import com.garnovan.taxi.android.customer.ux1.model.StartupAuthTransitionModel;
import com.garnovan.taxi.android.customer.ux1.uinew.screens.info.ServerAppActionScreen;
import com.garnovan.taxi.android.customer.ux1.utils.GlobalStaticData;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Operation_startup_init__checkForAppStartupAction {
	private static final boolean DEBUG = false;

	/**
	 * Holds the request pack from the latest loadParsedObject call, so callers can read the raw
	 * response text after parsing.
	 */
	public static CommonRequestPack hack_last_pack;


	public static void execute(SingletonsHolder singletonsHolder) {
		final StartupAuthTransitionModel startupAuthTransitionModel = singletonsHolder.model.startupAuthModel;
		// The flag is set before the work runs, so a failed check is not retried in the same
		// startup model.
		if (startupAuthTransitionModel.startup.isDone__checkForAppStartupAction) {
			return;
		}
		startupAuthTransitionModel.startup.isDone__checkForAppStartupAction = true;
		execute_impl(singletonsHolder);
	}

	private static void execute_impl(final SingletonsHolder singletonsHolder) {
		final ServerAppActions._ActionLocalization appActions;

		String name = singletonsHolder.preferences.getCustomerUsername();
		String pass = singletonsHolder.preferences.getCustomerPassword();
		// Users with saved credentials get the cached result at once instead of waiting on the
		// network; new users wait for the blocking server check.
		if (name.length() != 0 && pass.length() != 0) {
			appActions = verify_cached_value_only(singletonsHolder);
		} else {
			appActions = execute_real_server_checks(singletonsHolder);
		}

		// A null result means no action, or that every check failed; startup then carries on
		// normally.
		if (appActions != null) {
			GlobalStaticData.hack_serverAppActionOnStartup = appActions;

			throw AppTransitionExceptionForNewScreen.create(ServerAppActionScreen.class, null, UIConstants.REPLACE_TOP_SCREEN_WITHOUT_ANIMATION);
		}
	}

	private static final String LAST_APP_ACTIONS_RAW = "LAST_APP_ACTIONS_RAW";
	/**
	 * After each processAppActions call this holds the raw config text if that call passed
	 * verification, and null if it did not.
	 */
	private static volatile String hack_last__appActionsRawContent;

	/**
	 * Returns the action parsed from the cached raw config, and null if no config is cached or it
	 * cannot be parsed. The refresh thread is started even when the cache is empty, so the next
	 * startup can use its result.
	 */
	private static ServerAppActions._ActionLocalization verify_cached_value_only(final SingletonsHolder singletonsHolder) {
		String appActionsRawContent = StaticPreferences.getString(LAST_APP_ACTIONS_RAW);

		// refresh the cached value from the server in the background
		new Thread(new Runnable() {
			@Override
			public void run() {
				L.registerThread("check");

				try {
					// Waits ten seconds before refreshing; its result only updates the cached
					// preference and is not shown in this run.
					U.sleep(10 * 1000);
					execute_real_server_checks(singletonsHolder);


				} catch (Throwable t) {
					L.warn("  x in execute_real_server_checks", t);
				}
			}
		}).start();

		// An empty cache means no server config has yet passed verification on this device.
		if (appActionsRawContent.length() == 0) {
			return null;
		}

		try {
			JsonDataPostProcessor<ServerAppActions> appActionsResultProcessor = new JsonDataPostProcessor<ServerAppActions>(ServerAppActions.class, true);
			appActionsResultProcessor.dataPostProcess(appActionsRawContent);

			return appActionsResultProcessor.result.find_url_info_url_action();

		} catch (Throwable t) {
			L.warn("  x in analyze appActionsRawContent", t);
			return null;
		}
	}

	/**
	 * Tries the prefixes in order and stops at the first one whose config verifies, saving that
	 * raw text for later startups. A verified config can still yield a null action. Null is
	 * returned when every prefix fails.
	 */
	private static ServerAppActions._ActionLocalization execute_real_server_checks(SingletonsHolder singletonsHolder) {
		final String[] allServerPrefixes = getAllServerPrefixes();

		for (int i = 0; i < allServerPrefixes.length; i++) {
			String oneRawUrl = allServerPrefixes[i];
			// When the configured server name contains the secondary API host, the primary host in
			// each prefix is replaced by it.
			if (DevConstants.env_server_name.indexOf("api2.rides-service.example") != -1) {
				oneRawUrl = oneRawUrl.replace("api.rides-service.example", "api2.rides-service.example");
			}

			ServerAppActions._ActionLocalization res = processAppActions(singletonsHolder, oneRawUrl);
			if (hack_last__appActionsRawContent != null) {
				StaticPreferences.putString(LAST_APP_ACTIONS_RAW, hack_last__appActionsRawContent);

				return res;
			}
		}

		return null;
	}

	private static Cipher getCipher(int mode) throws Exception {
		// AES accepts only 16, 24 or 32 byte keys, so the UTF-8 form of the key must have one of
		// those lengths or init throws.
		byte[] dataBytes = encryptionKey.getBytes("UTF-8");

		SecretKeySpec secretKeySpec = new SecretKeySpec(dataBytes, "AES");

		// The transformation names no mode or padding, so the provider's defaults apply on both
		// sides of the comparison.
		Cipher cipher = Cipher.getInstance("AES");

		cipher.init(mode, secretKeySpec);
		return cipher;
	}

	/**
	 * Returns the SHA-256 digest of the UTF-8 text as Base64; the 32-byte digest always gives 44
	 * characters.
	 */
	private static String checksum(String s) throws Exception {
		byte[] bytesOfMessage = s.getBytes("UTF-8");

		MessageDigest crypt = MessageDigest.getInstance("SHA-256");
		byte[] digest = crypt.digest(bytesOfMessage);

		return Base64Encoder.encode(digest);
	}

	private static String encrypt(String data) throws Exception {
		byte[] res = getCipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8"));

		String b64_encrypted_checksum = Base64Encoder.encode(res);

		return b64_encrypted_checksum;
	}

	private static final String encryptionKey = "AES_KEY_HOLDER16";

	/**
	 * Lists signed decimal byte values, so {1, -2} becomes "1, -2" and an empty array gives "".
	 */
	public static String byteArrayDebugInfo(byte[] bs) {
		String res = "";
		for (int i = 0; i < bs.length; i++) {
			if (i > 0) {
				res += ", ";
			}

			res += bs[i];
		}

		return res;
	}


	private static String[] getAllServerPrefixes() {
		return new String[] {
				"http://api.rides-service.example",
		"http://mirror.rides-backup.example",
		};
	}

	/**
	 * Fetches the config and its key, then recomputes the key from the raw config text. cur_phase
	 * records the step reached, for the log line if anything throws. Every failure is caught and
	 * logged, and null is returned.
	 */
	private static ServerAppActions._ActionLocalization processAppActions(SingletonsHolder singletonsHolder, String prefix) {
		String cur_phase = "init";

		try {
			String app_cfg_url = prefix + "/EasyTaxiResources/mapps/srv/app_cfg";
			String app_cfg_key_url = prefix + "/EasyTaxiResources/mapps/srv/value";

			cur_phase = "load_app_cfg";
			ServerAppActions appActions = loadParsedObject(singletonsHolder, app_cfg_url, ServerAppActions.class);
			appActions.validate();

			// The raw text must be read before the second load, because that load replaces
			// hack_last_pack.
			String app_cfg_raw = hack_last_pack.r.content;

			cur_phase = "load_app_cfg_key";
			ServerAppActionsKey appActionsKey = loadParsedObject(singletonsHolder, app_cfg_key_url, ServerAppActionsKey.class);
			appActionsKey.validate();

			String expected_app_cfg_key = appActionsKey.value;

			cur_phase = "checksum";
			String cur_checksum = checksum(app_cfg_raw);

			cur_phase = "encrypt";
			String encryped_app_cfg_checksum = encrypt(cur_checksum);

			cur_phase = "veryfy_encrypt";

			// The remote key must equal Base64(AES(Base64(SHA-256(raw config)))); any mismatch
			// rejects the whole config under code 7007.
			if (!expected_app_cfg_key.equals(encryped_app_cfg_checksum)) {
				throw new AppServiceRequestFailed(7007,
						"expected [" + expected_app_cfg_key + "] calculated [" + encryped_app_cfg_checksum + "]");
			}

			ServerAppActions._ActionLocalization res = appActions.find_url_info_url_action();

			hack_last__appActionsRawContent = app_cfg_raw;

			return res;

		} catch (Throwable t) {
			if (t instanceof AppRuntimeException) {
				// Expected request failures are logged with the message only; other throwables
				// also get a stack trace.
				L.warn("x in processAppActions [phase: " + cur_phase + ", baseurl: " + prefix + "] - x: " + t);
			} else {
				L.warn("x in processAppActions [phase: " + cur_phase + ", baseurl: " + prefix + "]", t);
			}

			// so we don't use old result
			hack_last__appActionsRawContent = null;

			return null;
		}
	}


	/**
	 * Standard Base64 with '+' and '/' and '=' padding, and no line breaks.
	 */
	private static class Base64Encoder {
		private static final char[] map1 = new char[64];
		static {
			int i=0;
			for (char c='A'; c<='Z'; c++)
				map1[i++] = c;
			for (char c='a'; c<='z'; c++)
				map1[i++] = c;
			for (char c='0'; c<='9'; c++)
				map1[i++] = c;
			map1[i++] = '+';
			map1[i++] = '/';
		}

		// Mapping table from Base64 characters to 6-bit nibbles.
		private static final byte[] map2 = new byte[128];

		static {
			for (int i = 0; i < map2.length; i++) {
				map2[i] = -1;
			}

			for (int i = 0; i < 64; i++) {
				map2[map1[i]] = (byte) i;
			}
		}

		public static String encode(byte[] in) {
			return encode(in, 0, in.length);
		}

		public static String encode(byte[] in, int offset, int length) {
			// For a 32-byte input, oDataLen is (128+2)/3 = 43 and oLen is (34/3)*4 = 44, so a
			// single '=' pads the last group.
			int oDataLen = (length * 4+2) / 3;       // output length without padding
			int oLen = ((length + 2) / 3) * 4;       // output length including padding
			char[] out = new char[oLen];
			int ip = offset;
			int iEnd = offset + length;
			int op = 0;
			while (ip < iEnd) {
				int i0 = in[ip++] & 0xff;
				int i1 = ip < iEnd ? in[ip++] & 0xff : 0;
				int i2 = ip < iEnd ? in[ip++] & 0xff : 0;
				int o0 = i0 >>> 2;
				int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
				int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
				int o3 = i2 & 0x3F;
				out[op++] = map1[o0];
				out[op++] = map1[o1];
				// Positions at or past oDataLen belong to input bytes that do not exist and are
				// filled with '='.
				out[op] = op < oDataLen ? map1[o2] : '=';
				op++;
				out[op] = op < oDataLen ? map1[o3] : '=';
				op++;
			}
			return new String(out);
		}

	}

	/**
	 * Runs a blocking GET whose response text is parsed into resultClass, and returns the parsed
	 * object.
	 */
	public static <TResult> TResult loadParsedObject(final SingletonsHolder singletonsHolder, String url, Class<TResult> resultClass) {
		// Cleared first so that a failed request leaves null here instead of a stale pack from an
		// earlier call.
		hack_last_pack = null;

		JsonDataPostProcessor<TResult> result = new JsonDataPostProcessor<TResult>(resultClass, true);

		CommonRequestPack pack = new CommonRequestPack(url, RequestMethod.GET);
		pack.setResponseIsText(null);
		pack.dataPostProcessor = result;

		singletonsHolder.communicator.doProcessRequest(pack);

		hack_last_pack = pack;

		return result.result;
	}

}
