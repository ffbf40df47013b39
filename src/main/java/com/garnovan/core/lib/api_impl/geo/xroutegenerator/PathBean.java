/*
 * Gson target for one reply path: distance and encoded points; missing fields stay null.
 */
package com.garnovan.core.lib.api_impl.geo.xroutegenerator;

public class PathBean
{
    public Float distance;
    public String points;
}
