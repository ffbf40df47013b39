/*
 * Holds the communicator and service proxy that one login operation uses. prepare_operation_pack
 * builds a new communicator and proxy, wired to the holder's config provider, when the auth model
 * checks via the alternate channel only; otherwise it reuses the holder's shared pair.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl.transition;

import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.service_proxy.ServiceProxy;

public class OperationPackInfo {
	
	public final ICommunicator communicator;
	public final ServiceProxy proxy;
	
	public OperationPackInfo(ICommunicator communicator, ServiceProxy proxy) {
		this.communicator = communicator;
		this.proxy = proxy;
	}
	
	public static OperationPackInfo prepare_operation_pack(SingletonsHolder singletonsHolder){
		if( singletonsHolder.model.startupAuthModel.checkViaAltChannelOnly() ) {
			// A separate proxy here means the credentials that the login code later sets on
			// pack.proxy never reach the shared proxy.
			ICommunicator communicator = UIConfigData.communicatorFactory.createCommunicator();
			ServiceProxy proxy = new ServiceProxy();
			proxy.setComm( communicator );
			proxy.setConfigProvider( singletonsHolder.configProvider );
			return new OperationPackInfo( communicator, proxy );
		}
		else {
			return new OperationPackInfo(singletonsHolder.communicator, singletonsHolder.proxy);
		}
	}

}
