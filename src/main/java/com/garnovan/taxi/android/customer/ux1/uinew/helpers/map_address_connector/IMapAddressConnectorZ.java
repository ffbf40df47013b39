/*
 * Declares what a map-and-address connector exposes: reconnecting and disconnecting, choosing a
 * reconnect mode, and reading or setting the current LocAddressBean with or without syncing the
 * map. It also covers centering on the GPS position and checking whether the map is moving.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.helpers.map_address_connector;

import com.garnovan.core.lib.LocAddressBean;

public interface IMapAddressConnectorZ {

    public void reconnect();

    public void disconnect();

    public void setReconnectMode(int anim_mode);

    public LocAddressBean getCurrentLabIfOk();

    public LocAddressBean getCurrentInternalLab();

    public boolean isCurrentLabOk();

    public void centerMapOnGPSPosition();

    public void setCurrentLab(LocAddressBean lab);

    public void setNoTextAddressLabel(int labelIdStr);

    public void setCurrentLabAndSyncMap(LocAddressBean lab);

    public boolean isMapMoving();

}
