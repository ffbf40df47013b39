/*
 * Holds the dependencies an order lifecycle controller works with, filled in by a single init
 * call. Init casts its two Object arguments to the app-wide and per-order holders. It copies the
 * context, model, config, proxy, dialog manager, preferences and tasks helper from the first, and
 * the S2DM service, state keeper and voice messages manager from the second. Every field stays
 * null until init runs.
 */
package com.garnovan.taxi.android.customer.ux1.x_in_order.controller;

import android.content.Context;

import com.garnovan.core.lib.api.IConfigProvider;
import com.garnovan.core.lib.api.IPreferences;
import com.garnovan.core.lib.api.s2dm.S2DMService;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.ITasksHelper;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogManager;
import com.garnovan.taxi.android.customer.ux1.model.Model;
import com.garnovan.taxi.android.customer.ux1.service_proxy.ServiceProxy;
import com.garnovan.taxi.android.customer.ux1.x_in_order.InOrderStateKeeper;
import com.garnovan.taxi.android.customer.ux1.x_in_order.OrderSingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.x_in_order.voice.VoiceMessagesManager;

public class AndroidOrderLifecycleControllerBase {
	
	
	protected Context context;
	protected Model model;
	protected IConfigProvider configProvider;
	protected ServiceProxy proxy;
	protected IDialogManager dialogManager;
	protected IPreferences preferences;
	protected ITasksHelper tasksHelper;
	
	protected VoiceMessagesManager voiceMessagesManager;
	
	protected S2DMService s2dm;
	

	protected InOrderStateKeeper inOrderStateKeeper;
	
	
	/**
	 * The arguments must be a SingletonsHolder and an OrderSingletonsHolder, or the casts below
	 * throw ClassCastException. A null argument passes its cast but throws NullPointerException at
	 * the first field read.
	 */
	public void init(Object singletons, Object orderSingletons) {
		SingletonsHolder holder = (SingletonsHolder)singletons;
		OrderSingletonsHolder orderHolder = (OrderSingletonsHolder)orderSingletons;
		
		this.context = holder.application;
		this.model = holder.model;
		this.configProvider = holder.configProvider;
		this.proxy = holder.proxy;
		this.dialogManager = holder.dialogManager;
		this.preferences = holder.preferences;
		this.tasksHelper = holder.tasksHelper;
		
		//order
		this.s2dm = orderHolder.s2dm;
		// Order-scoped references are taken from the order holder, so the controller shares the
		// same service, state keeper and voice manager instances that the holder wires elsewhere.
		this.inOrderStateKeeper = orderHolder.inOrderStateKeeper;
		this.voiceMessagesManager = orderHolder.voiceMessagesManager;
	}

}
