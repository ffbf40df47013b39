/*
 * Immutable holder for a route: its ordered points, a distance string and an integer distance in
 * meters.
 */
package com.garnovan.core.lib;

import java.util.List;

public class Route {

	private final List<SimpleLocation> routeItems;
	private final String distance;
	private final int distanceInMeters;
	
	public Route(List<SimpleLocation> routeItems, String distance,int distanceInMeters) {
		this.routeItems = routeItems;
		this.distance = distance;
		this.distanceInMeters = distanceInMeters;
	}
	
	/**
	 * Returns the stored list itself, so changes made by the caller show up in this route.
	 */
	public List<SimpleLocation> getRouteItems(){
		return routeItems;
	}
	
	public String getDistance(){
		return distance;
	}
}
