/*
 * Runs HTTP requests described by a CommonRequestPack and keeps a login session cookie for
 * requests that need one. doProcessRequest wraps doProcessRequestImpl: it reports failures and
 * recoveries per error channel and turns IOException and other throwables into app exceptions.
 * When a session request is refused as unauthorized, the caller logs in again while holding the
 * instance lock, using performLogin's three steps: session check, credential POST, then a second
 * session check. It then retries the request once. downloadSessionPack judges each step's response
 * by its phase number. lastGoodSessionCookie is the working cookie, guarded by this, while
 * lastGoodSessionCookieCopy mirrors it under a separate lock for hasSessionCookie.
 */
package com.garnovan.core.lib.api_impl.net;

import android.os.SystemClock;

import com.garnovan.core.lib.api.exceptions.AppNetworkException;
import com.garnovan.core.lib.api.exceptions.AppRuntimeException;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.exceptions.AppUnauthorizedException;
import com.garnovan.core.lib.api.exceptions.AppUnknownException;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.ErrorChannels;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.MemoryLoggerHelper;
import com.garnovan.core.lib.utils.UC;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

public class ClassicURLCommunicator implements ICommunicator
{
	/**
	 * Cookie of the last successful login, read and written inside synchronized (this) blocks.
	 * setCredentials resets it to null, so the next refused session request logs in again.
	 */
	private volatile String lastGoodSessionCookie;
	/**
	 * Snapshot of lastGoodSessionCookie published under lastGoodSessionCookieLock, so
	 * hasSessionCookie does not contend with the instance lock that is held for a whole re-login.
	 */
	private volatile String lastGoodSessionCookieCopy;
	private Object lastGoodSessionCookieLock = new Object();
	private String loginType;
	private String username;
	private String password;
	private String logonDebug;
	private int counterSetCredentials;
	/**
	 * Logins started and succeeded since the last setCredentials; the counterAll pair below is
	 * never reset, and all counters appear in the login log line.
	 */
	private int counterLoginTotal;
	private int counterLoginOk;
	private int counterAllLoginTotal;
	private int counterAllLoginOk;
	/**
	 * Set by downloadSessionPack when a response falls into the [19] unexpected case. The re-login
	 * loop keeps retrying only while it is true, and it is cleared before each login attempt.
	 */
	private boolean detectedUnexpectedCase19;

	public ClassicURLCommunicator( )
	{
	}

	/**
	 * Stores the new credentials and drops the cookie under the instance lock, then republishes
	 * the copy under the cookie lock; the per-credential login counters restart from zero.
	 */
	@Override
	public void setCredentials( String loginType, String username, String password )
	{
		synchronized ( this )
		{
			this.loginType = loginType;
			this.username = username;
			this.password = password;
			lastGoodSessionCookie = null;
			counterSetCredentials++;
			counterLoginTotal = 0;
			counterLoginOk = 0;
		}

		// The copy is taken in a separate block, so the two locks are not held together here.
		synchronized ( lastGoodSessionCookieLock )
		{
			lastGoodSessionCookieCopy = lastGoodSessionCookie;
		}
	}

	@Override
	public void dumpCommunicatonStats( String indent )
	{
	}

