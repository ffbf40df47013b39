/*
 * Loads the extra-module server configuration into the shared DevConstants cache and reports
 * progress through a load-in-progress flag. Any failure is logged and swallowed, so the task
 * always returns null.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;

class Task_init_ex_server_config extends Task_abstract_base<Object> {

	public Task_init_ex_server_config(SingletonsHolder holder, IFinishTaskCallback<Object> cb) {
		super(holder, 0, cb);
	}

	@Override
	protected Object runTask() throws Exception {
try {
	// Set before the request so other code can see that a load is running.
	DevConstants.cached_exServerConfig_load_in_progress = true;

// network
	DevConstants.cached_exServerConfig = proxy.proxiGetExModuleConfig();
} catch (Throwable x) {
// On failure the assignment above never happens, so the cached config keeps its previous value.
L.warn("x in startup - proxy.proxiGetExModuleConfig", x);
} finally {
	// Cleared in finally so the flag resets on both success and failure.
	DevConstants.cached_exServerConfig_load_in_progress = false;
}
		return null;
	}

}
