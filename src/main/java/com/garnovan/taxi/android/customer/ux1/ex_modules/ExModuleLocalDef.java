/*
 * Plain record of an external module stored on the device: its code, version, entry class and jar
 * path, as persisted in preferences and read back to load the jar.
 */
package com.garnovan.taxi.android.customer.ux1.ex_modules;

class ExModuleLocalDef 
{
	public String moduleCode;
	public int versionCode;
	public String mainClassName;
	public String jarFilePath;
	
	public ExModuleLocalDef(String moduleCode, int versionCode, String mainClassName, String jarFilePath) 
	{
		this.moduleCode = moduleCode;
		this.versionCode = versionCode;
		this.mainClassName = mainClassName;
		this.jarFilePath = jarFilePath;
	}

	@Override
	public String toString()
    {
    	return ("ExModuleLocalDef [code: "+moduleCode+", versionCode: "+versionCode+", mainClass: "+mainClassName+", jarFilePath: "+jarFilePath+"]");
    }
}