	/**
	 * Failures of AppServiceRequestFailed and AppRuntimeException are logged and rethrown
	 * unchanged. IOException becomes AppNetworkException, and any other Throwable becomes
	 * AppUnknownException, logged with its stack trace.
	 */
	@Override
	public void doProcessRequest( final CommonRequestPack pack )
	{
		final boolean logWarnings = pack.logWarnings;
		final long tsStart = SystemClock.elapsedRealtime( );

		String errorChannelName = pack.errorChannel;

		if ( errorChannelName != null )
		{
			// Each connection mode is tracked as its own channel, e.g. channel "list" with
			// connMode 2 becomes "list_connMode_2"; a null channel name stays null.
			errorChannelName += "_connMode_" + pack.connMode;
		}

		try
		{
			if ( pack.originalUrl.indexOf( "203.0.113.10/EasyTaxi/img/1/1843071522.png" ) != -1 )
			{
				pack.originalUrl = "http://www.dnevnik.bg/shimg/zx450y250_2870746.jpg";
			}
			doProcessRequestImpl( pack );

			// A non-null message is logged as a restore of the channel, with the time elapsed
			// since tsStart.
			String fixMsg = ErrorChannels.onOperationDoneForChannel( errorChannelName );
			if ( fixMsg != null )
			{
				final long tsRecovered = SystemClock.elapsedRealtime( );

				L.warn( "[doProcessRequest] - restored "
					+ "[" + pack.getShortDebugInfo( ) + "] "
					+ fixMsg
					+ " "
					+ "[time: " + ( tsRecovered - tsStart ) + "]"
				);
			}
		}
		catch ( AppServiceRequestFailed x )
		{
			// failures for image urls of the own server are not logged

			boolean specialError = pack.url.indexOf( "203.0.113.10/EasyTaxi/img/" ) != -1;
			if ( !specialError )
			{
				final String baseMsg = UC.shortenExClassName( x )
					+ ( x.exPrefix != null ? " " + x.exPrefix : "" )
					+ " (" + x.getResponseCode( ) + ")"
					+ " (" + x.getResponseMessage( ) + ")";

				logWarning( logWarnings, errorChannelName, baseMsg, tsStart, pack, x, null );
			}
			throw x;
		}
		catch ( AppRuntimeException x )
		{
			final String baseMsg = UC.shortenExClassName( x );

			logWarning( logWarnings, errorChannelName, baseMsg, tsStart, pack, x, null );
			throw x;
		}
		catch ( IOException x )
		{
			final String baseMsg = ClassicURLCommunicatorUtils.getLongName_for_SLLErrorType( x );

			logWarning( logWarnings, errorChannelName, baseMsg, tsStart, pack, x, null );
			throw new AppNetworkException( x );
		}
		catch ( Throwable x )
		{
			final String baseMsg = "Throwable";

			// Only this branch passes the throwable as ux, which forces the warning even when
			// logWarnings is off or the channel returns no message.
			logWarning( logWarnings, errorChannelName, baseMsg, tsStart, pack, x, x );
			throw new AppUnknownException( x );
		}
	}

	/**
	 * Registers the failure with the channel. It logs a warning only when warnings are enabled and
	 * the channel returns a message, or always when ux is given, which is then attached to the log
	 * call. The line includes elapsed time and the pack's current communication phase.
	 */
	private void logWarning(
		boolean logWarnings, String errorChannelName,
		String baseMsg, long tsStart,
		CommonRequestPack pack, Throwable x, Throwable ux
	)
	{
		String fixMsg = ErrorChannels.onOperationErrorForChannel( errorChannelName, baseMsg );

		if ( ( logWarnings && fixMsg != null ) || ux != null )
		{
			if ( fixMsg == null )
			{
				// Avoids printing "null" in the forced case.
				fixMsg = "";
			}
			final long tsFailed = SystemClock.elapsedRealtime( );

			L.warn( "[doProcessRequest] " + baseMsg
				+ " [" + pack.getShortDebugInfo( ) + "] "
				+ fixMsg
				+ " "
				+ "[time: " + ( tsFailed - tsStart ) + "]"
				+ " [" + pack.tmpCommunicationPhase + "] "
				+ "- x: " + UC.shortenExString( x ),
				ux )
			;
		}
	}

	@Override
	public boolean hasSessionCookie( )
	{
		// Reads the copy rather than lastGoodSessionCookie, so this check never waits on the
		// instance lock held during re-login.
		synchronized ( lastGoodSessionCookieLock )
		{/* hint - the getter might be accessed from different thread */
			return lastGoodSessionCookieCopy != null;
		}
	}

	/**
	 * Developer switches: a delay adds a sleep of 1500 ms plus UC.randomInt(1000), and the
	 * simulated error fails the request whenever UC.randomInt(5) returns 0.
	 */
	protected void injectDelaysOrError( CommonRequestPack pack ) throws IOException
	{
		if ( DevConstants.simulateNetworkDelays )
		{
			UC.sleep( 1500 + UC.randomInt( 1000 ) );
		}

		if ( DevConstants.simulateNetworkErrors )
		{
			if ( UC.randomInt( 5 ) == 0 )
			{
				pack.url = pack.originalUrl;
				throw new IOException( "dummy" );
			}
		}
	}

