package com.garnovan.core.lib.api_impl.geo.routegenerators.model;

/**
 * The "status" values of a Directions API response.
 */
public enum DirectionsStatus
{
	OK,
	NOT_FOUND,
	ZERO_RESULTS,
	MAX_WAYPOINTS_EXCEEDED,
	MAX_ROUTE_LENGTH_EXCEEDED,
	INVALID_REQUEST,
	OVER_DAILY_LIMIT,
	OVER_QUERY_LIMIT,
	REQUEST_DENIED,
	UNKNOWN_ERROR
}
