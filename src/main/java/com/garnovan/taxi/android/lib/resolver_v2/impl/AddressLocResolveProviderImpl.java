/*
 * Accepts resolve requests from any thread and resolves them one at a time on a single background
 * thread that loops forever once started. asyncResolve wraps the request in a LocAddressBeanImpl,
 * queues it with its listener under the instance lock, wakes the worker, and returns the same bean
 * the listener later receives. On each step the worker reports the older queued entries as
 * canceled and keeps the newest. It passes that bean to the location-to-address or
 * address-to-location helper by resolve type, then calls the listener outside the lock.
 */
package com.garnovan.taxi.android.lib.resolver_v2.impl;

import com.garnovan.core.lib.LocAddressBean;
import com.garnovan.core.lib.ResolveLocAddressRequest;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.lib.resolver_v2.IAddressLocResolveListener;
import com.garnovan.taxi.android.lib.resolver_v2.IAddressLocResolveProvider;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

public class AddressLocResolveProviderImpl implements IAddressLocResolveProvider {

	private Thread resolveThread;

	private IResolveHelper locToAddressHelper = new LocToAddressCombinedResolveHelper();
	private IResolveHelper addressToLocHelper = new AddressToLocCombinedResolveHelper();

	/**
	 * Guarded by the instance monitor, which is also the one wait and notifyAll use in
	 * doResolveStep.
	 */
	private List<Entry<LocAddressBeanImpl, IAddressLocResolveListener>> labQueue = new ArrayList<Entry<LocAddressBeanImpl, IAddressLocResolveListener>>();

	public int getExModuleVersionCode() {
		return ImplConstants.getExModuleVersionCode();
	}

	public String getExModuleVisualVersionInfo() {
		return ImplConstants.getExModuleVisualVersionInfo();
	}

	public void flushStats() {
		StatsHelper.flushStats();
	}

	public LocAddressBean asyncResolve(ResolveLocAddressRequest lar, IAddressLocResolveListener listener) {

		LocAddressBeanImpl lab = new LocAddressBeanImpl(lar);
		Entry<LocAddressBeanImpl, IAddressLocResolveListener> entry = new SimpleEntry<LocAddressBeanImpl, IAddressLocResolveListener>(lab, listener);
		synchronized (this) {
			labQueue.add(entry);
			this.notifyAll();
		}
		startResolveThreadIfNeeded();
		return lab;
	}

	private void doResolveStep() {
		try {
			LocAddressBeanImpl lab;
			IAddressLocResolveListener listener;
			synchronized (this) {
				// Waits once only. If the thread wakes with the queue still empty, the step
				// returns at the size check below and the thread loop calls it again.
				if (labQueue.size() == 0) {
					try {
						wait();
					}
					catch (InterruptedException iex) {
					}
				}
				// only the newest request is resolved, older ones are reported as lost
				while (labQueue.size() > 1) {
					Entry<LocAddressBeanImpl, IAddressLocResolveListener> queueEntry = labQueue.remove(0);
					try {
						lab = queueEntry.getKey();
						listener = queueEntry.getValue();
						lab.setResolveStatus(LocAddressBean.RESOLVE_STATUS_CANCELED);
						// Listeners of canceled requests run while the lock is held, so a slow
						// listener blocks asyncResolve callers.
						listener.onResolveDone(lab.lar, lab);
					}
					catch (Throwable x) {
						L.warn("listener.onResolveDone1", x);
					}
				}
				if (labQueue.size() == 0) {
					return;
				}
				Entry<LocAddressBeanImpl, IAddressLocResolveListener> queueEntry = labQueue.remove(0);
				lab = queueEntry.getKey();
				listener = queueEntry.getValue();
			}

			// Resolution runs outside the lock, so new requests can be queued meanwhile; the next
			// step cancels all of them but the newest.
			lab.setResolveStatus(LocAddressBean.RESOLVE_STATUS_IN_PROGRESS);

			if (lab.getResolveType() == LocAddressBean.RESOLVE_TYPE_LOC_TO_ADDRESS) {
				locToAddressHelper.resolveLab(lab);
			}
			else {
				addressToLocHelper.resolveLab(lab);
			}
			try {
				// Listener errors are logged and swallowed, so the worker thread keeps running.
				listener.onResolveDone(lab.lar, lab);
			}
			catch (Throwable x) {
				L.warn("listener.onResolveDone2", x);
			}
		}
		catch (Throwable x) {
			L.warn("x in doResolveStep", x);
		}
	}

	private void startResolveThreadIfNeeded() {
		if (resolveThread != null) {
			return;
		}

		resolveThread = new Thread(new Runnable() {
			public void run() {
				L.registerThread("resolv");
				while (true) {
					doResolveStep();
				}
			}
		}, "ResolveThread");

		resolveThread.start();
	}

	public String getExModuleCode() {
		return "com.garnovan.taxi.android.lib.resolver_v2.IAddressLocResolveProvider";
	}
}
