/*
 * Turns an array of area services into the sorted list of selector entries. Each area service
 * becomes a LocalUX4Service. Those whose positive group id has a config, and that are not excluded
 * for corporate accounts, share one metaservice per group id, and all others get one of their own.
 * Each metaservice is then post-processed and the list is sorted by top-level weight. The static
 * methods reduce a pack to a string of ids so two packs can be compared by structure.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.model.LocalAreaServiceInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalConfig_UX4_service_config;
import com.garnovan.taxi.android.customer.ux1.model.LocalServerConfig;
import com.garnovan.taxi.android.customer.ux1.model.LocalServiceCoverageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalUX4MetaServicePack {

	public final List<LocalUX4MetaService> metaservices= new ArrayList<LocalUX4MetaService>();

	//--------------------------------------------------------
	
	public LocalUX4MetaServicePack(LocalServiceCoverageInfo serviceCoverageInfo, LocalServerConfig prefs) {
		this(serviceCoverageInfo.getAreaServicesForProcess(1), prefs);
	}
	
	public LocalUX4MetaServicePack(LocalAreaServiceInfo[] areaServices, LocalServerConfig prefs) {

		// A null array leaves the pack empty.
		if(areaServices == null) { return; }

		Map<Integer, LocalUX4MetaService> groupServices = new HashMap<Integer, LocalUX4MetaService>();
		
		for(int i=0;i<areaServices.length;++i) {
			LocalUX4Service uxServ = new LocalUX4Service(areaServices[i],prefs); // includes dummy ones as well
			int service_group_id = uxServ.service_group_id();
			LocalConfig_UX4_service_config config = null;
			if(service_group_id > 0) {
				config = prefs.getUX4_service_config(service_group_id);
				if(config == null) {
					L.warn("   ** (config == null) for groupId ["+service_group_id+"] found in service_id ["+uxServ.getServiceId()+"]");
					// A group id of 0 sends the service to its own ungrouped entry.
					service_group_id = 0; // for additional safety
				} else {
					if(DevConstants.isCorporateAccount && !config.enable_group_for_corp_users) {
						service_group_id = 0;
					}
				}
			}
			
			if(service_group_id <= 0) {
				metaservices.add(new LocalUX4MetaService(uxServ));
			} else {
				// The map key is the config's group id, not the local variable. This branch runs
				// only when the local value stayed positive, so the two are equal here.
				LocalUX4MetaService ms = groupServices.get(uxServ.service_group_id());			

				if(ms != null) {
					ms.addService(uxServ);
				} else { // first time only
					LocalUX4Service grService = new LocalUX4Service(config);
					ms = new LocalUX4MetaService(grService,uxServ);
					groupServices.put(uxServ.service_group_id(), ms);
					metaservices.add(ms);
				}
			}
		}

		// post-processing
		for(LocalUX4MetaService ms:metaservices) {
			// Must come before the sort, because compareTo on an ungrouped entry reads the current
			// service that postProcess sets.
			ms.postProcess();
		}
		
		Collections.sort(metaservices); // after post processing
	}

	//--------------------------------------------------------
	
	public static String getServicesIdPattern(LocalUX4MetaServicePack mssPack) {
		if(mssPack == null) {
			// Two null packs thus match each other but not an empty pack, whose pattern is "".
			return "null";
		}
		String pidForState = "";
		// Ungrouped entries give their id, and groups give the header id and every member id in
		// sorted order. A lone service 7 and group 3 holding 11 and 12 yield "7_|g3|11_12|". The
		// selected member is not part of the pattern.
		for(int i=0;i<mssPack.metaservices.size();++i) {
			if(i > 0) {
				pidForState += "_";
			}
			LocalUX4MetaService ms = mssPack.metaservices.get(i);
			if(ms.getGroupService() == null) {
				pidForState += ms.getCurrentService().getServiceId();
			} else {
				pidForState += "|g"+ms.getGroupService().getServiceId()+"|";
				for(int j=0;j<ms.getServicesCount();++j) {
					if(j>0) {
						pidForState += "_";
					}
					pidForState += ms.getService(j).getServiceId();
				}
				pidForState += "|";
			}
		}
		return pidForState;
	}
	
	public static boolean areServicesIdPatternIdentical(LocalUX4MetaServicePack oldMS, LocalUX4MetaServicePack newMS) {
		String oldPat = getServicesIdPattern(oldMS);
		String newPat = getServicesIdPattern(newMS);
		return oldPat.equals(newPat);
	}
}
