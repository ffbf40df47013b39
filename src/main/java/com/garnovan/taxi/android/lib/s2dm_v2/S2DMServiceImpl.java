/*
 * Owns at most one network layer at a time and forwards connect, disconnect and send calls to it.
 * Every such method is synchronized on this instance, so they cannot interleave. The layer is
 * built on connect from the configured host and port plus the stored login type and listener, so
 * setEndPointConfig, setListener and setLoginType must be called first. Status 1 stands for a
 * closed connection, both when the layer reports it and when no layer exists.
 */
package com.garnovan.taxi.android.lib.s2dm_v2;

import com.garnovan.core.lib.api.IConfigProvider;
import com.garnovan.core.lib.api.exceptions.AppRuntimeException;
import com.garnovan.core.lib.api.s2dm.IS2DMMessageHandler;
import com.garnovan.core.lib.api.s2dm.S2DMLoginType;
import com.garnovan.core.lib.api.s2dm.S2DMService;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;

public class S2DMServiceImpl implements S2DMService {
    private IConfigProvider configProvider;
    private IS2DMMessageHandler listener;
    private S2DMLoginType loginType;
    private IS2DMNetworkLayer s2dmNetworkLayer;

    public void setLoginType(S2DMLoginType loginType) {
        this.loginType = loginType;
    }

    @Override
    public void setEndPointConfig(IConfigProvider configProvider) {
        this.configProvider = configProvider;
    }

    @Override
    public void setListener(IS2DMMessageHandler listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void sendMessage(String msg) {
        if (DevConstants.dumpS2DMTraffic) {
            L.log("[service] sendMessage [" + msg + "]");
        }
        // Without a layer the message is dropped silently; nothing keeps it for a later connect.
        if (s2dmNetworkLayer == null) {
            return;
        }
        s2dmNetworkLayer.sendMessage(msg);
    }

    @Override
    public synchronized void s2dm_connect(String userName) {
        try {
            if (DevConstants.dumpS2DMTraffic) {
                L.log("[service] connect - enter [" + userName + "]");
            }

            // status 1: connection closed
            if (s2dmNetworkLayer != null && s2dmNetworkLayer.getConnStatus() == 1) {
                s2dmNetworkLayer = null; // cleanup memory just in case
            }

            // A layer whose connection had closed was discarded just above, so a reconnect builds
            // a fresh one. Any other existing layer makes this call a no-op.
            if (s2dmNetworkLayer != null) {
                if (DevConstants.dumpS2DMTraffic) {
                    L.log("[service] already connected - ignore");
                }
                if (DevConstants.dumpS2DMTraffic) {
                    L.warn("[service] already connected - ignore");
                }
                return;
            }

            String s2dmHostName = configProvider.getS2DMServiceHost();
            int s2dmPort = configProvider.getS2DMServicePort();
            s2dmNetworkLayer = new S2DMNetworkLayerImpl(loginType, listener, s2dmHostName, s2dmPort, userName);
            s2dmNetworkLayer.s2dm_network_connect();
        } catch (AppRuntimeException x) {
            throw x;
        } catch (Throwable x) {
            L.warn("x in S2DMServiceImpl.connect", x);
        }
    }

    @Override
    public synchronized void s2dm_disconnect() {
        try {
            if (s2dmNetworkLayer == null) {
                if (DevConstants.dumpS2DMTraffic) {
                    L.log("[service] already disconnected - ignore");
                }
                return;
            }

            if (DevConstants.dumpS2DMTraffic) {
                L.log("[service] disconnect - enter");
            }
            s2dmNetworkLayer.s2dm_network_disconnect();
            // Cleared only after the layer's disconnect returns; if that throws, the field keeps
            // the old layer.
            s2dmNetworkLayer = null;
            if (DevConstants.dumpS2DMTraffic) {
                L.log("[service] disconnect - done");
            }
        } catch (Throwable x) {
            L.warn("x in S2DMServiceImpl.disconnect", x);
        }
    }

    @Override
    public void init(Object parent) {
    }

    /**
     * Reports 1 (closed) when no layer exists, which matches the layer's own closed code.
     */
    public synchronized int getConnStatus() {
        if (s2dmNetworkLayer == null) {
            return 1;
        }
        return s2dmNetworkLayer.getConnStatus();
    }

    public synchronized String getConnDebugInfo() {
        if (s2dmNetworkLayer == null) {
            return "";
        }
        return s2dmNetworkLayer.getConnDebugInfo();
    }
}
