/*
 * Callback that an ITicker calls on each tick after startTicking.
 */
package com.garnovan.core.lib.api.ticker;

public interface TickListener
{
	void onTick();
}
