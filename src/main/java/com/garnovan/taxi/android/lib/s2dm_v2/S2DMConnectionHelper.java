/*
 * Thread that registers itself for logging as "s2_mes", then runs the parent network layer's
 * doWorkInMainThread on this thread.
 */
package com.garnovan.taxi.android.lib.s2dm_v2;

import com.garnovan.core.lib.utils.L;

class S2DMConnectionHelper extends Thread
{

    public S2DMConnectionHelper(S2DMNetworkLayerImpl parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        L.registerThread("s2_mes");
        parent.doWorkInMainThread();
    }

    private S2DMNetworkLayerImpl parent;
}
