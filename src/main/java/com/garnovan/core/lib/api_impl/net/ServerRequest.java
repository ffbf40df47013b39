/*
 * Performs one typed JSON call. The constructor fills a CommonRequestPack. perform serializes the
 * payload with Gson, attaches a new JsonDataPostProcessor, passes the pack to the ICommunicator
 * and returns the processor's result field. The same pack object is exposed by
 * getCommonRequestPack, so a caller can read or adjust it around perform.
 */
package com.garnovan.core.lib.api_impl.net;

import com.google.gson.GsonBuilder;
import com.garnovan.core.lib.api.exceptions.AppNetworkException;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.exceptions.AppUnauthorizedException;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.api.net.RequestProperties;

public class ServerRequest<TRequest> {

	private ICommunicator communicator;
	private TRequest dataToSend;
	private CommonRequestPack pack;
	/**
	 * Forwarded unchanged to each JsonDataPostProcessor created in perform.
	 */
	private boolean throwError907IfNull;

	public ServerRequest(final ICommunicator communicator, final String methodPath, final RequestMethod requestMethod, final TRequest dataToSend, final boolean requiresOMGSession, final boolean logOnlySummaryForResponse, final String errorChannelNameToUse, final boolean throwError907IfNull) {
		this.communicator = communicator;
		this.dataToSend = dataToSend;
		this.pack = new CommonRequestPack(methodPath, requestMethod);
		this.pack.requiresOmgSession = requiresOMGSession;
		this.pack.logOnlySummaryForResponse = logOnlySummaryForResponse;
		this.pack.errorChannel = errorChannelNameToUse;
		// resource and dev-host requests go without the extra header
		if (this.pack.originalUrl.indexOf("/EasyTaxiResources/") != -1) {
			
		} else if (this.pack.originalUrl.indexOf("zw1.devhost.example") != -1) {
			
		} else if (this.pack.originalUrl.indexOf("beta.devhost.example/app") != -1) {
			
		} else {
			// Set only when the original URL contains none of the three fragments tested above.
			this.pack.requiresTaxistarsHeader = true;
		}
		this.throwError907IfNull = throwError907IfNull;
	}
	
	public CommonRequestPack getCommonRequestPack() {
		return this.pack;
	}
	
	public <TResult> TResult perform(Class<TResult> clazzOfJsonDataToReceive) throws AppServiceRequestFailed, AppNetworkException, AppUnauthorizedException {
		if (this.dataToSend != null) {
			this.pack.postDataString = (new GsonBuilder().disableHtmlEscaping().create()).toJson(this.dataToSend);
		}
		// A fresh processor is made on every call. A second perform therefore replaces the
		// processor in the shared pack and returns only its own result.
		JsonDataPostProcessor<TResult> jdpp = new JsonDataPostProcessor<TResult>(clazzOfJsonDataToReceive, this.throwError907IfNull);
		pack.dataPostProcessor = jdpp;
		this.pack.setRequestProperties(RequestProperties.CONTENT_TYPE_GSON);
		pack.setResponseIsText(null);
		communicator.doProcessRequest(this.pack);
		// The result is read only after doProcessRequest returns.
		return jdpp.result;
	}
	
}
