/*
 * Keeps jar-based external modules for the location source and address resolver interfaces loaded
 * and current. init clears the dex cache and drops stored module definitions if the stored app
 * build differs from the current one. It then loads each stored jar through a DexClassLoader and
 * exposes the instances via the two getters. processLoadExModuleServerRequests compares each
 * server announcement with the version of the instance GuiceIngector returns, then downloads and
 * test-loads newer jars and records them in StaticPreferences for a later init. Per-module
 * outcomes pass through instance flags into counters that decide whether the batch fails or
 * demands a reboot.
 */
package com.garnovan.taxi.android.customer.ux1.ex_modules;

import android.app.Application;
import android.content.Context;

import com.garnovan.core.lib.IExModule;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.net.CommonRequestPack;
import com.garnovan.core.lib.api.net.ICommunicator;
import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.guice_bind.GuiceIngector;
import com.garnovan.taxi.android.lib.locator_v2.ILocSourceProvider;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;
import com.garnovan.taxi.android.lib.resolver_v2.IAddressLocResolveProvider;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import com.garnovan.core.lib.api_impl.net.ServiceConstantsBase;

public class ExModulesManagerImpl implements IExModulesManager
{
	private Application application;
	/**
	 * Must be set before a download is attempted, since the download uses its communicator.
	 */
	private SingletonsHolder singletonsHolder;
	/**
	 * Filled by loadAllExModules; stays null when nothing is stored, loading throws, or
	 * DevConstants.disableExternalModules is set.
	 */
	private ILocSourceProvider locSourceProvider;
	private IAddressLocResolveProvider addressLocResolveProvider;

	/**
	 * Per-module result flags, reset by processLoadExModuleServerRequest and set by
	 * processLoadExModuleServerRequestImpl: acceptable means the running version meets the server
	 * minimum, and upgraded means a new jar was downloaded, verified and stored.
	 */
	private boolean isCurrentExModuleVersionAcceptable;
	private boolean isCurrentExModuleUpgraded;
	/**
	 * Zeroed at the start of each batch; only the two bad counters change the batch result.
	 */
	private int counterModuleOkSame;
	private int counterModuleOkUpgraded;
	private int counterModuleOkUpgradeProblem;
	private int counterModuleBadUpgraded;
	private int counterModuleBadUpgradeProblem;
	/**
	 * Tag for upgrade warnings, either xapp_install or xapp_upgrade depending on whether an app
	 * build was stored before.
	 */
	private String upgradeReasonDebug = "";

	//-------------------------------------------------------------------

	private static final String MODULE_LOCSOURCE_PROVIDER = "com.garnovan.taxi.android.lib.locator_v2.ILocSourceProvider";
	private static final String MODULE_RESOLVE_PROVIDER = "com.garnovan.taxi.android.lib.resolver_v2.IAddressLocResolveProvider";

	/**
	 * These interface names double as module codes: they key both maps and form preference keys
	 * such as ex_modules_<name>_version.
	 */
	private static final String[] moduleInterfacesNames = new String[]
    {
		MODULE_LOCSOURCE_PROVIDER,
		MODULE_RESOLVE_PROVIDER
    };
	
	private static final HashMap<String, Class<?>> moduleInterfaces = new HashMap<String, Class<?>>();
	private static final HashMap<String, ExModuleLocalDef> moduleLocalDefs = new HashMap<String, ExModuleLocalDef>();
	
	//-------------------------------------------------------------------
    
    private static void initModuleClasses() 
    {
		// A name that fails to resolve aborts init, because every later lookup by module code
		// depends on this map.
		for (String name : moduleInterfacesNames)
		{
			try
			{
				final Class<?> c = Class.forName(name);
				moduleInterfaces.put(name, c);
			}

			catch (Throwable x)
			{
				L.warn("x in Class.forName ["+ "name: " + name +"]",  x);
				throw new RuntimeException("x in Class.forName");
			}
		}
	}

