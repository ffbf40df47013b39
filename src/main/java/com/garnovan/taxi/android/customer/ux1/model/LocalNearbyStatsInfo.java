/*
 * Keeps nearby-driver stats per service id and tracks which service is current. Every access is
 * checked to run on the UI thread through Model.checkIsInUIThread. onNearbyInfoLoading marks a
 * service as loading and makes it current, onNearbyInfoLoaded replaces that service's entry with
 * the result, and onNearbyInfoLoadError marks it failed. Lookups create a waiting entry on demand,
 * so the stats getters never return null.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class LocalNearbyStatsInfo {
	public static final int STATUS_UPDATE_DRIVERS_INFO_WAITING = 201;
	public static final int STATUS_UPDATE_DRIVERS_INFO_LOADING = 202;
	public static final int STATUS_UPDATE_DRIVERS_INFO_LOADED = 203;
	public static final int STATUS_UPDATE_DRIVERS_INFO_ERROR = 204;

	private Map<Integer, LocalServiceDriversStatsInfo> map = new HashMap<Integer, LocalServiceDriversStatsInfo>();
	/**
	 * Stays Integer.MAX_VALUE until the first loading call, so until then the current stats are a
	 * waiting entry stored under that id.
	 */
	private int currentServiceId = Integer.MAX_VALUE;

	public int getCurrentDriverStatsStatus() {
		return getCurrentDriverStats().getStatus();
	}

	public Bitmap getCurrentServiceCarIcon() {
		return getCurrentDriverStats().getCarIcon();
	}

	public LocalServiceDriversStatsInfo getCurrentDriverStats() {
		return getDriverStats(this.currentServiceId);
	}

	/**
	 * Missing entries are created with the waiting status and stored, so later status changes
	 * update the same object.
	 */
	private LocalServiceDriversStatsInfo getDriverStats(int serviceId) {
		Model.checkIsInUIThread();

		LocalServiceDriversStatsInfo val = map.get(serviceId);
		if (val == null) {
			val = new LocalServiceDriversStatsInfo(STATUS_UPDATE_DRIVERS_INFO_WAITING, serviceId);
			map.put(serviceId, val);
		}
		return val;
	}

	public void onNearbyInfoLoading(int serviceId) {
		Model.checkIsInUIThread();

		getDriverStats(serviceId).setStatus(STATUS_UPDATE_DRIVERS_INFO_LOADING);

		this.currentServiceId = serviceId;
	}

	/**
	 * Replaces the stored object rather than updating the old one, and leaves the current service
	 * id unchanged.
	 */
	public void onNearbyInfoLoaded(LocalServiceDriversStatsInfo result) {
		Model.checkIsInUIThread();

		map.put(result.serviceId, result);
	}

	public void onNearbyInfoLoadError(int serviceId) {
		Model.checkIsInUIThread();

		getDriverStats(serviceId).setStatus(STATUS_UPDATE_DRIVERS_INFO_ERROR);
	}
}
