/*
 * Performs one HTTP exchange for a CommonRequestPack over HttpURLConnection and turns its outcome
 * into fields on pack.r or into exceptions. downloadPack optionally times the call.
 * downloadPackImpl builds the final URL and opens a direct or proxied connection, and
 * downloadPackInfo sends headers and any body. downloadPackInfoImpl then reads the status, headers
 * and both response streams and decides between success and AppServiceRequestFailed. Throughout,
 * pack.tmpCommunicationPhase is overwritten with a step marker so a failure can be tied to the
 * step that was running, and pack.r.responseDebugInfo builds up a text trace that logResponseError
 * later passes to L.warn; getSLLErrorType and its two name mappers classify a thrown exception
 * into the integer codes declared at the top.
 */
package com.garnovan.core.lib.api_impl.net;

import android.os.SystemClock;
import android.util.Base64;
import android.util.Pair;

import com.garnovan.core.lib.api.exceptions.AppNetworkException;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.exceptions.AppUnknownException;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.RequestProperties;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class ClassicURLCommunicatorUtils {
	/**
	 * Integer classes returned by getSLLErrorType: 110 for an unresolved host, 3xx values for
	 * plain transport failures and 2xx values for failures seen on TLS connections. The two name
	 * mappers below turn each code into a long or a short label.
	 */
	public static final int IO_RESOLVE_ERROR_UNKNOWN_HOST = 110;

	/**
	 * The connect-phase codes here and their SSL_ counterparts below are split by whether the
	 * exception text mentions "(port 443)": with it the SSL_ code is chosen, without it the IO_
	 * code.
	 */
	public static final int IO_CONNECT_ERROR_NETWORK_UNREACHABLE = 321;
	public static final int IO_CONNECT_ERROR_NO_ROUTE_TO_HOST = 322;
	public static final int IO_CONNECT_ECONNREFUSED = 323;
	public static final int IO_CONNECT_ERROR_FAILED_TO_CONNECT = 324;
	public static final int IO_CONNECT_ERROR_FAILED_CONN_TIMED_OUT = 325;

	/**
	 * Fallback for a ConnectException whose text matches none of the four connect patterns.
	 */
	public static final int IO_CONNECT_ERROR = 330;

	/**
	 * Returned when the exception message carries the "Throwable while reading input stream" text
	 * that downloadPackInfoImpl builds when it wraps a non-IOException from the response stream.
	 */
	public static final int IO_THROWABLE_WHILE_READING = 360;

	/**
	 * Last resort for an IOException that matches no text pattern and no more specific subclass.
	 */
	public static final int IO_GENERAL_ERROR = 361;

	public static final int SSL_CONNECT_ERROR_NETWORK_UNREACHABLE = 221;
	public static final int SSL_CONNECT_ERROR_NO_ROUTE_TO_HOST = 222;
	public static final int SSL_CONNECT_ERROR_CONN_REFUSED = 223;
	public static final int SSL_CONNECT_ERROR_FAILED_TO_CONNECT = 224;
	public static final int SSL_CONNECT_ERROR_FAILED_CONN_TIMED_OUT = 231;

	/**
	 * Picked only when the exception text contains "javax.net.ssl", based on the wording that
	 * follows it.
	 */
	public static final int SSL_ERROR_CONN_CLOSED_BY_PEER = 232;
	public static final int SSL_ERROR_CONN_TIMED_OUT = 233;
	public static final int SSL_ERROR_CONN_RESET_BY_PEER = 234;
	public static final int SSL_ERROR_CONN_REFUSED = 235;
	public static final int SSL_ERROR_CONN_ABORT = 236;

	public static final int SSL_ERROR_SSL_HANDSHAKE_FAILED = 241;
	public static final int SSL_ERROR_SSL_HANDSHAKE_ABORTED = 242;
	public static final int SSL_ERROR_SSL_HANDSHAKE_TIMED_OUT = 243;

	/**
	 * Certificate outcomes, also taken from the "javax.net.ssl" branch, except the hostname case,
	 * which is matched on its wording anywhere in the text.
	 */
	public static final int SSL_ERROR_CANNOT_VALIDATE_CERTIFICATE_NO_TRUST_ANCHOR = 251;
	public static final int SSL_ERROR_CANNOT_VALIDATE_CERTIFICATE_INVALID_HOSTNAME = 252;
	public static final int SSL_ERROR_CANNOT_VALIDATE_CERTIFICATE_INVALID_TIME = 253;
	public static final int SSL_ERROR_CANNOT_VALIDATE_CERTIFICATE = 254;

	/**
	 * Any "javax.net.ssl" text that matches none of the specific TLS patterns.
	 */
	public static final int SSL_GENERAL_ERROR = 260;

	/**
	 * Read-side and transport failures. Most are matched by message text; 342, 343 and 350 are
	 * matched by exception class, and only after every text pattern has failed.
	 */
	public static final int IO_GENERAL_TIMEOUT = 342;
	public static final int IO_GENERAL_EOF = 343;
	public static final int IO_UNEXPECTED_RESPONSE_CODE_FOR_CONNECT = 344;
	public static final int IO_UNEXPECTED_STATUS_LINE = 345;
	public static final int IO_UNEXPECTED_END_OF_STREAM = 346;
	public static final int IO_RECVFROM_ETIMEDOUT = 341;
	public static final int IO_RECVFROM_ECONNREFUSED = 347;
	public static final int IO_RECVFROM_ECONNRESET = 348;

	public static final int IO_SOCKET_CLOSED = 349;
	public static final int IO_INTERRUPTED_IO_EXCEPTION = 350;
	public static final int IO_SOFTWARE_CAUSED_CONNECTION_ABORT = 351;
	public static final int IO_NETWORK_IS_UNREACHABLE = 352;
	public static final int IO_SENDTO_FAILED_CONNECTION_TIMED_OUT = 353;
	public static final int IO_NO_ROUTE_TO_HOST = 354;
	public static final int IO_EACCES_PERMISSION_DENIED = 355;

	/**
	 * Returned for any Throwable that is not an IOException, before any text is examined.
	 */
	public static final int NOT_IO_EXCEPTION = 100;

	/**
	 * Sends the request half of an exchange on an opened conn that must not be connected yet,
	 * since request properties can only be changed before connecting. It adds the session cookie,
	 * the pack headers, "Connection: close" and the optional body, hands reading to
	 * downloadPackInfoImpl, and finally passes a one-line summary to L.log. A null sessionId means
	 * no cookie header.
	 */
	public static void downloadPackInfo(CommonRequestPack pack, HttpURLConnection conn, String sessionId) throws IOException {
		String cookiePropertyName = COOKIE_PROPERTY_NAME;

		pack.tmpCommunicationPhase = "download_1";

		boolean disableDetailedLogging;
		boolean enableDumpTrafficDetails;

		{
			// Details are suppressed unless dumpNetworkTraffic is on, and are suppressed in all
			// cases for warning uploads and map tiles; the two URL checks below add fixed resource
			// paths to the suppressed set.
			disableDetailedLogging = (!DevConstants.dumpNetworkTraffic) || pack.internalWarningsUpload || pack.isMapTileRequest;

			// Overrides suppression for the request line only. With dumpNetworkTraffic on and
			// internalWarningsUpload set, disableDetailedLogging is true, yet the request line
			// still goes to L.log with a " ** warn ** " prefix while header and body lines stay
			// hidden.
			enableDumpTrafficDetails = (DevConstants.dumpNetworkTraffic && pack.internalWarningsUpload);

			if (pack.url.indexOf("203.0.113.10:80/EasyTaxi/img/")!=-1) {
				disableDetailedLogging = true;
			}

			if (pack.url.indexOf("203.0.113.10:80/EasyTaxiResources/mapps/srv/")!=-1) {
				disableDetailedLogging = true;
			}
		}

		{
			// Recorded unconditionally, so the trace used by logResponseError names the request
			// even when nothing goes to L.log here.
			pack.r.responseDebugInfo.append("\r\n  request: "+pack.getShortDebugInfo());
		}

		if ((!disableDetailedLogging) || enableDumpTrafficDetails) {
			String s = "";

			// Builds tags step by step: a text response with a session sent over direct https
			// gives " [text] [ses] sdirect: POST " followed by the URL. The s prefix reflects
			// enforceHttps, and proxy versus direct reflects useHTTPProxy.
			s += (pack.responseIsText)?" [text]":"[ bin]";

			if (sessionId!=null) {
				s += " [ses]";
			}

			if (enableDumpTrafficDetails) {
				s = " ** warn ** "+s;
			}

			s += (pack.enforceHttps)?((pack.useHTTPProxy)?" sproxy: ":" sdirect: "):((pack.useHTTPProxy)?" proxy: ":" direct: ");
			s += ""+pack.requestMethod+" "+pack.url;

            L.log("[request] ["+pack.getPackId()+"] "+s);
		}

		if (sessionId!=null) {
			// the session cookie value is kept out of logs and debug info
			if (!disableDetailedLogging) {
				L.log("[request] ["+pack.getPackId()+"] "+"addRequestProperty ["+cookiePropertyName+", <hidden>]");
			}

			pack.r.responseDebugInfo.append("\r\n  addRequestProperty ["+cookiePropertyName+", <hidden>]");
			// addRequestProperty appends rather than replaces, so any Cookie value already present
			// stays alongside the session one. A "Cookie" entry in requestPropertiesForSet below
			// would replace both, because it is applied afterwards.
			conn.addRequestProperty(cookiePropertyName, sessionId);
		}

		{
			// A null array counts as empty. Set entries run first and replace any earlier value
			// for their key; add entries then append values, so an add entry for the same key ends
			// up next to the set value instead of replacing it.
			RequestProperties[] _otherRequestProperties = (pack.requestPropertiesForSet==null)?new RequestProperties[]{}:pack.requestPropertiesForSet;

			for(int i=0;i<_otherRequestProperties.length;i++) {
				if (!disableDetailedLogging) {
                    L.log("[request] [" + pack.getPackId() + "] " + "setRequestProperty [" + _otherRequestProperties[i].getKey() + ", " + _otherRequestProperties[i].getValue() + "]");
                }

				pack.r.responseDebugInfo.append("\r\n  setRequestProperty ["+_otherRequestProperties[i].getKey()+", "+_otherRequestProperties[i].getValue()+"]");
				conn.setRequestProperty(_otherRequestProperties[i].getKey(), _otherRequestProperties[i].getValue());
			}

			RequestProperties[] _extraRequestProperties = (pack.requestPropertiesForAdd==null)?new RequestProperties[]{}:pack.requestPropertiesForAdd;
			for(int i=0;i<_extraRequestProperties.length;i++) {
				if (!disableDetailedLogging) {
                    L.log("[request] [" + pack.getPackId() + "] " + "addRequestProperty [" + _extraRequestProperties[i].getKey() + ", " + _extraRequestProperties[i].getValue() + "]");
                }

				pack.r.responseDebugInfo.append("\r\n  addRequestProperty ["+_extraRequestProperties[i].getKey()+", "+_extraRequestProperties[i].getValue()+"]");
				conn.addRequestProperty(_extraRequestProperties[i].getKey(), _extraRequestProperties[i].getValue());
			}
		}

		// Applied after the pack's own headers, so it overrides any Connection value they
		// supplied; the server is asked to close the socket after this single response.
		conn.setRequestProperty("Connection", "close");

		if (!disableDetailedLogging) {
			// Text bodies go to L.log verbatim, byte bodies only by their length.
			if (pack.postDataString!=null) {
                L.log("[request] ["+pack.getPackId()+"] "+"postDataString: "+pack.postDataString);
            } else if (pack.postData!=null) {
                L.log("[request] ["+pack.getPackId()+"] "+"postData: <"+pack.postData.length+" bytes>");
            }
		}

        pack.tmpCommunicationPhase = "download_z20";
		// The string body wins and is re-encoded as UTF-8 into postData. When both bodies are
		// present and resetCounter is above zero, the existing postData is simply overwritten; at
		// zero or below, the pair is rejected with a RuntimeException before anything is sent.
		if (pack.postDataString!=null) {
			if ((pack.postData!=null) && (pack.resetCounter <= 0)) {
				L.warn("(pack.postData != null && pack.postDataString != null) while (pack.resetCounter == 0) - throw error");
				throw new RuntimeException("(pack.postData != null && pack.postDataString != null)");
			}
			
			pack.tmpCommunicationPhase = "download_z20";
			pack.postData = pack.postDataString.getBytes("UTF-8");
			pack.tmpCommunicationPhase = "download_z22";
        }

        OutputStream os = null;
        try {
            // Without a body no output stream is opened, and the connection is made later by
            // getResponseCode.
            if (pack.postData != null) {
                pack.tmpCommunicationPhase = "download_z23";

                {
                    pack.r.responseDebugInfo.append("\r\n  request post data len: " + pack.postData.length);

                    // Guarded separately so that a failure while building debug text cannot abort
                    // the request.
                    try {
                        boolean isString = (pack.postDataString != null);
                        if (isString) {
                            pack.r.responseDebugInfo.append("\r\n  request post data ]]" + pack.postDataString + "[[");
                        }
                    } catch (Throwable x) {
                        L.warn(" x in pack.r.responseDebugInfo.append [" + pack.originalUrl + "] - x: " + x);
                        pack.r.responseDebugInfo.append("\r\n  x in pack.r.responseDebugInfo.append");
                    }
                }

                pack.tmpCommunicationPhase = "download_z25";
                // Must come before getOutputStream, which rejects a connection without doOutput;
                // for HttpURLConnection that call is also what opens the connection.
                conn.setDoOutput(true);

                pack.tmpCommunicationPhase = "download_z26";
                os = conn.getOutputStream();

                pack.tmpCommunicationPhase = "download_z27";
                os.write(pack.postData, 0, pack.postData.length);

                {
                    pack.tmpCommunicationPhase = "download_z28";
                    os.flush();
                }

                pack.tmpCommunicationPhase = "download_z29";
            }

        } finally {
            // The stream is closed even when writing fails, and close errors are swallowed so they
            // do not replace the exception from the write.
            if (os==null) {
            } else {
                try {
                    os.close();
                    os = null;
                } catch (Throwable x) {
                }
            }
        }

        pack.tmpCommunicationPhase = "download_3";
		
		// Runs only after the body has been flushed and closed; any exception it throws skips the
		// summary below.
		downloadPackInfoImpl(pack, conn);

        pack.tmpCommunicationPhase = "download_4";
		
		{
			if (!disableDetailedLogging) {
				// The summary gives the byte count for binary responses. It gives only the
				// character count when logOnlySummaryForResponse is set or a login header came
				// back, and the full text otherwise.
				boolean contains = pack.r.tmpResponseContainsLoginHeader;

				if (contains) {
                    L.log("[request] [" + pack.getPackId() + "] " + "contains login header (isRequired: "+pack.r.tmpResponseContainsLoginHeader_isRequired+", isRejected: "+pack.r.tmpResponseContainsLoginHeader_isRejected+", header: "+pack.r.responseHeader_LOGIN+")");
                }

				if (!pack.responseIsText) {
					L.log("[request] ["+pack.getPackId()+"] "+"response: "+"]<"+pack.r.contentBuf.length+" bytes>["); 
				} else if (pack.logOnlySummaryForResponse) {
					L.log("[request] ["+pack.getPackId()+"] "+"response: "+"]<"+pack.r.content.length()+" chars>[");
				} else if (contains) {
					L.log("[request] ["+pack.getPackId()+"] "+"response: "+"]<"+pack.r.content.length()+" chars>[");
				} else {
					L.log("[request] ["+pack.getPackId()+"] "+"response: "+"]"+pack.r.content+"[");
				}
			}
		}
	}
	
	/**
	 * Reads the response of the connection prepared by downloadPackInfo: status, selected headers,
	 * and the input and error bodies. It then either stores decoded content on pack.r or throws.
	 * Exceptions from the input stream are held back until the status has been judged, so an
	 * HTTP-level failure is reported as AppServiceRequestFailed in preference to the stream error.
	 */
	private static void downloadPackInfoImpl(CommonRequestPack pack, HttpURLConnection conn) throws IOException {
		boolean disableDetailedLogging;
		
		{
			// Same suppression rule as in downloadPackInfo, without the warning-upload override.
			disableDetailedLogging = (!DevConstants.dumpNetworkTraffic)||pack.internalWarningsUpload||pack.isMapTileRequest;
			
			if (pack.url.indexOf("203.0.113.10:80/EasyTaxi/img/")!=-1) {
				disableDetailedLogging = true;
			}

			if (pack.url.indexOf("203.0.113.10:80/EasyTaxiResources/mapps/srv/")!=-1) {
				disableDetailedLogging = true;
			}
		}

        try {
            // -1 marks a code not yet read, so a failure inside the simulation hook or
            // getResponseCode leaves that value on pack.r.
            pack.r.responseCode = -1;

            // With the simulation flag on, https requests fail here with a SocketTimeoutException
            // before any status is read.
            simulate_test_error_pre_process(pack);

            try {
                pack.tmpCommunicationPhase = "download_21";
                // getResponseCode connects if needed and reads the status line; if it fails, it is
                // tried exactly once more below.
                pack.r.responseCode = conn.getResponseCode();
                pack.tmpCommunicationPhase = "download_22";
            } catch (Throwable x) {
                // On the retry, an IllegalStateException whose text contains "state: " becomes an
                // AppNetworkException around a new IOException. Any other IllegalStateException is
                // reported as an AppUnknownException wrapping the first failure, and other
                // exceptions from the retry propagate unchanged.
                try {
                    pack.tmpCommunicationPhase = "download_21x";
                    pack.r.responseCode = conn.getResponseCode();
                } catch (IllegalStateException x2) {
                    String xString2 = "" + x2;

                    if (x2 instanceof IllegalStateException && xString2.indexOf("state: ") != -1) {
                        L.warn("   ** IllegalStateException in conn.getResponseCode [url: " + pack.url + "]", x2);
                        throw new AppNetworkException(new IOException("" + x2));
                    }
                    throw new AppUnknownException(x);
                }
            }

            pack.tmpCommunicationPhase = "download_23";
            pack.r.responseMessage = conn.getResponseMessage();

            pack.tmpCommunicationPhase = "download_24";

            // Values outside 1..999 are normalised to 901. For example, the -1 that
            // HttpURLConnection returns for a response that is not valid HTTP becomes 901, which
            // fails the 2xx check below and is reported with that code.
            if ((pack.r.responseCode <= 0) || (pack.r.responseCode > 999)) {
                if (!pack.internalWarningsUpload) {
                    L.warn("  ** bad response code [" + pack.r.responseCode + "]");
                }
                pack.r.responseCode = 901;
            }

            String contentType = conn.getContentType();
            // getContentLength gives -1 when the length is unknown, so the trace can show "-1".
            String contentLength = "" + conn.getContentLength();
            String usingProxy = "" + conn.usingProxy();
            String instanceFollowRedirects = "" + conn.getInstanceFollowRedirects();

            pack.r.responseHeader_Location = conn.getHeaderField("Location");

            pack.r.responseHeader_Content_Type = contentType;

            // Kept for decoding the body below, where it takes precedence over the pack's own
            // encoding.
            String contentEncoding = extractCharsetFromContentType(contentType);

            pack.r.responseHeader_LOGIN = conn.getHeaderField(LOGIN_HTTP_HEADER);
            // The three login flags are written only when the header is present; the comparisons
            // with "REQUIRED" and "REJECTED" are exact and case-sensitive.
            if (pack.r.responseHeader_LOGIN != null) {
                pack.r.tmpResponseContainsLoginHeader = true;
                pack.r.tmpResponseContainsLoginHeader_isRequired = LOGIN_REQUIRED.equals(pack.r.responseHeader_LOGIN);
                pack.r.tmpResponseContainsLoginHeader_isRejected = LOGIN_REJECTED.equals(pack.r.responseHeader_LOGIN);
            }

            pack.r.responseHeader_X_Taxistars = conn.getHeaderField(XHEADER_TAXISTARS_SERVER);
            pack.r.responseHeader_X_Taxistars_Need_Upgrade = conn.getHeaderField(XHEADER_TAXISTARS_UPGRADE_REQUIRED);
            // The error-message header is Base64 text decoded as UTF-8, and the extended-code
            // header is an integer. A missing or unparsable value yields null and 0 respectively.
            pack.r.responseHeader_X_Taxistars_Error_Message = extractBase64EncodedText(conn.getHeaderField(XHEADER_TAXISTARS_ERROR_MESSAGE));
            pack.r.responseHeader_X_Taxistars_Extended_Error_Code = extractExtendedErrorCode(conn.getHeaderField(XHEADER_TAXISTARS_EXTENDED_ERROR_CODE));

            pack.r.responseHeader_Set_Cookie = conn.getHeaderField(COOKIE_RESPONSE_PROPERTY_NAME);

            // Compared with pack.url to detect that the connection ended at a different URL; any
            // difference is noted in the trace and passed to L.warn below.
            pack.r.tmp_url_after_download = "" + conn.getURL();

            if ((pack.r.tmp_url_after_create == null) || (!pack.r.tmp_url_after_create.equals(pack.url))) {
                pack.r.responseDebugInfo.append("\r\n  ** url_on_  create: " + pack.r.tmp_url_after_create);
            }

            if ((pack.r.tmp_url_after_download == null) || (!pack.r.tmp_url_after_download.equals(pack.url))) {
                pack.r.responseDebugInfo.append("\r\n  ** url_on_download: " + pack.r.tmp_url_after_download);
            }

            pack.r.responseDebugInfo.append("\r\n  responseCode: " + pack.r.responseCode + ", responseMessage: " + pack.r.responseMessage);
            if (pack.r.responseHeader_X_Taxistars_Error_Message != null) {
                pack.r.responseDebugInfo.append(", taxistarsMessage: " + pack.r.responseHeader_X_Taxistars_Error_Message);
            }
            pack.r.responseDebugInfo.append(", contentType: " + contentType + ", contentLen: " + contentLength + ", usingProxy: " + usingProxy + ", instanceFollowRedirects: " + instanceFollowRedirects + ", location: " + pack.r.responseHeader_Location);

            {
                // Copies at most 100 headers into the trace, stopping at the first index that has
                // no key.
                for (int i = 0; i < 100; i++) {
                    String hKey = conn.getHeaderFieldKey(i);
                    String hVal = conn.getHeaderField(i);
                    if (hKey == null) {
                        break;
                    }
                    pack.r.responseDebugInfo.append("\r\n  header[" + i + "] => [" + hKey + "] / [" + hVal + "]");
                }
            }

            pack.r.responseDebugInfo.append("\r\n");

            if ((pack.r.tmp_url_after_download == null) || (!pack.r.tmp_url_after_download.equals(pack.url))) {
                if (!pack.internalWarningsUpload) {
                    L.warn("  ** [diff URLs] [1] getPackId [" + pack.getPackId() + "]");
                    L.warn("  ** [diff URLs] [2] redirected_url: [" + pack.r.tmp_url_after_download + "]");
                    L.warn("  ** [diff URLs] [3] pack.url: [" + pack.url + "]");
                }
            }

            // The same status and header data go to L.log only when dumpNetworkTrafficDetails is
            // on and detailed logging is not suppressed.
            if (!disableDetailedLogging && DevConstants.dumpNetworkTrafficDetails) {
                L.log("          [" + pack.getPackId() + "] " + "  responseCode: " + pack.r.responseCode + ", responseMessage: " + pack.r.responseMessage + ", contentType: " + contentType + ", contentLen: " + contentLength + ", usingProxy: " + usingProxy + ", instanceFollowRedirects: " + instanceFollowRedirects + ", location: " + pack.r.responseHeader_Location);
                for (int i = 0; i < 100; i++) {
                    String hKey = conn.getHeaderFieldKey(i);
                    String hVal = conn.getHeaderField(i);
                    if (hKey == null) {
                        break;
                    }
                    L.log("          [" + pack.getPackId() + "] " + "  header[" + i + "] => [" + hKey + "] / [" + hVal + "]");
                }
            }

            pack.tmpCommunicationPhase = "download_25";

            // Failure state from reading the success body. inputStreamIOX is set only for
            // IOExceptions, so they can be rethrown as they are; other Throwables are wrapped
            // later.
            Throwable inputStreamX = null;
            IOException inputStreamIOX = null;
            // communication phase at the moment reading the input stream failed
            String inputStreamPhase = null;
            Throwable errorStreamX = null;

            byte[] inputStreamBuf = null;

            {
                InputStream inputStream = null;

                try {
                    pack.tmpCommunicationPhase = "download_31";

                    // For status codes of 400 and above, HttpURLConnection throws here instead of
                    // returning a stream, so an error response's body is only reachable through
                    // getErrorStream below.
                    inputStream = conn.getInputStream();

                    pack.tmpCommunicationPhase = "download_32";

                    if (inputStream != null) {
                        inputStreamBuf = loadContent(inputStream);
                    }
                } catch (IOException x) {
                    // The phase is captured at the moment of failure because later steps overwrite
                    // tmpCommunicationPhase; it is restored just before rethrowing.
                    inputStreamPhase = pack.tmpCommunicationPhase;
                    inputStreamBuf = null;
                    inputStreamX = x;
                    inputStreamIOX = x;
                } catch (Throwable x) {
                    inputStreamPhase = pack.tmpCommunicationPhase;
                    inputStreamBuf = null;
                    inputStreamX = x;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                            inputStream = null;
                        } catch (Throwable x) {
                        }
                    }
                }
            }

            byte[] errorStreamBuf = null;

            InputStream errorStream = null;
            try {
                pack.tmpCommunicationPhase = "download_41";

                // getErrorStream returns null when there is no error body, in which case
                // errorStreamBuf stays null. Read failures here are kept only for the error report
                // and are never thrown.
                errorStream = conn.getErrorStream();

                pack.tmpCommunicationPhase = "download_42";

                if (errorStream != null) {
                    errorStreamBuf = loadContent(errorStream);
                }
            } catch (Throwable x) {
                errorStreamBuf = null;
                errorStreamX = x;
            } finally {
                if (errorStream != null) {
                    try {
                        errorStream.close();
                        errorStream = null;
                    } catch (Throwable x) {
                    }
                }
            }

            {
                // In simulation mode the hook first overwrites the response code, message,
                // Location and marker header on pack.r, then this replaces both bodies with empty
                // arrays, so every decision below sees the faked response.
                Pair<byte[], byte[]> _simulated = simulate_test_error_post_process(pack);

                if (_simulated != null) {
                    inputStreamBuf = _simulated.first;
                    errorStreamBuf = _simulated.second;
                }
            }

            pack.tmpCommunicationPhase = "download_51";

            // All four conditions must hold: hack_internalLoginSeqRequestAfterSessionToken is set,
            // the status is 403, the message is exactly "Forbidden", and the marker header is
            // absent.
            boolean isProbablyNotLoggedIn = pack.hack_internalLoginSeqRequestAfterSessionToken;

            isProbablyNotLoggedIn = isProbablyNotLoggedIn && (pack.r.responseCode == 403);
            isProbablyNotLoggedIn = isProbablyNotLoggedIn && ("Forbidden".equals(pack.r.responseMessage));
            isProbablyNotLoggedIn = isProbablyNotLoggedIn && (pack.r.responseHeader_X_Taxistars == null);

            boolean isAfterLogin = pack.url.indexOf("j_security_check") != -1;
            // isCustomerStateRequest requires requiresOmgSession, a POST, a "j_security_check" URL
            // and a 302 or 303 status; its only effect is to suppress the error report further
            // down.
            boolean isCustomerStateRequest = pack.requiresOmgSession;

            isCustomerStateRequest = isCustomerStateRequest && "POST".equals("" + pack.requestMethod);

            {
                isCustomerStateRequest = isCustomerStateRequest && (pack.url.indexOf("j_security_check") != -1);
                isCustomerStateRequest = isCustomerStateRequest && ((pack.r.responseCode == 302) || (pack.r.responseCode == 303));
            }

            pack.tmpCommunicationPhase = "download_52";

            // Decides whether a missing or non-"true" marker header fails the request. It starts
            // true when requiresTaxistarsHeader is set and the request does not look like a lost
            // login. For text responses with requiresOmgSession but no requiresTaxistarsHeader it
            // is forced true, unless the URL is the login check or the lost-login test matched;
            // binary responses only get a warning.
            boolean headerErrorAlreadyLoggedErrors = pack.requiresTaxistarsHeader && !isProbablyNotLoggedIn;

            if (pack.responseIsText) {
                if (pack.requiresOmgSession && isAfterLogin) {
                } else if (pack.requiresOmgSession && isProbablyNotLoggedIn) {
                } else {
                    if (pack.requiresOmgSession && (!pack.requiresTaxistarsHeader)) {
                        L.warn("   ** (pack.requiresOmgSession) && (!pack.requiresTaxistarsHeader) for text data - should we force requiresTaxistarsHeader ?? [" + pack.originalUrl + "]");
                        headerErrorAlreadyLoggedErrors = true;
                    }
                }
            } else {
                if (pack.requiresOmgSession && (!pack.requiresTaxistarsHeader)) {
                    L.warn("   ** (pack.requiresOmgSession) && (!pack.requiresTaxistarsHeader) for non-text data - should we force requiresTaxistarsHeader ?? [" + pack.originalUrl + "]");
                }
            }

            // This check comes before the status check, so even a 200 response fails here. The
            // error code is the status plus LOCAL_SERVICE_ERROR__MISSING_TAXISTARS_HEADER_MIN, and
            // err stays null when logWarnings is off.
            if (headerErrorAlreadyLoggedErrors && !"true".equals(pack.r.responseHeader_X_Taxistars)) {
                String err = null;

                if (pack.logWarnings) {
                    String _dbg = "(name: " + XHEADER_TAXISTARS_SERVER + ", value: " + pack.r.responseHeader_X_Taxistars + ")";

                    err = logResponseError("[no_header_" + pack.r.responseCode + "]", _dbg, pack, inputStreamBuf, errorStreamBuf, inputStreamX, errorStreamX);
                }

                throw new AppServiceRequestFailed(err, pack.r.responseCode + ServiceConstantsBase.LOCAL_SERVICE_ERROR__MISSING_TAXISTARS_HEADER_MIN, "Missing Taxistars header", null);
            }

            // Integer division selects 200..299: 204/100 is 2, while 301/100 is 3.
            boolean ok = (pack.r.responseCode / 100) == 2;

            pack.tmpCommunicationPhase = "download_53";

            // With allow3xxRedirect set, 301, 302 and 303 also count as success and go on to
            // content decoding; other 3xx codes still fail.
            if (pack.allow3xxRedirect) {
                if ((pack.r.responseCode == 301) || (pack.r.responseCode == 302) || (pack.r.responseCode == 303)) {
                    ok = true;
                }
            }

            // known error responses that are not logged as warnings
            boolean ignore_error_404 = false;
            boolean ignore_error_500 = false;
            boolean ignore_error_geocode = false;

            // A 304 reply to a POST on the favourites path is treated as success.
            if (pack.r.responseCode == 304) {
                if ("POST".equals("" + pack.requestMethod)) {
                    if (pack.url.indexOf("/EasyTaxi/api/customer/favourite/") != -1) {
                        ok = true;
                    }
                }
            }

            // The 404 and 500 cases for the image path only silence the error report; ok stays
            // false and the request still throws.
            if (pack.r.responseCode == 404) {
                if ("GET".equals("" + pack.requestMethod)) {
                    if (pack.url.indexOf("//203.0.113.10/EasyTaxi/img/") != -1) {
                        ignore_error_404 = true;
                    }
                }
            }

            if (pack.r.responseCode == 500) {
                if ("GET".equals("" + pack.requestMethod)) {
                    if (pack.url.indexOf("//203.0.113.10/EasyTaxi/img/") != -1) {
                        ignore_error_500 = true;
                    }
                }
            }

            // A geocode 500 whose error body mentions results, status and UNKNOWN_ERROR is
            // likewise only kept out of the report; it still throws below.
            if (pack.r.responseCode == 500) {
                if ("GET".equals("" + pack.requestMethod)) {
                    if (pack.url.indexOf("maps.googleapis.com/maps/api/geocode") != -1) {
                        try {
                            // Decodes with the platform default charset. With no error body,
                            // errorStreamBuf is null, the constructor throws, and the catch leaves
                            // the flag false.
                            String s = new String(errorStreamBuf);

                            if ((s.indexOf("results") != -1) && (s.indexOf("status") != -1) && (s.indexOf("UNKNOWN_ERROR") != -1)) {
                                ignore_error_geocode = true;
                            }
                        } catch (Throwable x) {
                        }
                    }
                }
            }

            // Failure paths in order: the error is reported unless suppressed, and the returned
            // label becomes the exception message. A probable lost login wins next, then
            // throwError9xxxIfResponseIsNot2yy maps the status into the BAD_RESPONSE_CODE range;
            // otherwise the raw status is used.
            if (!ok) {
                String err = null;

                if (!isCustomerStateRequest && !ignore_error_404 && !ignore_error_500 && !ignore_error_geocode && pack.logWarnings) {
                    String _dbg = "executeServiceRequest (responseCode: " + pack.r.responseCode + ", responseMessage: " + pack.r.responseMessage + ", request: " + pack.requestMethod + " " + pack.url + ")";

                    err = logResponseError("[error_" + pack.r.responseCode + "]", _dbg, pack, inputStreamBuf, errorStreamBuf, inputStreamX, errorStreamX);
                }

                if (isProbablyNotLoggedIn) {
                    throw new AppServiceRequestFailed(err, ServiceConstantsBase.LOCAL_SERVICE_ERROR__MAYBE_INCOMPATIBLE_CREDENTIALS_INTERNAL, "Maybe incompatible account type", null);
                }

                if (pack.throwError9xxxIfResponseIsNot2yy) {
                    throw new AppServiceRequestFailed(err, ServiceConstantsBase.LOCAL_SERVICE_ERROR__BAD_RESPONSE_CODE_MIN + pack.r.responseCode, "bad response code [" + pack.r.responseCode + "]", null);
                }

                int zErrCode = pack.r.responseCode;

                // For the extended-error status, the extended header picks an offset from
                // CODE_MIN. A header of "7" gives CODE_MIN + 7, while 150 or a negative value
                // triggers a warning and becomes CODE_MIN + 0; a missing or non-numeric header
                // also gives CODE_MIN + 0 through extractExtendedErrorCode.
                if (zErrCode == ServiceConstantsBase.SERVER_SERVICE_ERROR__ERROR_WITH_EXTENDED_CODE) {
                    int r = pack.r.responseHeader_X_Taxistars_Extended_Error_Code;

                    if ((r < 0) || (r > 99)) {
                        L.warn("  * unexpected extendedErrorCode [" + r + "]");
                        r = 0;
                    }

                    zErrCode = ServiceConstantsBase.SERVER_SERVICE_ERROR__EXTENDED_ERROR__CODE_MIN + r;
                }

                throw new AppServiceRequestFailed(err, zErrCode, pack.r.responseMessage, pack.r.responseHeader_X_Taxistars_Error_Message);
            }

            // Reached only for accepted statuses. A held-back stream IOException is rethrown
            // unchanged, with the phase at which it occurred restored.
            if (inputStreamIOX != null) {
                pack.tmpCommunicationPhase = inputStreamPhase;
                throw inputStreamIOX;
            }

            if (inputStreamX != null) {
                pack.tmpCommunicationPhase = inputStreamPhase;
                if (pack.logWarnings) {
                    L.warn("inputStreamX", inputStreamX);
                }
                // This wrapper text is what getSLLErrorType recognises as
                // IO_THROWABLE_WHILE_READING.
                throw new IOException("Throwable while reading input stream [" + inputStreamX + "]");
            }

            // The raw bytes are kept even for text responses.
            pack.r.contentBuf = inputStreamBuf;

            if (pack.responseIsText) {

                // Charset precedence is the Content-Type parameter, then
                // pack.responseContentEncoding, then UTF-8. An unknown charset name makes the
                // String constructor throw UnsupportedEncodingException out of this method.
                String charset = contentEncoding;
                if (charset == null) {
                    charset = pack.responseContentEncoding;
                }

                if (charset == null) {
                    charset = "UTF-8";
                }

                pack.r.content = new String(pack.r.contentBuf, charset);

                // Wrapper and tag processing runs for own-server protocol and for session
                // requests; only the session branch also checks the upgrade header for the exact
                // value "true".
                if (pack.ownServerProtocol) {
                    processWrappersAndTags(pack);
                } else if (pack.requiresOmgSession) {
                    processWrappersAndTags(pack);

                    if (XHEADER_TAXISTARS_DEF_VALUE.equals(pack.r.responseHeader_X_Taxistars_Need_Upgrade)) {
                        pack.r.tmpDetectedNeedUpgrade = true;
                        DevConstants.globalFlagDetectedNeedUpgrade = true;
                    }
                }
            }
        }catch(Throwable x) {
            throw x;
        }
	}
		
	/**
	 * Entry point for callers holding only decoded text. pack.r.content is passed as the response
	 * with no error body, so the shared formatter reports it on a single "[7] response" line.
	 */
	static String logResponseError(String errorCode, String logMessage, CommonRequestPack pack) {
    	return logResponseError(errorCode, logMessage, pack, pack.r.content, null, null, null, null);
    }

    /**
     * Converts both bodies to text with the platform default charset, using "null" for a missing
     * buffer and "xx" if conversion throws. Because errX is never null here, this path always
     * produces the separate input and error lines.
     */
    private static String logResponseError(String errorCode, String logMessage, CommonRequestPack pack, byte[] inputStreamBuf, byte[] errorStreamBuf, Throwable inputStreamX, Throwable errorStreamX) {
    	String inX;
    	String errX;
    	
    	if (inputStreamBuf!=null) {
	    	try {
	    		inX = new String(inputStreamBuf);
	    	} catch (Throwable x) {
	    		inX = "xx";
	    	}
    	} else {
    		inX = "null";
    	}

    	try {
    		errX = (errorStreamBuf!=null)?(new String(errorStreamBuf)):"null";
    	} catch (Throwable x) {
    		errX = "xx";
    	}
    	
    	// The input text fills both the slot used for error classification and the one that is
    	// reported.
    	return logResponseError(errorCode, logMessage, pack, inX, inX, errX, inputStreamX, errorStreamX);
    }

    /**
     * Builds a prefix from an error classification, the request route and errorCode, and passes
     * five or six lines to L.warn. It returns the classification, or null when nothing matched,
     * and callers use that return value as the exception message.
     */
    private static String logResponseError(String errorCode, String logMessage, CommonRequestPack pack, String inStBuf, String inputStreamBuf, String errorStreamBuf, Throwable inputStreamX, Throwable errorStreamX) {
        // Requests to the two fixed resource paths are not reported and get a fixed label instead.
        if (pack.url.indexOf("203.0.113.10:80/EasyTaxi/img/")!=-1) {
            return "image_error_on_as2";
        }
        if (pack.url.indexOf("203.0.113.10:80/EasyTaxiResources/mapps/srv/")!=-1) {
            return "image_error_on_as2";
        }

    	// Same route tags as the request line: s for enforceHttps, and proxy or direct from
    	// useHTTPProxy.
    	String _pref1 = (pack.enforceHttps)?((pack.useHTTPProxy)?"[sproxy]":"[sdirect]"):((pack.useHTTPProxy)?"[proxy]":"[direct]");
    	String _pref2 = null;

        // Coarse target group chosen by the first match: own server, then specific URL fragments,
        // otherwise "[z_other]".
        if (pack.isRequestForOwnServer) {
            _pref2 = "[ own]";
        } else if (pack.url.indexOf("EasyTaxi/api/customer/state")!=-1) {
            _pref2 = "[other_acc_type_?]";
        } else if (pack.url.indexOf("tiles.service.example")!=-1) {
            _pref2 = "[tiles]";
        } else if (pack.url.indexOf("maps.googleapis.com/maps/api/directions/json")!=-1) {
            _pref2 = "[route]";
        } else if (pack.url.indexOf("maps.googleapis.com")!=-1) {
            _pref2 = "[maps.googleapis]";
        } else {
            _pref2 = "[z_other]";
        }

    	// Classifiers are consulted in order, and the first non-null answer ends the search. The
    	// middleman check runs for all URLs reaching this point; which of the other two runs
    	// depends on isRequestForOwnServer.
    	String _ik = KnownMiddlemanTrafficHandler.isKnownMiddlemanError(pack, inStBuf, errorStreamBuf);

    	if (pack.isRequestForOwnServer && (_ik==null)) {
    		_ik = KnownOwnServerErrors.isKnownOwnServerError(pack);
    	}

    	if ((!pack.isRequestForOwnServer) && (_ik==null)) {
    		_ik = KnownNonOwnServerErrors.isKnownNonOwnServerError(pack, inStBuf);
    	}

    	String _pref = "";
    	
    	// For example, a known label "abc" with errorCode "[error_404]" on a direct own-server
    	// request yields "[net][abc][ own][error_404][direct]".
    	if (_ik!=null) {
    		_pref = "[net]["+_ik+"]"+_pref2+errorCode+_pref1;
    	} else {
    		_pref = "[net][ unknown]"+_pref2+errorCode+_pref1;
    	}
    	
    	L.warn(_pref+"[1] "+pack.requestMethod+" "+pack.url);
    	L.warn(_pref+"[2] "+logMessage);
    	L.warn(_pref+"[3] networkDebugInfo ]]"+pack.r.networkDebugInfo+"[[");
    	L.warn(_pref+"[4] responseDebugInfo ]]"+pack.r.responseDebugInfo+"[[");

        // A non-null error body selects the two-line form, giving each stream's text and
        // exception; otherwise only the response text is passed on.
        if (errorStreamBuf != null) {
            L.warn(_pref + "[5] inputStreamBuf ]]" + inputStreamBuf + "[[ ]]" + inputStreamX + "[[");
            L.warn(_pref + "[6] errorStreamBuf ]]" + errorStreamBuf + "[[ ]]" + errorStreamX + "[[");
        } else {
            L.warn(_pref + "[7] response ]]" + inStBuf + "[[");
        }

    	return _ik;
	}

	/**
	 * Header names and expected values read and written by the exchange above.
	 */
	public static final String COOKIE_PROPERTY_NAME = "Cookie";
	public static final String COOKIE_RESPONSE_PROPERTY_NAME = "Set-Cookie";

	public static final String LOGIN_HTTP_HEADER = "LOGIN";
	/**
	 * Compared exactly against the login header value, so other casing counts as neither required
	 * nor rejected.
	 */
	public static final String LOGIN_REQUIRED = "REQUIRED";
	public static final String LOGIN_REJECTED = "REJECTED";

	/**
	 * For requests that require it, the marker header must equal XHEADER_TAXISTARS_DEF_VALUE
	 * exactly; the same value in the upgrade header sets the need-upgrade flags.
	 */
	public static final String XHEADER_TAXISTARS_SERVER = "X-Taxistars";
	public static final String XHEADER_TAXISTARS_UPGRADE_REQUIRED = "X-Taxistars-Need-Upgrade";
	public static final String XHEADER_TAXISTARS_DEF_VALUE = "true";

	public static final String XHEADER_TAXISTARS_ERROR_MESSAGE = "X-Taxistars-Error-Message";
	public static final String XHEADER_TAXISTARS_EXTENDED_ERROR_CODE = "X-Taxistars-Extended-Error";
	
	/**
	 * Callback invoked on each newly opened connection, before downloadPackImpl adds authorization
	 * and sets method, timeouts and redirect policy; those later settings replace any values the
	 * callback chose for the same options.
	 */
	public static interface ConnPostProcessorOnOpen {
		public void postProcessOnOpen(HttpURLConnection conn);
	}
	
	/**
	 * volatile, so an installation made on one thread is seen by request threads; null means no
	 * callback.
	 */
	public static volatile ConnPostProcessorOnOpen postProcessorOnOpen;
	
	/**
	 * Replaces any previous hook, and null removes it; it affects connections opened afterwards.
	 */
	public static void installPostProcessor(ConnPostProcessorOnOpen npostProcessorOnOpen) {
		postProcessorOnOpen = npostProcessorOnOpen;
	}

	/**
	 * Returns the value after the last "charset=" parameter, matching the name case-insensitively
	 * and dropping surrounding quotes from the value. For example, "text/html; charset=UTF-8"
	 * gives "UTF-8". Null input or no such parameter gives null.
	 */
	public static String extractCharsetFromContentType(String contentType) {
		if (contentType==null) {
			return null;
		}

		// The -1 limit keeps trailing empty segments, which the trim and prefix test simply skip.
		String[] parts = contentType.split(";", -1);
		String charset = null;
		
		for(int i=0;i<parts.length;i++) {
			String s = parts[i].trim();
			if (s.toLowerCase().startsWith("charset=")) {
				// 8 is the length of "charset=", so only the value remains.
				charset = s.substring(8);
				// Quotes are removed only when the value both starts and ends with one, so a
				// quoted UTF-8 loses both quotes while a lone leading quote is kept.
				if ((charset.length()>=2) && charset.startsWith("\"") && charset.endsWith("\"")) {
					charset = charset.substring(1, charset.length()-1);
				}
			}			
		}
		
		return charset;
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and returns everything as one array; an
	 * empty body gives a zero-length array, never null. It does not close the stream, which both
	 * callers here do.
	 */
	public static byte[] loadContent(InputStream inputStream) throws IOException {
		ByteArrayOutputStream dd = new ByteArrayOutputStream();

		byte[] buf = new byte[1024];
		
		while(buf.length>0) {
			int len = inputStream.read(buf);
			
			// read returns -1 at end of stream, which ends the loop; a zero return would end it as
			// well.
			if (len<=0) {
				break;
			}

			dd.write(buf, 0, len);
		}
		
		return dd.toByteArray();
	}
	
	/**
	 * Rewrites pack.r.content in place.
	 */
	private static void processWrappersAndTags(CommonRequestPack pack) {
		String content = pack.r.content;
		
		// The upgrade tag anywhere in the text sets both the per-response flag and the
		// process-wide DevConstants flag; neither is cleared here.
		if (content.indexOf("<TAXISTARS_NEED_UPGRADE>")!=-1) {
			pack.r.tmpDetectedNeedUpgrade = true;
			DevConstants.globalFlagDetectedNeedUpgrade = true;
		}

		{
			String _a = "<TAXISTARS_RESPONSE_START>";
			String _b = "<TAXISTARS_RESPONSE_END>";

			// Only the first start tag and the first end tag are used, and only if the start comes
			// first. For "ab", start tag, "xy", end tag, "cd", the content becomes "xy" and
			// tmpWasWrapperRemoved is set; otherwise the text is left whole.
			int start = content.indexOf(_a);
			int end = content.indexOf(_b);

			if ((start!=-1)&&(end!=-1)&&(start<end)) {
				start+=_a.length();
				content = content.substring(start, end);
				pack.r.tmpWasWrapperRemoved = true;
			}
		}

		pack.r.content = content;
	}

	/**
	 * Sequence number for the timing lines in downloadPack, incremented only when the debug flag
	 * is on.
	 */
	static int tempcounter = 0;
	
	/**
	 * Wraps downloadPackImpl. With dumpStartupStats on and the URL not the log endpoint, it
	 * numbers the request and reports elapsed milliseconds whether the call succeeds or fails; the
	 * exception is rethrown unchanged.
	 */
	public static void downloadPack(CommonRequestPack pack, String sessionId) throws IOException, MalformedURLException {
        int _counter = 0;
        long _time = 0;

        boolean debug = DevConstants.dumpStartupStats && (pack.originalUrl.indexOf("zw1.logs.example/wt/") == -1);

        // Remembers the failure so the finally block can tell success from error while the
        // exception keeps propagating.
        Throwable x = null;

        try {
            if (debug) {
                _counter = tempcounter++;
                // elapsedRealtime is monotonic, so the measured duration is not affected by
                // wall-clock changes.
                _time = SystemClock.elapsedRealtime();

                L.warn("net_request [" + _counter + "] " + pack.originalUrl);
            }

            downloadPackImpl(pack, sessionId);
        } catch (Throwable y) {
            x = y;
            throw y;
        } finally {
            if (debug) {
                if (x == null) {
                    L.warn("net_request [" + _counter + "] done in " + (SystemClock.elapsedRealtime() - _time) + " millis");
                } else {
                    L.warn("net_request [" + _counter + "] ERROR in " + (SystemClock.elapsedRealtime() - _time) + " millis");
                }
            }
        }
	}
	
	/**
	 * Builds the final URL, opens a proxied or direct connection with authorization, applies
	 * method, timeouts and redirect policy, and runs the exchange through downloadPackInfo.
	 * Whenever a connection was opened, it is disconnected afterwards, even on failure.
	 */
	public static void downloadPackImpl(CommonRequestPack pack, String sessionId) throws IOException, MalformedURLException {
		HttpURLConnection conn = null;	
		
		try {	
			pack.tmpCommunicationPhase = "init";
		
			String urlA = pack.originalUrl;

			{
				// In simulation mode the URL may be swapped for a fixed test address before any
				// suffix is added.
				String _z = simulate_test_error_pre_process_url(pack);
				if (_z!=null) {
					urlA = _z;
				}
			}

            // Appends a route-tagged counter parameter. For an https direct request with pack id
            // 42 this adds "extra_req=sd1042", after "?" if the URL has no query yet and after "&"
            // otherwise.
            if (!pack.disableSuffix_extra_req) {
                {
                    String s2 = "extra_req=";

                    if (pack.enforceHttps) {
                        s2 += (pack.useHTTPProxy) ? "sp" : "sd";
                    } else {
                        s2 += (pack.useHTTPProxy) ? "p" : "d";
                    }

                    s2 += (1000 + pack.r.getPackIdAsInt());

                    if (urlA.indexOf("?") == -1) {
                        urlA += "?" + s2;
                    } else {
                        urlA += "&" + s2;
                    }
                }
            }
			
			// One fixed host always stays on plain http whatever enforceHttps said. The pack field
			// itself is cleared, so later route tags show the request as non-https.
			if (urlA.indexOf("http://203.0.113.21:8008/")!=-1) {
				pack.enforceHttps = false;
			}
			
			if (pack.enforceHttps) {
				urlA = urlA.replace("http://", "https://");

				// drop explicit :80 ports left after switching to https
				urlA = urlA.replace("https://203.0.113.20:80/", "https://203.0.113.20/");
				urlA = urlA.replace("https://api.service.example:80/", "https://api.service.example/");
				urlA = urlA.replace("https://203.0.113.10:80/", "https://203.0.113.10/");
				urlA = urlA.replace("https://api2.service.example:80/", "https://api2.service.example/");
			}
			
			// pack.url is the effective URL that later redirect checks, reports and error
			// classification compare against.
			pack.url = urlA;
		
			URL obj = new URL(pack.url);
	
			// The proxy branch sends fixed Basic proxy credentials and ignores basicAuthUsername.
			// The direct branch sends an Authorization header only when basicAuthUsername is set.
			if (pack.useHTTPProxy) {
				pack.tmpCommunicationPhase = "connect_proxy_1";
				Proxy _proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("203.0.113.30", 29482));
				conn = (HttpURLConnection)obj.openConnection(_proxy);

	            if (postProcessorOnOpen!=null) {
	            	postProcessorOnOpen.postProcessOnOpen(conn);
	            }

                {
					pack.tmpCommunicationPhase = "connect_proxy_2";
					String userpassword = "PROXY_USER" + ":" + "PROXY_PASSWORD";
					// Basic credentials are user:password encoded as ASCII, then as Base64 without
					// line breaks, because the header value must be a single line.
					String encodedAuthorization = Base64.encodeToString(userpassword.getBytes("US-ASCII"), Base64.NO_WRAP);
					conn.addRequestProperty("Proxy-Authorization", "Basic "+ encodedAuthorization);
				}
			} else {
				pack.tmpCommunicationPhase = "connect_direct_1";
				conn = (HttpURLConnection) obj.openConnection();

	            if (postProcessorOnOpen!=null) {
	            	postProcessorOnOpen.postProcessOnOpen(conn);
	            }

				pack.tmpCommunicationPhase = "connect_direct_2";
				
				if (pack.basicAuthUsername==null) {
					// no auth
				} else {
					String userpassword = pack.basicAuthUsername + ":" + pack.basicAuthPassword;
					String encodedAuthorization = Base64.encodeToString(userpassword.getBytes("US-ASCII"), Base64.NO_WRAP);
					conn.addRequestProperty("Authorization", "Basic "+ encodedAuthorization);
				}
			}
	
			{
				// Captured before connecting so downloadPackInfoImpl can compare it with pack.url.
				pack.r.tmp_url_after_create = ""+conn.getURL();
			}

			// Uses the enum constant name as the HTTP verb, so the constants must spell method
			// names such as GET or POST.
			conn.setRequestMethod(pack.requestMethod.name());
	
	        // Connecting may take up to 5 s and each blocking read up to 10 s. Expiry surfaces as
	        // SocketTimeoutException, which is classed IO_GENERAL_TIMEOUT unless its text matches
	        // an earlier pattern.
	        conn.setConnectTimeout(5000);
	        conn.setReadTimeout(10000);
	
		    // When redirects are not followed, a 3xx reaches the status checks, where only
		    // allow3xxRedirect accepts 301 to 303.
		    conn.setInstanceFollowRedirects(pack.doFollowRedirects);
		    		
	        downloadPackInfo(pack, conn, sessionId);
		} finally {
			// Disconnect errors are swallowed so they cannot mask the exchange's own exception.
			if (conn!=null) {
				try {
					conn.disconnect();
					conn = null;
				} catch (Throwable x) {
				}
			}
		}
	}

	/**
	 * A missing header gives null. Invalid Base64 or a decoding failure is passed to L.warn
	 * together with the raw text, and also gives null.
	 */
	private static final String extractBase64EncodedText(String st) {
		if (st==null) {
			return null;
		}
		
		try {
			byte[] bytes = Base64.decode(st, Base64.DEFAULT);
			return new String(bytes, "UTF-8");
		} catch (Throwable x) {
			L.warn("  ** [extractBase64EncodedText] x in extractBase64EncodedText", x);
			L.warn("  ** [extractBase64EncodedText] st ]]"+st+"[[");
			
			return null;
		}
	}
	
	/**
	 * A missing header gives 0, and so does non-numeric text, after a warning; range checking is
	 * left to the caller.
	 */
	private static final int extractExtendedErrorCode(String st) {
		if (st==null) {
			return 0;
		}
		
		try {
			return Integer.parseInt(st);
		} catch (Throwable x) {
			L.warn("  ** [extractExtendedErrorCode] x in extractExtendedErrorCode ]]"+st+"[[", x);
			return 0;
		}
	}

	/**
	 * Classifies x by type and by its toString text, which includes the class name and message,
	 * and the order of checks matters. It tests non-IOException first, then UnknownHostException,
	 * ConnectException patterns, "javax.net.ssl" text and generic message patterns, with class
	 * checks last. A SocketTimeoutException is also an InterruptedIOException, but it is caught by
	 * the earlier timeout check and yields IO_GENERAL_TIMEOUT.
	 */
	public static int getSLLErrorType(Throwable x) {
		if (!(x instanceof IOException)) {
			return NOT_IO_EXCEPTION;
		}
		
		String s = ""+x; 

		if (x instanceof UnknownHostException) {
			return IO_RESOLVE_ERROR_UNKNOWN_HOST;
		}
		
		// Within a ConnectException, the text "(port 443)" picks the SSL variant. For example,
		// "connect failed: ETIMEDOUT" on port 443 gives 231, the same text without it gives 325,
		// and any other ConnectException gives 330.
		if (x instanceof ConnectException) {
			if (s.indexOf("isConnected failed: EHOSTUNREACH") != -1) {
				if (s.indexOf("(port 443)") != -1) {
					// isConnected failed: EHOSTUNREACH (No route to host)
					return SSL_CONNECT_ERROR_NO_ROUTE_TO_HOST;
				} else {
					return IO_CONNECT_ERROR_NO_ROUTE_TO_HOST;
				}
			} else if (s.indexOf("connect failed: ENETUNREACH") != -1) {
				if (s.indexOf("(port 443)") != -1) {
					// connect failed: ENETUNREACH (Network is unreachable)
					return SSL_CONNECT_ERROR_NETWORK_UNREACHABLE;
				} else {
					return IO_CONNECT_ERROR_NETWORK_UNREACHABLE;
				}
			} else if (s.indexOf("isConnected failed: ECONNREFUSED") != -1) {
				if (s.indexOf("(port 443)") != -1) {
					// isConnected failed: ECONNREFUSED (Connection refused)
					return SSL_CONNECT_ERROR_CONN_REFUSED;
				} else {
					return IO_CONNECT_ECONNREFUSED;
				}
			} else if (s.indexOf("connect failed: ETIMEDOUT") != -1) {
				if (s.indexOf("(port 443)") != -1) {
					// connect failed: ETIMEDOUT (Connection timed out)
					return SSL_CONNECT_ERROR_FAILED_CONN_TIMED_OUT;
				} else {
					return IO_CONNECT_ERROR_FAILED_CONN_TIMED_OUT;
				}
			} 

			return IO_CONNECT_ERROR;
		}

		// Order inside this branch matters: the invalid-time test must come before the plain
		// "Could not validate certificate" test, which would also match that text.
		if (s.indexOf("javax.net.ssl") != -1) {
			if (s.indexOf("Trust anchor for certification path not found") != -1) {
				// javax.net.ssl.SSLPeerUnverifiedException: Trust anchor for certification path not found.
				return SSL_ERROR_CANNOT_VALIDATE_CERTIFICATE_NO_TRUST_ANCHOR;
			} else if ((s.indexOf("Could not validate certificate") != -1) && (s.indexOf("current time")!=-1) && (s.indexOf("validation time")!=-1)) {
				// javax.net.ssl.SSLPeerUnverifiedException: Could not validate certificate: current time: ..., validation time: ...
				return SSL_ERROR_CANNOT_VALIDATE_CERTIFICATE_INVALID_TIME;
			} else if (s.indexOf("Could not validate certificate") != -1) {
				// javax.net.ssl.SSLPeerUnverifiedException: Could not validate certificate.
				return SSL_ERROR_CANNOT_VALIDATE_CERTIFICATE;
			} else if (s.indexOf("Connection closed by peer") != -1) {
				// javax.net.ssl.SSLProtocolException: Connection closed by peer
				return SSL_ERROR_CONN_CLOSED_BY_PEER; 
			} else if (s.indexOf("error during system call, Connection timed out") != -1) {
				return SSL_ERROR_CONN_TIMED_OUT;
			} else if (s.indexOf("error during system call, Connection reset by peer") != -1) {
				// javax.net.ssl.SSLProtocolException: SSL handshake aborted: ssl=...: I/O error during system call, Connection reset by peer
				return SSL_ERROR_CONN_RESET_BY_PEER;
			} else if (s.indexOf("error during system call, Connection refused") != -1) {
				return SSL_ERROR_CONN_REFUSED;
			} else if (s.indexOf("error during system call, Software caused connection abort") != -1) {
				return SSL_ERROR_CONN_ABORT;
			} else if (s.indexOf("Handshake failed") != -1) {
				// javax.net.ssl.SSLHandshakeException: Handshake failed
				return SSL_ERROR_SSL_HANDSHAKE_FAILED;
			} else if (s.indexOf("SSL handshake aborted") != -1) {
				return SSL_ERROR_SSL_HANDSHAKE_ABORTED; // [SSL handshake aborted: ssl=...: Failure in SSL library, usually a protocol error
			} 

			return SSL_GENERAL_ERROR;
		}
		
		// Text patterns for exceptions outside the javax.net.ssl package, where "failed to connect
		// to" again splits on "(port 443)". The simulated "failed to connect" timeout lacks the
		// trailing " to", falls through to the SocketTimeoutException check and gives 342.
		if (s.indexOf("SSL handshake timed out") != -1) {
			return SSL_ERROR_SSL_HANDSHAKE_TIMED_OUT;
		} else if ((s.indexOf("Hostname") != -1) && (s.indexOf("was not verified") != -1)) {
			// SSLPeerUnverifiedException: Hostname ... was not verified
			return SSL_ERROR_CANNOT_VALIDATE_CERTIFICATE_INVALID_HOSTNAME;
		} else if (s.indexOf("failed to connect to") != -1) {
			if (s.indexOf("(port 443)") != -1) {
				return SSL_CONNECT_ERROR_FAILED_TO_CONNECT;	
			}
			
			return IO_CONNECT_ERROR_FAILED_TO_CONNECT; // http, port 80
		} else if (s.indexOf("recvfrom failed: ETIMEDOUT") != -1) {
			return IO_RECVFROM_ETIMEDOUT;
		} else if (s.indexOf("recvfrom failed: ECONNREFUSED") != -1) {
			return IO_RECVFROM_ECONNREFUSED;
		} else if (s.indexOf("recvfrom failed: ECONNRESET") != -1) {
			return IO_RECVFROM_ECONNRESET;
		} else if (s.indexOf("Socket is closed") != -1) {
			return IO_SOCKET_CLOSED;
		} else if (s.indexOf("Unexpected response code for CONNECT") != -1) {
			return IO_UNEXPECTED_RESPONSE_CODE_FOR_CONNECT;
		} else if (s.indexOf("Unexpected status line") != -1) {
			return IO_UNEXPECTED_STATUS_LINE;
		} else if (s.indexOf("unexpected end of stream") != -1) {
			return IO_UNEXPECTED_END_OF_STREAM;
		} else if (s.indexOf("Software caused connection abort") != -1) {
			return IO_SOFTWARE_CAUSED_CONNECTION_ABORT;
		} else if (s.indexOf("Network is unreachable") != -1) {
			return IO_NETWORK_IS_UNREACHABLE;
		} else if (s.indexOf("sendto failed: ETIMEDOUT (Connection timed out)") != -1) {
			return IO_SENDTO_FAILED_CONNECTION_TIMED_OUT;
		} else if (s.indexOf("No route to host") != -1) {
			return IO_NO_ROUTE_TO_HOST;
		} else if (s.indexOf("socket failed: EACCES (Permission denied)") != -1) {
			return IO_EACCES_PERMISSION_DENIED;
		} else if (s.indexOf("Throwable while reading input stream") != -1) {
			return IO_THROWABLE_WHILE_READING;
		} else if (x instanceof SocketTimeoutException) {
			return IO_GENERAL_TIMEOUT;
		} else if (x instanceof EOFException) {
			return IO_GENERAL_EOF;
		} else if (x instanceof InterruptedIOException) {
			// This is the only class check that also passes the exception to L.warn.
			L.warn("  ** InterruptedIOException", x);
			return IO_INTERRUPTED_IO_EXCEPTION;
		}

		return IO_GENERAL_ERROR;
	}

	/**
	 * Maps the code from getSLLErrorType to a descriptive label.
	 */
	public static String getLongName_for_SLLErrorType(Throwable x) {
		int errorType = getSLLErrorType(x);

		switch(errorType) {
			case NOT_IO_EXCEPTION: return "_not_IOException";
			case IO_RESOLVE_ERROR_UNKNOWN_HOST: return "IOException_Resolve";
			case IO_CONNECT_ERROR_NETWORK_UNREACHABLE: return "IOException_Connect_NET_UNREACHABLE";
			case IO_CONNECT_ERROR_NO_ROUTE_TO_HOST: return "IOException_Connect_NO_ROUTE_TO_HOST";
			case IO_CONNECT_ECONNREFUSED: return "IOException_CONNECT_ECONNREFUSED";
			case IO_CONNECT_ERROR_FAILED_TO_CONNECT: return "IOException_Connect_FAILED_TO_CONNECT";
			case IO_CONNECT_ERROR_FAILED_CONN_TIMED_OUT: return "IOException_Connect_FAILED_CONN_TIMED_OUT";

			case SSL_CONNECT_ERROR_NETWORK_UNREACHABLE: return "SSLIOException_Connect_NET_UNREACHABLE";
			case SSL_CONNECT_ERROR_NO_ROUTE_TO_HOST: return "SSLIOException_Connect_NO_ROUTE_TO_HOST";
			case SSL_CONNECT_ERROR_CONN_REFUSED: return "SSLIOException_Connect_CONN_REFUSED";
			case SSL_CONNECT_ERROR_FAILED_TO_CONNECT: return "SSLIOException_Connect_FAILED_TO_CONNECT";
			case SSL_CONNECT_ERROR_FAILED_CONN_TIMED_OUT: return "SSLIOException_Connect_FAILED_CONN_TIMED_OUT";

			case IO_CONNECT_ERROR: return "IOException_Connect";
			
			case SSL_ERROR_CONN_CLOSED_BY_PEER: return "SSLIOException_CONN_CLOSED_BY_PEER";
			case SSL_ERROR_CONN_TIMED_OUT: return "SSLIOException_CONN_TIMED_OUT";
			case SSL_ERROR_CONN_RESET_BY_PEER: return "SSLIOException_CONN_RESET_BY_PEER";
			case SSL_ERROR_CONN_REFUSED: return "SSLIOException_CONN_REFUSED";
			case SSL_ERROR_CONN_ABORT: return "SSLIOException_CONN_ABORT";

			case SSL_ERROR_SSL_HANDSHAKE_FAILED: return "SSLIOException_handshake_failed";
			case SSL_ERROR_SSL_HANDSHAKE_TIMED_OUT: return "SSLIOException_handshake_timed_out";
			case SSL_ERROR_SSL_HANDSHAKE_ABORTED: return "SSLIOException_SSL_HANDSHAKE_ABORTED";
			
			case SSL_ERROR_CANNOT_VALIDATE_CERTIFICATE_NO_TRUST_ANCHOR: return "SSLIOException_Certificate_no_trust_anchor";
			case SSL_ERROR_CANNOT_VALIDATE_CERTIFICATE_INVALID_HOSTNAME: return "SSLIOException_Certificate_hostname";
			case SSL_ERROR_CANNOT_VALIDATE_CERTIFICATE_INVALID_TIME: return "SSLIOException_Certificate_time";
			case SSL_ERROR_CANNOT_VALIDATE_CERTIFICATE: return "SSLIOException_Certificate_error";

			case SSL_GENERAL_ERROR: return "SSLIOException";
			
			case IO_GENERAL_TIMEOUT: return "IOException_GENERAL_TIMEOUT";
			case IO_RECVFROM_ETIMEDOUT: return "IOException_RECVFROM_ETIMEDOUT";
			case IO_RECVFROM_ECONNREFUSED: return "IOException_RECVFROM_ECONNREFUSED"; 
			case IO_RECVFROM_ECONNRESET: return "IOException_RECVFROM_ECONNRESET";
			case IO_SOCKET_CLOSED: return "IOException_SOCKET_CLOSED";
			case IO_UNEXPECTED_RESPONSE_CODE_FOR_CONNECT: return "IOException_UNEXPECTED_RESPONSE_CODE_FOR_CONNECT";
			case IO_UNEXPECTED_STATUS_LINE: return "IOException_UNEXPECTED_STATUS_LINE";
			case IO_UNEXPECTED_END_OF_STREAM: return "IOException_UNEXPECTED_END_OF_STREAM";
			case IO_SOFTWARE_CAUSED_CONNECTION_ABORT: return "IOException_SOFTWARE_CAUSED_CONNECTION_ABORT";
			case IO_NETWORK_IS_UNREACHABLE: return "IOException_NETWORK_IS_UNREACHABLE"; 
			case IO_SENDTO_FAILED_CONNECTION_TIMED_OUT: return "IOException_SENDTO_FAILED_CONNECTION_TIMED_OUT"; 
			case IO_NO_ROUTE_TO_HOST: return "IOException_NO_ROUTE_TO_HOST"; 
			case IO_EACCES_PERMISSION_DENIED: return "IOException_EACCES_PERMISSION_DENIED"; 
					
			case IO_GENERAL_EOF: return "IOException_EOF";
			case IO_INTERRUPTED_IO_EXCEPTION: return "IOException_INTERRUPTED_IO_EXCEPTION";
			case IO_GENERAL_ERROR: return "IOException";
			case IO_THROWABLE_WHILE_READING: return "_IOException_THROWABLE_WHILE_READING";

			default: return "_unexpected";
		}		
	}

	/**
	 * Maps the same codes to compact labels; for example, a plain connect timeout gives "ncfct".
	 */
	public static String getShortName_for_SLLErrorType(Throwable x) {
		int errorType = getSLLErrorType(x);
		
		switch(errorType) {
			case NOT_IO_EXCEPTION: return "_not_io_exception";
			case IO_RESOLVE_ERROR_UNKNOWN_HOST: return "nr";
			case IO_CONNECT_ERROR_NETWORK_UNREACHABLE: return "ncnu";
			case IO_CONNECT_ERROR_NO_ROUTE_TO_HOST: return "ncnrh";
			case IO_CONNECT_ECONNREFUSED: return "nccrf";
			case IO_CONNECT_ERROR_FAILED_TO_CONNECT: return "ncfc";
			case IO_CONNECT_ERROR_FAILED_CONN_TIMED_OUT: return "ncfct";

			case SSL_CONNECT_ERROR_NETWORK_UNREACHABLE: return "scnu";
			case SSL_CONNECT_ERROR_NO_ROUTE_TO_HOST: return "scnrh";
			case SSL_CONNECT_ERROR_CONN_REFUSED: return "sccr";
			case SSL_CONNECT_ERROR_FAILED_TO_CONNECT: return "scfc";
			case SSL_CONNECT_ERROR_FAILED_CONN_TIMED_OUT: return "scfct";

			case IO_CONNECT_ERROR: return "nc";

			case SSL_ERROR_CONN_CLOSED_BY_PEER: return "sccp";
			case SSL_ERROR_CONN_TIMED_OUT: return "scto";
			case SSL_ERROR_CONN_RESET_BY_PEER: return "scrp";
			case SSL_ERROR_CONN_REFUSED: return "scr";
			case SSL_ERROR_CONN_ABORT: return "sca";
			
			case SSL_ERROR_SSL_HANDSHAKE_FAILED: return "shf";
			case SSL_ERROR_SSL_HANDSHAKE_ABORTED: return "sha";
			case SSL_ERROR_SSL_HANDSHAKE_TIMED_OUT: return "sht";
			
			case SSL_ERROR_CANNOT_VALIDATE_CERTIFICATE_NO_TRUST_ANCHOR: return "s_certificate_no_trust_anchor";
			case SSL_ERROR_CANNOT_VALIDATE_CERTIFICATE_INVALID_HOSTNAME: return "s_certificate_hostname";
			case SSL_ERROR_CANNOT_VALIDATE_CERTIFICATE_INVALID_TIME: return "s_certificate_time";
			case SSL_ERROR_CANNOT_VALIDATE_CERTIFICATE: return "s_certificate_error";

			case SSL_GENERAL_ERROR: return "s";

			case IO_GENERAL_TIMEOUT: return "nt";
			case IO_RECVFROM_ETIMEDOUT: return "ndt";
			case IO_RECVFROM_ECONNREFUSED: return "nrcrf"; 
			case IO_RECVFROM_ECONNRESET: return "nrcrs";
			case IO_SOCKET_CLOSED: return "nsc";
			case IO_UNEXPECTED_RESPONSE_CODE_FOR_CONNECT: return "nurcc";
			case IO_UNEXPECTED_STATUS_LINE: return "nusl";
			case IO_UNEXPECTED_END_OF_STREAM: return "nueos";
			case IO_SOFTWARE_CAUSED_CONNECTION_ABORT: return "nscca";
			case IO_NETWORK_IS_UNREACHABLE: return "nniu"; 
			case IO_SENDTO_FAILED_CONNECTION_TIMED_OUT: return "nsfcto"; 
			case IO_NO_ROUTE_TO_HOST: return "nnrth";
			case IO_EACCES_PERMISSION_DENIED: return "npd";

			case IO_GENERAL_EOF: return "ne";
			case IO_INTERRUPTED_IO_EXCEPTION: return "ni";
			case IO_GENERAL_ERROR: return "n";
			case IO_THROWABLE_WHILE_READING: return "ntwr";

			default: return "_unexpected";
		}
	}

    /**
     * Simulation hooks driven by DevConstants.simulate_error_mtel_surf. All three skip warning
     * uploads and Google Maps API URLs, so those requests always run normally.
     */
    private static String simulate_test_error_pre_process_url(CommonRequestPack pack) throws IOException {
        if (pack.internalWarningsUpload) {
            return null;
        }

        if (pack.originalUrl.indexOf("maps.googleapis.com")!=-1) {
            return null;
        }

        // Only session-bound requests are sent to the fixed test URL.
        if (DevConstants.simulate_error_mtel_surf && pack.requiresOmgSession) {
            return "http://beta.logs.example/assdf";
        }

        return null;
    }


    /**
     * Runs inside downloadPackInfoImpl, after any request body has been sent.
     */
    private static void simulate_test_error_pre_process(CommonRequestPack pack) throws IOException {
        if (pack.internalWarningsUpload) {
            return;
        }

        if (pack.originalUrl.indexOf("maps.googleapis.com")!=-1) {
            return;
        }

        // Only https packs fail here; http packs continue to the faked 302 in the post-process
        // hook.
        if (DevConstants.simulate_error_mtel_surf) {
            if (pack.enforceHttps) {
                throw new SocketTimeoutException("failed to connect");
            }
        }
    }

    private static Pair<byte[], byte[]> simulate_test_error_post_process(CommonRequestPack pack) {
        if (pack.internalWarningsUpload) {
            return null;
        }

        if (pack.originalUrl.indexOf("maps.googleapis.com")!=-1) {
            return null;
        }

        // Fakes a 302 "Found" with a Location, removes the marker header and returns empty bodies.
        // With allow3xxRedirect unset this fails the 2xx test, and when the marker header is
        // required it fails earlier, at the header check.
        if (DevConstants.simulate_error_mtel_surf) {
            pack.r.responseCode = 302;
            pack.r.responseMessage = "Found";
            pack.r.responseHeader_Location = "http://m.mtel.bg/surf";
            pack.r.responseHeader_X_Taxistars = null;

            return new Pair<>(new byte[]{}, new byte[]{});
        }

        return null;
    }
}