	/**
	 * Packs without a session go straight to download. Session packs are first sent with the
	 * cookie read under the lock (phase 101). On AppUnauthorizedException the instance lock is
	 * taken and a login runs, unless another thread already replaced the cookie. The copy is then
	 * republished and the request is retried once as phase 102; a failure of that retry reaches
	 * the caller.
	 */
	protected void doProcessRequestImpl( final CommonRequestPack pack ) throws IOException
	{
		injectDelaysOrError( pack );

		if ( !pack.requiresOmgSession )
		{
			downloadNonSessionPack( pack );
		}
		else
		{
			// Snapshot of the cookie used for the first attempt, so after a refusal the code can
			// tell whether another thread logged in meanwhile.
			String localSessionCookie;
			synchronized ( this )
			{
				localSessionCookie = lastGoodSessionCookie;
			}

			try
			{
				downloadSessionPack( pack, localSessionCookie, 101, "initial request", null );
			}
			catch ( AppUnauthorizedException x )
			{
				// re-login immediately and retry the request

				MemoryLoggerHelper helper = new MemoryLoggerHelper( );
				helper.log( " == phase 101 == " );
				helper.log( "  responseDebugInfo ]]" + pack.r.responseDebugInfo + "[[" );
				helper.log( "  content ]]" + pack.r.content + "[[" );

				// A normal failure clears the flag and stops the loop after one attempt; only [19]
				// responses allow up to three.
				final int N = 3;

				synchronized ( this )
				{
					AppUnauthorizedException xor = null;
					for ( int i = 0; i < N; i++ )
					{
						try
						{
							if ( i > 0 )
							{
								L.warn( "   * [detectedUnexpectedCase19] - [" + i + "] retry" );
								helper = new MemoryLoggerHelper( );
								helper.log( " == phase 101 - retry [" + i + "] == " );
							}
							helper.log( "localSessionCookie1: " + localSessionCookie );
							helper.log( "lastGoodSessionCookie1: " + lastGoodSessionCookie );

							// check in the synchronized block to ensure single re-login
							if ( lastGoodSessionCookie == null
								|| lastGoodSessionCookie.equals( localSessionCookie )
							)
							{
								detectedUnexpectedCase19 = false;
								lastGoodSessionCookie = performLogin( pack, helper );
							}
							localSessionCookie = lastGoodSessionCookie;
							helper.log( "localSessionCookie2: " + localSessionCookie );
							helper.log( "lastGoodSessionCookie2: " + lastGoodSessionCookie );

							if ( i > 0 )
							{
								L.warn( "   * [detectedUnexpectedCase19] - workaround WORKED [" + i + "]" );
							}
							xor = null;
							break;
						}
						catch ( AppUnauthorizedException readX )
						{
							// Keeps the last error to rethrow after the loop; a failure that is
							// not the [19] case stops retrying at once.
							xor = readX;

							//noinspection Contract
							if ( !detectedUnexpectedCase19 )
							{
								break;
							}
							L.warn( "   * [detectedUnexpectedCase19] - [" + i + "] unauth detected" );
						}
					}
					if ( xor != null )
					{
						if ( detectedUnexpectedCase19 )
						{
							L.warn( "   * [detectedUnexpectedCase19] - give up" );
						}
						throw xor;
					}
				}

				// The copy is updated after the instance lock is released, so hasSessionCookie
				// sees the new cookie only once the login block has ended.
				synchronized ( lastGoodSessionCookieLock )
				{
					lastGoodSessionCookieCopy = lastGoodSessionCookie;
				}
				// The same pack is reused for the retry, so its previous response content is reset
				// first.
				pack.resetContent( );
				// Passing helper makes a refused retry print the whole login trace gathered so
				// far.
				downloadSessionPack( pack, localSessionCookie, 102, "request retry", helper );
			}
		}
	}

	protected String logResponseError( final String notAuthorizedReason, final String responseDebug, final CommonRequestPack pack )
	{
		return ClassicURLCommunicatorUtils.logResponseError( notAuthorizedReason, responseDebug, pack );
	}

	private void downloadNonSessionPack( final CommonRequestPack pack ) throws IOException, MalformedURLException
	{
		ClassicURLCommunicatorUtils.downloadPack( pack, null );
	}