	//-------------------------------------------------------------------
    
    @Override
    public void init(Application app) 
    {
    	
    	// Order matters: the interface map must exist before stored definitions are read, and
    	// application must be set before the cache directory is resolved and cleared ahead of
    	// loading.
    	initModuleClasses();
    	application = app;
    	
    	deleteLocalExCache();
    	loadAllExModules();
	}
    
	@Override
    public void setSingletonsHolder(SingletonsHolder holder)
    {
		singletonsHolder = holder;
    }
	
	@Override
    public ILocSourceProvider getExLocSourceProvider()
    {
	    return locSourceProvider;
    }

	@Override
    public IAddressLocResolveProvider getExAddressLocResolveProvider()
    {
	    return addressLocResolveProvider;
    }
	
	//-------------------------------------------------------------------
	
	private void loadAllExModules() 
	{
		ExModuleLocalDef def = null;
		
		try
		{
			// Runs first so that, after a build change, the cleared definitions are skipped and no
			// jar from the old build is loaded.
			checkForUpdatedApp();
			loadExModuleLocalDefs();
			
			def = moduleLocalDefs.get(MODULE_LOCSOURCE_PROVIDER);
		    if (def != null)
		    {
		    	// A location-module failure is logged and loading continues; a resolver-module
		    	// failure reaches the outer catch instead, leaving that provider null.
		    	try
		    	{
		    		locSourceProvider = loadExModule(def);
		    	}

		    	catch (Throwable x)
		    	{
		    		L.warn("x in loadAllExModules - def: " + def, x);
		    	}
		    }
			
			def = moduleLocalDefs.get(MODULE_RESOLVE_PROVIDER);
		    if (def != null)
		    	addressLocResolveProvider = loadExModule(def);
		}

		catch (Throwable x)
		{
			L.warn("x in loadAllExModules - def: " + def, x);
		}
	}

	/**
	 * def.moduleCode is an interface name, so the lookup finds the type to cast to; Class.cast
	 * throws ClassCastException if the loaded object does not implement it.
	 */
	private <T> T loadExModule(ExModuleLocalDef def) throws Exception
	{
		if (DevConstants.disableExternalModules)
			return null;
		
		final Class<?> c = moduleInterfaces.get(def.moduleCode);
		@SuppressWarnings("unchecked")
		final T t = (T) c.cast(loadLocalDef(def));
		
		return t;
	}

