/*
 * Gson target for the routing server's whole reply, holding its list of paths.
 */
package com.garnovan.core.lib.api_impl.geo.xroutegenerator;

import java.util.List;

public class RouteBean
{
    public List<PathBean> paths;
}