	/**
	 * Downloads the pack with the given cookie and then decides from sessionPhase and the response
	 * headers whether the step succeeded (return) or the session was refused
	 * (AppUnauthorizedException with a numbered reason). Phases: 101 request, 102 retry, 201
	 * temporary session check, 202 credential submit, 203 new session check. A response with
	 * neither a success rule nor a specific reason ends as the [19] case.
	 */
	private void downloadSessionPack(
		final CommonRequestPack pack, final String sessionCookie,
		final int sessionPhase, final String previousCaseText, MemoryLoggerHelper helper
	) throws IOException, MalformedURLException
	{
		boolean redirected = false;
		try
		{
			// Marker URL: no network call is made; it succeeds when a cookie is present and
			// otherwise throws AppUnauthorizedException.
			if ( pack.originalUrl.indexOf( "_internal_first_session_establshment_request_" ) != -1 )
			{
				pack.url = pack.originalUrl;

				if ( sessionCookie != null )
				{
					return;
				}
				throw new AppUnauthorizedException( "internal" );
			}
			else
			{
				ClassicURLCommunicatorUtils.downloadPack( pack, sessionCookie );
			}
		}
		catch ( AppServiceRequestFailed op )
		{
			// Only the login submit tolerates HTTP errors, and only 302 or 303 redirects, which
			// set redirected and fall through to the header checks.
			if ( sessionPhase != 202 )
			{
				throw op;
			}
			else
			{
				// 303 (see other) or 302 (moved temporarily)
				if ( op.getResponseCode( ) == 303
					|| op.getResponseCode( ) == 302
				)
				{
					redirected = true;
				}
				else
				{
					throw op;
				}
			}
		}

		if ( helper != null )
		{
			helper.log( " == phase " + sessionPhase + " == " );
			helper.log( "  responseDebugInfo ]]" + pack.r.responseDebugInfo + "[[" );
			helper.log( "  content ]]" + pack.r.content + "[[" );
		}

		String notAuthorizedReason = null;
		boolean showDebugInfo = false;

		// + -- phase 101 - initial request
		if ( sessionPhase == 101 )
		{
			// Phase 101: a missing LOGIN header means the request was accepted; otherwise the
			// reason depends on whether a cookie was sent.
			if ( pack.r.responseHeader_LOGIN == null )
			{
				return;
			}
			else if ( sessionCookie == null )
			{
				notAuthorizedReason = " [11] no session";
			}
			else
			{
				notAuthorizedReason = " [12] session expired";
			}
		}
		// + -- phase 102 - request retry
		else if ( sessionPhase == 102 )
		{
			// Phase 102 succeeds only when a cookie was sent and the response neither asks for
			// login nor sets a new cookie.
			if ( sessionCookie == null
				|| pack.r.responseHeader_LOGIN != null
				|| pack.r.responseHeader_Set_Cookie != null
			)
			{
				showDebugInfo = true;
			}
			else
			{
				return;
			}
		}
		// + -- phase 201 - session check before the login submit
		else if ( sessionPhase == 201 )
		{
			// Phase 201 must be sent without a cookie and must answer with the required-login
			// marker and a Set-Cookie, which becomes the temporary session.
			if ( sessionCookie != null
				|| !pack.r.tmpResponseContainsLoginHeader_isRequired
				|| pack.r.responseHeader_Set_Cookie == null
			)
			{
				showDebugInfo = true;
			}
			else
			{
				return;
			}
		}
		// + -- phase 202 - login submit
		else if ( sessionPhase == 202 )
		{
			// A redirected submit succeeds when a cookie was sent, no LOGIN or Set-Cookie header
			// came back, and Location points to the customer state or the session check path.
			if ( redirected )
			{
				if ( sessionCookie == null
					|| pack.r.responseHeader_LOGIN != null
					|| pack.r.responseHeader_Set_Cookie != null
					|| pack.r.responseHeader_Location == null
					|| ( pack.r.responseHeader_Location.indexOf( "EasyTaxi/api/customer/state" ) == -1
						&& pack.r.responseHeader_Location.indexOf( "EasyTaxi/api/customer/profile/check_session" ) == -1
					)
				)
				{
					showDebugInfo = true;
				}
				else
				{
					return;
				}
			}
			else
			{
				// A submit that was not redirected never succeeds: a rejected-login marker without
				// a new cookie gives [18], and anything else gives [19].
				if ( sessionCookie != null
					&& pack.r.tmpResponseContainsLoginHeader_isRejected
					&& pack.r.responseHeader_Set_Cookie == null
				)
				{
					notAuthorizedReason =
						" [18] bad user/password " + previousCaseText;
				}
				// other cases: see [empty.request] at the end of the method
				showDebugInfo = true;
			}
		}
		// + -- phase 203 - request to check the updated session
		else if ( sessionPhase == 203 )
		{
			// Phase 203 succeeds only when the server issues a Set-Cookie different from the
			// temporary cookie that was sent.
			if ( sessionCookie == null
				|| pack.r.responseHeader_LOGIN != null
				|| pack.r.responseHeader_Set_Cookie == null
				|| sessionCookie.equals( pack.r.responseHeader_Set_Cookie )
			)
			{
				showDebugInfo = true;
			}
			else
			{
				return;
			}
		}
		// - -- unknown phase
		else
		{
			showDebugInfo = true;
		}

		// + -- empty.request
		if ( notAuthorizedReason == null )
		{
			// Example: phase 201 answered without Set-Cookie yields " [19] unexpected case for
			// [sessionPhase: 201], cookies out [null], in [null]".
			notAuthorizedReason =
				" [19] unexpected case for [sessionPhase: " + sessionPhase + "]"
					+ ", "
					+ "cookies out [" + sessionCookie + "]"
					+ ", in [" + pack.r.responseHeader_Set_Cookie + "]"
			;
			// During a re-login the calling thread already holds this lock, and Java monitors are
			// reentrant.
			synchronized ( this )
			{
				detectedUnexpectedCase19 = true;
			}
			showDebugInfo = true;
		}

		// + -- final
		L.warn( "[net] [web_session] * notAuthorizedReason: " + notAuthorizedReason );
		if ( showDebugInfo )
		{
			L.warn( "[net] [web_session] responseDebugInfo ]]" + pack.r.responseDebugInfo + "[[" );
			L.warn( "[net] [web_session] content ]]" + pack.r.content + "[[" );

			if ( helper != null )
			{
				final String _INDENT = "    ";
				final String _DEBUG = "*** full login process debug info ***";

				String buffer = helper.getBuffer( );
				String enter = "\n";
				String indent = enter + _INDENT;
				String debug = indent + "[" + "* debug *" + "]";
				// Prefixes every buffered line with an indented tag, e.g. "a\nb" becomes "\n    [*
				// debug *]a\n    [* debug *]b".
				String newText = debug + buffer.replace( enter, debug );

				L.warn( "[net] [web_session] == " + _DEBUG + " ==" + newText );
			}
		}
		throw new AppUnauthorizedException( notAuthorizedReason );
	}

