/*
 * Wraps one entry of the service selector, which is either a lone service or several services
 * under a group header service. The pack creates it with the first member and adds further members
 * with addService. It then calls postProcess once, which sorts the members and chooses the current
 * one, so getCurrentService returns null until then. A member chosen through
 * setCurrentServiceIndex is stored in AppPreferences under the group's id, and postProcess
 * restores that stored choice.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import com.garnovan.taxi.android.customer.ux1.model.LocalAreaServiceInfo;
import com.garnovan.taxi.android.customer.ux1.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalUX4MetaService implements Comparable<LocalUX4MetaService> {

	private final LocalUX4Service groupService;
	private final List<LocalUX4Service> services = new ArrayList<LocalUX4Service>();
	private LocalUX4Service defService; // after call to postProcess() - always there will  be value inside here, even if there is no group

	LocalUX4MetaService(LocalUX4Service grServ, LocalUX4Service serv) {
		groupService = grServ;
		services.add(serv);
	}

	LocalUX4MetaService(LocalUX4Service serv) {
		this(null,serv);
	}

	//----------------------------
	
	public void addService(LocalUX4Service serv) {
		services.add(serv);
	}
	
	//----------------------------
	
	// important to be called once all services were added
	public void postProcess() { 
		Collections.sort(services);
		// Never empty here, since both constructors add one service. Members sort by weight,
		// highest first, so with weights 5 and 9 the weight-9 service becomes the default.
		defService = services.get(0);

		if(groupService != null) {
			int defSubService = AppPreferences.getDefaultSubservice(groupService.getServiceId());
			// If the saved id matches no member, the loop finds nothing and the highest-weight
			// default stays.
			setCurrentSubserviceById(defSubService);
		}
	}
	
	//----------------------------

	public void setCurrentServiceIndex(int servIdx) {
			// Expects a grouped entry, since the group's id is read to save the choice. servIdx
			// indexes the sorted member list, the same one getService reads.
			defService = services.get(servIdx);
			AppPreferences.setDefaultSubservice(groupService.getServiceId(), defService.getServiceId());
	}
	
	private void setCurrentSubserviceById(int servId) {
		for(LocalUX4Service s:services) {
			if(s.getServiceId() == servId) {
				defService = s;
				break;
			}
		}
	}

	//----------------------------
	
	public LocalUX4Service getGroupService() {
		return groupService;
	}
	
	public String getTitleForPreferencesScreen() {
		return groupService.panel_3_preferences_group_text(); // we do not check if there is group because this string should be called for proper ones only
	}

	public LocalUX4Service getTopLevelService() {
		// Ungrouped entries show their only service and grouped ones show the header, whose weight
		// then decides the entry's place in the pack.
		return groupService == null ? defService : groupService;
	}

	public LocalUX4Service getCurrentService() {
		return defService;
	}
	
	//----------------------------

	public int getServicesCount() {
		return services.size();
	}
	
	public LocalUX4Service getService(int idx) {
		return services.get(idx);
	}
	
	public LocalAreaServiceInfo getLocalAreaServiceInfo() {
		return defService.getLocalAreaServiceInfo();
	}
	
	//--------------------------------------------------------
	//--------------------------------------------------------

	@Override
	public int compareTo(LocalUX4MetaService another) {
		LocalUX4Service a = another.getTopLevelService();
		LocalUX4Service b = this.getTopLevelService();
		// Reversed subtraction sorts higher weights first: another at 7 and this at 3 gives 4, so
		// this comes after another.
		return a.getVisualOrderWeight()-b.getVisualOrderWeight();
	}

}
