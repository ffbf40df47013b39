package com.garnovan.core.lib;

/**
 * Entry object of an external module loaded at run time.
 */
public interface IExModule
{
	String getExModuleCode();

	int getExModuleVersionCode();

	String getExModuleVisualVersionInfo();
}