	/**
	 * Each phase throws AppUnauthorizedException on an unexpected response. The temporary cookie
	 * from 201 is sent with both 202 and 203, and the Set-Cookie of 203 is returned as the new
	 * session. Called only from the re-login loop, while the instance lock is held.
	 */
	private String performLogin(
		CommonRequestPack pack, MemoryLoggerHelper helper
	)
		throws AppRuntimeException, MalformedURLException, IOException
	{
		// (1) session check to get a temporary session
		// (2) login submit with the temporary session
		// (3) session check to get the new session

		CommonRequestPack tempCheckPack;
		String tempSessionCookie;
		CommonRequestPack submitPack;
		CommonRequestPack newCheckPack;
		String newSessionCookie;

		// The submit pack sets this to the username and login type; it is passed to phase 202
		// so a [18] message names the account.
		logonDebug = null;

		synchronized ( this )
		{
			counterLoginTotal++;
			counterAllLoginTotal++;
		}

		tempCheckPack = prepareDummyLoginCheckPack( pack, 201, false );

		downloadSessionPack( tempCheckPack, null, 201, "N/A", helper );
		tempSessionCookie = tempCheckPack.r.responseHeader_Set_Cookie;
		helper.log( "  tempSessionCookie ]]" + tempSessionCookie + "[[" );

		submitPack = prepareLoginSubmitPack( pack );

		downloadSessionPack( submitPack, tempSessionCookie, 202, logonDebug, helper );

		newCheckPack = prepareDummyLoginCheckPack( pack, 203, true );

		downloadSessionPack( newCheckPack, tempSessionCookie, 203, "N/A", helper );
		newSessionCookie = newCheckPack.r.responseHeader_Set_Cookie;
		helper.log( "  newSessionCookie ]]" + newSessionCookie + "[[" );

		synchronized ( this )
		{
			counterLoginOk++;
			counterAllLoginOk++;

			logonDebug = logonDebug
				+ " [counter - current: " + counterLoginTotal + ", ok: " + counterLoginOk + "]"
				+ " [counter - global : " + counterAllLoginTotal + ", ok: " + counterAllLoginOk + ", credential: " + counterSetCredentials + "]"
			;
		}
		// counterLoginOk is 1 on the first success after setCredentials, so later successes are
		// logged as relogins.
		if ( counterLoginOk <= 1 )
		{
			L.warn( "[net] [web_session] * successfull login " + logonDebug );
		}
		else
		{
			L.warn( "[net] [web_session] * successfull relogin " + logonDebug );
		}

		return newSessionCookie;
	}

