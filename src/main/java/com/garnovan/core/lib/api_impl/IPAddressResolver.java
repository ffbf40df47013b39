/*
 * Holds a server name and port and can resolve that name to an IP on a background thread, caching
 * the accepted result for getCachedResolvedIp. The thread rejects results that are blank, padded
 * with whitespace, not matching Android's IP_ADDRESS pattern, or starting with 192.168. It
 * remembers the last rejected value so that a repeated rejection logs only once. Accepted values
 * are stored under the instance lock. A lookup failure only logs, sets gotErrorOnResolve and
 * leaves the cached value unchanged.
 */
package com.garnovan.core.lib.api_impl;

import android.util.Patterns;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPAddressResolver {
	
	public IPAddressResolver(String aserverName, int aserverPort){
		// A null name is rejected at once, so getServerName never returns null.
		if (aserverName == null){
			throw new RuntimeException("(aserverName == null)");
		}
		this.originalserverName = aserverName;
		this.serverName = aserverName;
		this.serverPort = aserverPort;
	}
	
	private static final boolean throwExceptionOnResolveTimeout = true;
		
	private final String originalserverName;
	private final String serverName;
	private final int serverPort;
	private String resolvedIp;	
	private String lastBadResolvedIp;
	private volatile boolean gotErrorOnResolve;
	
	private static int staticCounter;
	
	public int getPort() {
		return serverPort;
	}
	
	public String getServerName(){
		return originalserverName;
	}
	
	public String getCachedResolvedIp(){
		// Locks on the same monitor as the write in the resolver thread, so callers see the latest
		// stored value; the result is null until a resolve succeeds.
		synchronized (this) {
			return resolvedIp;
		}
	}
	
	private static final long dnsResolveTimeoutMillis = 5000;
	
	public String getIP(){
		synchronized (this) {
			return serverName;
		}
	}
	
	private void startResolving(){
		// Each call starts a separate thread and returns at once without waiting for the result.
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					L.registerThread("ip_resolver_" + (staticCounter++));
					if (DevConstants.dumpNetworkTraffic){
						L.log("[resolver_thread] serverName: [" + serverName + "] - resolve start");
					}
					String x = InetAddress.getByName(serverName).getHostAddress();
					if (DevConstants.dumpNetworkTraffic){
						L.log("[resolver_thread] serverName: [" + serverName + "] - resolve done");
					}							
					// For example, a result with a leading space fails the trim comparison and is
					// dropped.
					if ((x == null) || (x.trim().length() == 0) || (!x.trim().equals(x))){
						L.warn("    * [resolver_thread] bad ip received1"
								+ " - ip [" + x + "]");
						return;
					}
					if (!Patterns.IP_ADDRESS.matcher(x).matches()){
						// Warns only when the value differs from the last rejected one, so a bad
						// value that keeps recurring is logged once.
						if (!x.equals(lastBadResolvedIp)){
							L.warn("    * [resolver_thread] bad ip received2"
									+ " - ip [" + x + "]");
						}
						lastBadResolvedIp = x;
						return;
					}
					// private network addresses are not accepted
					if (x.startsWith("192.168.")){
						if (!x.equals(lastBadResolvedIp)){
							L.warn("    * [resolver_thread] bad ip received3"
									+ " - ip [" + x + "]");
						}
						lastBadResolvedIp = x;
						return;				
					}
					// A mismatch for the two fixed host names only logs a warning; the value is
					// still accepted and stored below.
					if (("api.service.example".equals(serverName) && !"203.0.113.10".equals(x))
							|| ("api2.service.example".equals(serverName) && !"203.0.113.11".equals(x))
					){
						L.warn("    * [resolver_thread] unexpected ip received"
								+ " - ip [" + x + "]");
					}
					// The first good value after rejections logs the recovery and clears the
					// marker, so a later bad value warns again.
					if ((lastBadResolvedIp != null)){
						L.warn("    * [resolver_thread] bad ip resolved to good one"
								+ " - new ip [" + x + "]");
						lastBadResolvedIp = null;
					}
					synchronized (IPAddressResolver.this) {
						resolvedIp = x;
					}																			
				} catch (UnknownHostException x){
					L.warn("[resolver_thread] UnknownHostException in InetAddress.getByName - x: " + x);	
					gotErrorOnResolve = true;
				} catch (Throwable x){
					L.warn("[resolver_thread] Throwable in InetAddress.getByName - x: " + x);	
					gotErrorOnResolve = true;
				}				
			}			
		}).start();
	}
}