	@Override
    public void processLoadExModuleServerRequests(ArrayList<ExModuleServerReq> list)
    {
		ExModuleServerReq def;
		
		try
	    {
			// An empty stored build is taken as a fresh install. The current build is stored
			// before any module is processed, so the next init's checkForUpdatedApp keeps the
			// definitions written here.
			String locAppBuild = StaticPreferences.getString("ex_modules_app_build");
			if ("".equals(locAppBuild))
		     	upgradeReasonDebug = "xapp_install";
		    else
			    upgradeReasonDebug = "xapp_upgrade";
			StaticPreferences.putString("ex_modules_app_build", "124");
			
			counterModuleOkSame = 0; 
			counterModuleOkUpgraded = 0;
			counterModuleOkUpgradeProblem = 0;
			counterModuleBadUpgraded = 0;
			counterModuleBadUpgradeProblem = 0;
			for (int i = 0; i < list.size(); i++)
		    {
				def = list.get(i);
				processLoadExModuleServerRequest(def);
		    }
			
			if (DevConstants.debugExModules)
				L.log("processLoadExModuleServerRequests counters: - ok ["   +counterModuleOkSame+", "    +counterModuleOkUpgraded+", "    +counterModuleOkUpgradeProblem+"]"
				                                                  +   " - bad ["+counterModuleBadUpgraded+", "+counterModuleBadUpgradeProblem+"]"
				);
		
		    // A module below the minimum that could not be upgraded fails the batch first; one
		    // that was upgraded needs a restart, because loadAllExModules only runs from init.
		    if (counterModuleBadUpgradeProblem > 0)
		    	throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__CANNOT_UPDATE_XMODULES, "unable to upgrade ancient modules");
		    
		    if (counterModuleBadUpgraded > 0)
		    	throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__XMODULES_REQUIRE_REBOOT, "need reboot - upgraded ancient modules");
	    }

		catch (AppServiceRequestFailed x)
		{
			L.warn("  AppServiceRequestFailed in processLoadExModuleServerRequests: " + x);
			throw x;
		}

		catch (Throwable x)
		{
			L.warn("  x in processLoadExModuleServerRequests", x);
			throw new AppServiceRequestFailed(ServiceConstantsBase.LOCAL_SERVICE_ERROR__CANNOT_UPDATE_XMODULES, "x in processLoadExModuleServerRequests");
		}
    }

	/**
	 * Classifies one module. A successful run counts as same unless it upgraded, and an upgrade
	 * then counts as ok or bad by acceptability; a failed run counts as an ok or bad upgrade
	 * problem. Example: minimum 3, latest 5, running 2 gives acceptable false, and a successful
	 * download makes counterModuleBadUpgraded 1, so the batch asks for a reboot.
	 */
	private void processLoadExModuleServerRequest(ExModuleServerReq def) throws Exception
	{
		// Reset first, so an error before the version comparison leaves acceptable false and
		// counts as a bad upgrade problem.
		isCurrentExModuleVersionAcceptable = false;
		isCurrentExModuleUpgraded = false;
		
		boolean ok = false;
		
		try
		{
			processLoadExModuleServerRequestImpl(def);
			ok = true;
		}

		catch (Throwable x)
		{
			L.warn("x in processLoadExModuleServerRequestImpl - def: " + def , x);
		}
		
		if (ok)
		{
			if (! isCurrentExModuleUpgraded)
			    counterModuleOkSame++;
			else
			{
				if (isCurrentExModuleVersionAcceptable)
				    counterModuleOkUpgraded++;
				else
				    counterModuleBadUpgraded++;
			}
		}
		
		else
		{
			if (isCurrentExModuleVersionAcceptable)
			    counterModuleOkUpgradeProblem++;
			else
			    counterModuleBadUpgradeProblem++;
		}
	}

	/**
	 * Throws on any failure so the caller can count it; the flags it sets are the only results it
	 * reports.
	 */
	private void processLoadExModuleServerRequestImpl(ExModuleServerReq def) throws Exception
	{
		String jarFileName;
		File jarFile;
		File baseXModulesDir;
		File baseDir;
		FileOutputStream fos;
	    
	    if (DevConstants.debugExModules) 
    		L.log("[check] def: " + def);

		//---
	    
	    final Class<?>			clazz = moduleInterfaces.get(def.moduleCode);
	    if (clazz == null) throw new RuntimeException("(clazz == null)");

	    // The version compared is that of the instance GuiceIngector returns for the interface,
	    // which must implement IExModule for the cast below.
	    final Object 			obj = GuiceIngector.getInstance(clazz);
	    if (DevConstants.debugExModules) 
    		L.log("[check] obj: " + obj);

	    final IExModule 		cobj = (IExModule) obj;
	    if (DevConstants.debugExModules) 
    		L.log("[check] cobj: " + cobj);

	    if (cobj == null) throw new RuntimeException("(cobj == null)");
	    
	    final String moduleCode = cobj.getExModuleCode();
	    if (DevConstants.debugExModules) 
    		L.log("[check] moduleCode: " + moduleCode);
	    
	    final int versionCode = cobj.getExModuleVersionCode();
	    if (DevConstants.debugExModules) 
    		L.log("[check] versionCode: " + versionCode);
	    
	    final String visualVersionInfo = cobj.getExModuleVisualVersionInfo();
	    if (DevConstants.debugExModules) 
    		L.log("[check] visualVersionInfo: " + visualVersionInfo);
	    
	    //---
	    
	    if (! moduleCode.equals(def.moduleCode))
	    	throw new RuntimeException("(!moduleCode.equals(def.moduleCode)) ["   +"moduleCode: "+moduleCode+"]");
	    
	    // Computed before the early returns, so it also holds for the up-to-date and server-older
	    // cases: with minimum 3, running version 3 is acceptable and version 2 is not.
	    isCurrentExModuleVersionAcceptable = (def.minRequiredVersionCode <= versionCode); 
	    
	    // Both this branch and the next return without setting the upgraded flag, so the module
	    // counts as unchanged.
	    if (def.latestVersionCode == versionCode)
	    {
	    	if (DevConstants.debugExModules) 
	    		L.log("[check] module is up-to-date ["+def.latestVersionCode+" / " + versionCode+"]");

	    	//All ok... nothing to do..
	    	return;
	    }
	    
	    else if (def.latestVersionCode < versionCode)
	    {
	    	L.warn("[check] (def.latestVersionCode < versionCode) ["   +def.latestVersionCode+" / " + versionCode+"] ["+upgradeReasonDebug+"]");
	    	
	    	//Warn! AM/server mismatch !! 
	    	return;
	    }
	    
	    //---
	    
	    L.warn("[check] need upgrade ["+def.latestVersionCode+" / " + versionCode+"] ["+moduleCode+"] ["+upgradeReasonDebug+"]");
	    
	    //---

	    final ICommunicator communicator = singletonsHolder.communicator; 
	    
	    if (DevConstants.debugExModules) 
    		L.log("[check] def.latestJarFileURL: " + def.latestJarFileURL);
	    
	    // The whole jar arrives in memory through the shared communicator and is read from
	    // rp.r.contentBuf.
	    final CommonRequestPack rp = new CommonRequestPack(def.latestJarFileURL, RequestMethod.GET);
	    communicator.doProcessRequest(rp);
	    
	    final byte[] jarFileContent = rp.r.contentBuf;
	    
	    // A byte count that differs from the announced size throws before anything is written to
	    // disk.
	    if (def.latestJarFileSize != jarFileContent.length)
	    	throw new RuntimeException("(def.latestJarFileSize != jarFileContent.length) ["   +def.latestJarFileSize+" / " + jarFileContent.length+"]");
	    
	    // Downloaded jars go under ex_modules/<moduleCode>, apart from ex_modules_9, which holds
	    // dex output and is emptied on each init.
	    baseXModulesDir = application.getDir("ex_modules", Context.MODE_PRIVATE);
	    
	    if (DevConstants.debugExModules) 
    		L.log("[check] baseXModulesDir: " + baseXModulesDir);
	    
	    //---
	    
	    baseDir = new File(baseXModulesDir, def.moduleCode);
	    
	    if (DevConstants.debugExModules) 
    		L.log("[check] baseDir: " + baseDir);

	    if (! baseDir.exists())
	    	baseDir.mkdirs();
	    
	    //---
	    
	    jarFileName = "dex_classes_" + def.moduleCode + "_" + def.latestVersionCode + "_" + System.currentTimeMillis() + ".jar"; 
	    // The name built above carries code, version and current milliseconds, so each download
	    // gets its own file and no earlier stored path is overwritten.
	    jarFile = new File(baseDir, jarFileName);
	    if (DevConstants.debugExModules) 
    		L.log("[check] jarFilePath: " + jarFile);
	    
	    fos = new FileOutputStream(jarFile);
	    try
	    {
	    	fos.write(jarFileContent);
	    }

	    finally
	    {
	    	fos.close();
	    }
	    
	    //---
	    
	    final ExModuleLocalDef ldef = new ExModuleLocalDef(def.moduleCode, def.latestVersionCode, def.mainClassName, jarFile.getAbsolutePath());

	    // Test-loads the new jar, checking that its code and version match, before the definition
	    // is persisted; the instance is discarded, and the stored definition is what a later init
	    // loads.
	    try
	    {
	    	loadLocalDef(ldef);
	    }

		catch (Throwable x)
		{
			L.warn("x in loadLocalDef", x);
			throw new RuntimeException("x in loadLocalDef");
		}

	    insertExModuleLocalDef(ldef);
	    
	    isCurrentExModuleUpgraded = true;
	}
	
	//-------------------------------------------------------------------
	
	private void loadExModuleLocalDefs() 
	{
		ExModuleLocalDef ldef;
		String mainClassName, jarFilePath; 
		int versionCode;
		
	    for (String key : moduleInterfaces.keySet())
	    {
	    	versionCode = StaticPreferences.getInteger("ex_modules_" + key + "_version");
	    	mainClassName = StaticPreferences.getString("ex_modules_" + key + "_mainClassName");
	    	jarFilePath = StaticPreferences.getString("ex_modules_" + key + "_jarFilePath");
	    	
	    	// An empty main class name, as removeExModuleLocalDef writes, means no module is
	    	// stored for that key.
	    	if ("".equals(mainClassName))
	    		continue;
	    			    	
	    	ldef =  new ExModuleLocalDef(key, versionCode, mainClassName, jarFilePath);
	    	moduleLocalDefs.put(key, ldef);
	    }
	    
	    //---

	    if (DevConstants.debugExModules) 
    		L.log(" ** loadExModuleLocalDefs" + " - size: " + moduleLocalDefs.size());
	}
	
	/**
	 * The stored build is written only by processLoadExModuleServerRequests; when it differs from
	 * the current build, including when none is stored, every module definition is cleared.
	 */
	private void checkForUpdatedApp() 
	{
		//..Checking for upgraded, so outdated modules must be deleted...
		
		String locAppBuild = StaticPreferences.getString("ex_modules_app_build");
		String curAppBuild = "124";
		if (curAppBuild.equals(locAppBuild))
			return;
		
		for (int i = 0; i < moduleInterfacesNames.length; i++)
			removeExModuleLocalDef(moduleInterfacesNames[i]);
	}
	
	private void removeExModuleLocalDef(String moduleCode) 
	{
		if (DevConstants.debugExModules)
			L.log(" ** removeExModuleLocalDef: " + moduleCode);
		
		// Keys are reset rather than removed, using version 0 and empty strings, which
		// loadExModuleLocalDefs treats as absent.
		StaticPreferences.putInteger("ex_modules_" + moduleCode + "_version", 0);
    	StaticPreferences.putString("ex_modules_" + moduleCode + "_mainClassName", "");
    	StaticPreferences.putString("ex_modules_" + moduleCode + "_jarFilePath", "");
	}
	
	private void insertExModuleLocalDef(ExModuleLocalDef ldef) 
	{
		if (DevConstants.debugExModules)
			L.log(" ** insertExModuleLocalDef: " + ldef);
		
		StaticPreferences.putInteger("ex_modules_" + ldef.moduleCode + "_version", ldef.versionCode);
    	StaticPreferences.putString("ex_modules_" + ldef.moduleCode + "_mainClassName", ldef.mainClassName);
    	StaticPreferences.putString("ex_modules_" + ldef.moduleCode + "_jarFilePath", ldef.jarFilePath);
	}
	
	//-------------------------------------------------------------------
	
	private void deleteLocalExCache() 
	{
		try
		{
			// Empties the dex output directory but keeps it, since the root call passes
			// isContainer false; jars under ex_modules are untouched.
			File baseDir = application.getDir("ex_modules_9", Context.MODE_PRIVATE);
			deleteTree(baseDir, false);
		}

		catch (Throwable x)
		{
			L.warn("x in deleteLocalExCache", x);
		}
	}
	
	/**
	 * Depth-first: each child is emptied before it is deleted, because File.delete removes a
	 * directory only when it is empty.
	 */
	private void deleteTree(File dir, boolean isContainer)
	{
		if (dir.isDirectory()) 
		{
			String[] files = dir.list();
            for (int i = 0; i < files.length; i++)
            	deleteTree(new File(dir, files[i]), true);
        }
		
		if (isContainer)
            dir.delete();
	}

	//-------------------------------------------------------------------
	
	private IExModule loadLocalDef(ExModuleLocalDef ldef) throws Exception
	{
	    // Builds a DexClassLoader over the stored jar with the app's class loader as parent,
	    // instantiates the main class through its no-argument constructor, and checks the module
	    // code and version the instance reports.
	    DexClassLoader classLoader;
	    
		File baseXModulesDir = application.getDir("ex_modules_9", Context.MODE_PRIVATE);
	    
	    //---
	    
	    File baseDir = new File(baseXModulesDir, ldef.moduleCode);

	    if (! baseDir.exists())
	    	baseDir.mkdirs();
	    
	    //---
	    
	    File outdexDir = new File(baseDir, "outdex_"+System.currentTimeMillis());
	    if (DevConstants.debugExModules)
	    	L.log("[loadLocalDef] dexOutDir: " + outdexDir);
	
	    // Each call gets a fresh outdex_<millis> directory. mkdirs is tried only when the
	    // directory was absent, and oc3 alone decides the outcome, with all three values logged on
	    // failure.
	    boolean oc1 = outdexDir.exists();
	    boolean oc2 = oc1 ? false : outdexDir.mkdirs();
	    boolean oc3 = outdexDir.exists();
	    
	    if (! oc3)
	    {
		    L.warn("[loadLocalDef] cannot create dexOutDir [" + oc1 + " / " + oc2 + " / " + oc3 + "]: " + outdexDir);
		    throw new RuntimeException("[loadLocalDef] cannot create dexOutDir: " + outdexDir);
	    }

	    //---
	    
	    classLoader = new DexClassLoader(ldef.jarFilePath, outdexDir.getAbsolutePath(), null, application.getClassLoader());
	    if (DevConstants.debugExModules)
	    	L.log("[loadLocalDef] classLoader: " + classLoader);

	    //---
	    
	    Class<?> mainClass = classLoader.loadClass(ldef.mainClassName);
	    if (DevConstants.debugExModules)
	    	L.log("[loadLocalDef] mainClass: " + mainClass);
	       
	    //---
	    
	    Object obj = mainClass.newInstance();
	    if (DevConstants.debugExModules)
	    	L.log("[loadLocalDef] obj: " + obj);

	    IExModule cobj = (IExModule) obj;
	    if (DevConstants.debugExModules)
	    	L.log("[loadLocalDef] cobj: " + cobj);

	    String moduleCode = cobj.getExModuleCode();
	    if (DevConstants.debugExModules)
	    	L.log("[loadLocalDef] moduleCode: " + moduleCode);
	    
	    int versionCode = cobj.getExModuleVersionCode();
	    if (DevConstants.debugExModules)
	    	L.log("[loadLocalDef] versionCode: " + versionCode);
	    
	    String visualVersionInfo = cobj.getExModuleVisualVersionInfo();
	    if (DevConstants.debugExModules)
	    	L.log("[loadLocalDef] visualVersionInfo: " + visualVersionInfo);
	    
	    //---

	    if (! ldef.moduleCode.equals(moduleCode))
	    	throw new RuntimeException("loadLocalDef - diff moduleCode ["+ldef.moduleCode + " / " + moduleCode+"]");
	    
	    // Together with the code check above, this rejects a jar whose reported version differs
	    // from the definition, for example stored 5 but reported 4.
	    if (ldef.versionCode != versionCode)
	    	throw new RuntimeException("loadLocalDef - diff versionCode ["+ldef.versionCode + " / " + versionCode+"]");
	    
	    //---
	    
	    return cobj;
	}
	
	//-------------------------------------------------------------------
}
