/*
 * Empty marker interface that declares no methods for implementers to supply.
 */
package com.garnovan.core.lib;

public interface ILocalServiceCoverageInfo {
	
}
