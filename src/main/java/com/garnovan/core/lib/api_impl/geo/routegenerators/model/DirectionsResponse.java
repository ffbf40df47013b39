package com.garnovan.core.lib.api_impl.geo.routegenerators.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A Directions API JSON response; only the fields the route generator reads.
 */
public class DirectionsResponse
{
	private DirectionsStatus status;
	@SerializedName("routes")
	private List<DirectionsRoute> route;

	public DirectionsStatus getStatus()
	{
		return status;
	}

	public List<DirectionsRoute> getRoute()
	{
		return route;
	}

	@Override
	public String toString()
	{
		return "DirectionsResponse [status=" + status + ", routes=" + route + "]";
	}
}
