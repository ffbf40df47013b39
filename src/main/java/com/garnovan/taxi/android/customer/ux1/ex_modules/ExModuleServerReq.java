/*
 * Holds what the server announces for one external module, namely the version range and the jar to
 * download, and rejects an incomplete or inconsistent announcement at construction.
 */
package com.garnovan.taxi.android.customer.ux1.ex_modules;

public class ExModuleServerReq 
{
	public String moduleCode;
	public int minRequiredVersionCode;
	public int latestVersionCode;
	public int latestJarFileSize;
	public String latestJarFileURL;
	public String mainClassName;

	public ExModuleServerReq(String moduleCode, int minRequiredVersionCode, int latestVersionCode, int latestJarFileSize, String latestJarFileURL, String mainClassName)
	{
		this.moduleCode = moduleCode;
		this.minRequiredVersionCode = minRequiredVersionCode;
		this.latestVersionCode = latestVersionCode;
		this.latestJarFileSize = latestJarFileSize;
		this.latestJarFileURL = latestJarFileURL;
		this.mainClassName = mainClassName;
		// Validation runs after every field is set so the exception message can print the whole
		// object.
		validate(this);
    }

	/**
	 * Only the three strings and the version order are checked; sizes and version values
	 * themselves are not range-checked.
	 */
	private static void validate(ExModuleServerReq def)
	{
		if (def.moduleCode == null)
		    throw new RuntimeException("(def.moduleCode == null) - def: " + def);
		
		if (def.latestJarFileURL == null)
			throw new RuntimeException("(def.latestJarFileURL == null) - def: " + def);
		
		if (def.mainClassName == null)
			throw new RuntimeException("(def.mainClassName == null) - def: " + def);
		
		// Equal versions pass: minRequired 3 with latest 3 is accepted, while minRequired 4 with
		// latest 3 throws.
		if (def.minRequiredVersionCode > def.latestVersionCode)
			throw new RuntimeException("(def.minRequiredVersionCode > def.latestVersionCode) - def: " + def);
	}
	
	@Override
	public String toString()
	{
	    return ("ExModuleLocalDef [code: "+moduleCode+", minRequiredVersionCode: "+minRequiredVersionCode+", latestVersionCode: "+latestVersionCode+", mainClass: "+mainClassName+", latestJarFileURL: "+latestJarFileURL+", latestJarFileSize: "+latestJarFileSize+"]");
	}
}
