/*
 * Builds and wires the per-order components: a state keeper, a lifecycle controller, a customer
 * S2DM messaging service, a voice messages manager and an audio recorder. A dispatcher is built
 * from the controller and the service and registered as the service's listener. The endpoint,
 * login type and listener are all set before any init call, and the init calls then run in a fixed
 * order, each taking the app-wide singletons.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order;

import com.garnovan.core.lib.api.s2dm.IS2DMMessageHandler;
import com.garnovan.core.lib.api.s2dm.S2DMLoginType;
import com.garnovan.core.lib.api.s2dm.S2DMService;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.s2dm.AndroidS2DMMessageDispatcher;
import com.garnovan.taxi.android.customer.ux1.s2dm.CustomerS2DMService;
import com.garnovan.taxi.android.customer.ux1.x_in_order.controller.AndroidOrderLifecycleController;
import com.garnovan.taxi.android.customer.ux1.x_in_order.voice.CommonAudioRecorder;
import com.garnovan.taxi.android.customer.ux1.x_in_order.voice.VoiceMessagesManager;
import com.garnovan.taxi.customer.lib.OrderLifecycleController;

//Container
public class OrderSingletonsHolder {
	
	/**
	 * Points at the most recently constructed holder. It is assigned first in the constructor, so
	 * it already refers to this instance while the fields below are still being set.
	 */
	public static OrderSingletonsHolder lastHolder;
	
	public final InOrderStateKeeper inOrderStateKeeper;

	public final OrderLifecycleController orderLifecycleController;

	public final S2DMService s2dm;

	public final IS2DMMessageHandler s2dmListener;

	public final VoiceMessagesManager voiceMessagesManager;

	public final CommonAudioRecorder systemRecorder;


	
	public OrderSingletonsHolder(SingletonsHolder singletons) {
		lastHolder = this;
		
		inOrderStateKeeper = new InOrderStateKeeper();
		orderLifecycleController = new AndroidOrderLifecycleController();
		s2dm = new CustomerS2DMService();
		voiceMessagesManager = new VoiceMessagesManager();
		systemRecorder = new CommonAudioRecorder();

		// The endpoint config comes from the app-wide holder. The cast on the next line holds
		// because the service was created as a CustomerS2DMService just above.
		s2dm.setEndPointConfig(singletons.configProvider);
		
		((CustomerS2DMService)s2dm).setLoginType(S2DMLoginType.CLIENT);

		// The dispatcher gets the same controller and service instances this holder keeps, and it
		// is set as the listener before any init call runs.
		s2dmListener = new AndroidS2DMMessageDispatcher(orderLifecycleController, s2dm);
		s2dm.setListener(s2dmListener);

		inOrderStateKeeper.init(singletons);
		s2dm.init(singletons);
		// The controller receives this holder itself. All six final fields are assigned by this
		// point, so whatever it reads from the holder is already a constructed instance.
		orderLifecycleController.init(singletons, this);
		voiceMessagesManager.init(singletons);
		
		
	}

}