	/**
	 * Builds a GET to the profile check_session path under the same API root as basePack.url. It
	 * copies logging, proxy and redirect settings and adds a per-phase suffix to the error
	 * channel. Everything up to and including the last API prefix is kept; a URL without that
	 * prefix throws RuntimeException.
	 */
	private CommonRequestPack prepareDummyLoginCheckPack(
		final CommonRequestPack basePack,
		final int phase,
		final boolean internalLoginSeq
	) throws IOException
	{
		final String PREFIX = "EasyTaxi/api/";

		String url = basePack.url;
		int pos = url.lastIndexOf( PREFIX );
		if ( pos == -1 )
		{
			throw new RuntimeException( "cannot prepare session check url "
				+ "[" + pos + "] "
				+ "[" + PREFIX + "] "
				+ "[" + url + "]"
			);
		}
		pos += PREFIX.length( );

		String prefix = url.substring( 0, pos );
		//noinspection UnusedDeclaration
		String apiUrl1 = prefix + "customer/state";
		String apiUrl2 = UC.clean_http_urls( prefix + "customer/profile/check_session" );

		CommonRequestPack pack = new CommonRequestPack( apiUrl2, RequestMethod.GET );
		pack.setResponseIsText( null );
		pack.logWarnings = basePack.logWarnings;
		pack.requiresOmgSession = true;
		pack.requiresTaxistarsHeader = true;
		pack.logOnlySummaryForResponse = basePack.logOnlySummaryForResponse;
		pack.errorChannel = basePack.errorChannel + "_dummy_login_check_" + phase;
		pack.useHTTPProxy = basePack.useHTTPProxy; // maybe we should always execute such requests directly ?
		pack.doFollowRedirects = basePack.doFollowRedirects;
		{
			pack.logOnlySummaryForResponse = false;
			pack.isRequestForOwnServer = true;

			// Only phase 203 passes true here.
			if ( internalLoginSeq )
			{
				pack.hack_internalLoginSeqRequestAfterSessionToken = true;
			}
		}

		return pack;
	}

	/**
	 * Builds a form POST of the URL-encoded username and password to j_security_check in the same
	 * directory as basePack.url, e.g. ".../api/orders" becomes ".../api/j_security_check". Also
	 * sets logonDebug to the account label used in later log lines.
	 */
	private CommonRequestPack prepareLoginSubmitPack( CommonRequestPack basePack ) throws IOException
	{
		String url = basePack.url;
		int pos = url.lastIndexOf( '/' );
		String prefix = url.substring( 0, pos );

		String username;
		String password;
		String loginType;
		// Read together under the instance lock so a concurrent setCredentials cannot mix old and
		// new values; null values are sent as empty strings.
		synchronized ( this )
		{
			loginType = this.loginType != null ? this.loginType : "";
			username = this.username != null ? this.username : "";
			password = this.password != null ? this.password : "";
		}

		String apiUrl = UC.clean_http_urls( prefix + "/j_security_check" );
		String postData = ""
			+ "j_username=" + URLEncoder.encode( username, "UTF-8" )
			+ "&"
			+ "j_password=" + URLEncoder.encode( password, "UTF-8" )
			;
		logonDebug = "[" + username + "] [" + loginType + "]"
		;

		CommonRequestPack pack = new CommonRequestPack( apiUrl, RequestMethod.POST );
		pack.postDataString = postData;
		pack.setResponseIsText( null );
		pack.logWarnings = basePack.logWarnings;
		pack.requiresOmgSession = true;
		pack.logOnlySummaryForResponse = basePack.logOnlySummaryForResponse;
		pack.errorChannel = basePack.errorChannel + "_login_submit";
		pack.useHTTPProxy = basePack.useHTTPProxy; // maybe we should always execute such requests directly ?
		pack.doFollowRedirects = basePack.doFollowRedirects;
		{
			pack.logOnlySummaryForResponse = false;
		}

		return pack;
	}
}
