/*
 * Gson model of one route in a Directions response: its legs with their distances and the encoded
 * overview polyline.
 */
package com.garnovan.core.lib.api_impl.geo.routegenerators.model;

import java.util.List;

public class DirectionsRoute
{
	private List<DirectionsLeg> legs;
	/**
	 * The underscore matches the JSON key, since no SerializedName is set; a renamed field would
	 * stay null after parsing.
	 */
	private Polyline overview_polyline;

	public List<DirectionsLeg> getLegs()
	{
		return legs;
	}

	public Polyline getOverview_polyline()
	{
		return overview_polyline;
	}

	@Override
	public String toString()
	{
		return "DirectionsRoute [legs=" + legs + ", overview_polyline=" + overview_polyline + "]";
	}

	/** An encoded polyline (points in the polyline algorithm format). */
	public static class Polyline
	{
		private String points;

		public String getPoints()
		{
			return points;
		}

		@Override
		public String toString()
		{
			return "Polyline [points=" + points + "]";
		}
	}
}
