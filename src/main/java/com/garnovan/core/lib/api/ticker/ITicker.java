package com.garnovan.core.lib.api.ticker;

/**
 * Calls the started listeners periodically until they are stopped.
 */
public interface ITicker
{
	void startTicking(TickListener listener);

	void stopTicking(TickListener listener);

	boolean isTicking(TickListener listener);
}
