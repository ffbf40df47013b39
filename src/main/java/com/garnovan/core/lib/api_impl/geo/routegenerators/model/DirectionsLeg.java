package com.garnovan.core.lib.api_impl.geo.routegenerators.model;

public class DirectionsLeg
{
	private Distance distance;

	public Distance getDistance()
	{
		return distance;
	}

	@Override
	public String toString()
	{
		return "DirectionsLeg [distance=" + distance + "]";
	}

	/** The leg length: value in meters, text as the service formats it. */
	public static class Distance
	{
		private String text;
		private int value;

		public String getText()
		{
			return text;
		}

		public int getValue()
		{
			return value;
		}

		@Override
		public String toString()
		{
			return "Distance [text=" + text + ", value=" + value + "]";
		}
	}
}
