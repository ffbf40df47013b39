package com.garnovan.core.lib.api_impl.ticker;

import com.garnovan.core.lib.api.ticker.ITicker;
import com.garnovan.core.lib.api.ticker.TickListener;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.UC;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One background thread, started with the first listener, calls every started listener once a
 * second. It waits without ticking while no listener is started. A throwing listener is logged
 * and does not stop the others.
 */
public class SingleThreadTicker implements ITicker
{
	private static final long TICK_INTERVAL_MS = 1000;

	private final List<TickListener> listeners = new CopyOnWriteArrayList<TickListener>();
	private Thread thread;

	@Override
	public synchronized void startTicking(TickListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
		if (thread == null)
		{
			thread = new Thread("ticker")
			{
				@Override
				public void run()
				{
					tickLoop();
				}
			};
			thread.setDaemon(true);
			thread.start();
		}
		notifyAll();
	}

	@Override
	public synchronized void stopTicking(TickListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public boolean isTicking(TickListener listener)
	{
		return listeners.contains(listener);
	}

	private void tickLoop()
	{
		L.registerThread("ticker");
		for (;;)
		{
			synchronized (this)
			{
				while (listeners.isEmpty())
				{
					try
					{
						wait();
					}
					catch (InterruptedException x)
					{
						return;
					}
				}
			}
			UC.sleep(TICK_INTERVAL_MS);
			for (TickListener listener : listeners)
			{
				try
				{
					listener.onTick();
				}
				catch (Throwable x)
				{
					L.warn("x in onTick", x);
				}
			}
		}
	}
}
