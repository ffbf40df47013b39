package com.garnovan.core.lib.api;

import com.garnovan.core.lib.Route;
import com.garnovan.core.lib.SimpleLocation;

public interface IRouteGenerator
{
	/** The route between the two points, or null when none could be found. */
	Route getRoute(SimpleLocation start, SimpleLocation destination, String language);
}
