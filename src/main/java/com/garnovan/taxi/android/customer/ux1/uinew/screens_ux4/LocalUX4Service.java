/*
 * Presents one area service, or a group header, through its UX4 display config: id, group id, sort
 * weight, name, icon and panel texts. The config is looked up by service id in LocalServerConfig.
 * When none exists, one is built from the area data with a weight taken from a static counter. The
 * config stored under id 0 is the fallback for the tariff-type text only. Instances sort by
 * weight, highest first.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens_ux4;

import com.garnovan.taxi.android.customer.ux1.model.LocalAreaServiceInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalConfig_UX4_service_config;
import com.garnovan.taxi.android.customer.ux1.model.LocalServerConfig;

public class LocalUX4Service implements Comparable<LocalUX4Service> {

	/**
	 * Shared by all instances and only decremented, so services without their own config get -20,
	 * -21 and so on in creation order, and the earlier one sorts first.
	 */
	private static int staticWeightCounter = -20;
	private final LocalAreaServiceInfo data; // can be null for dummy service group
	private final LocalConfig_UX4_service_config config;
	private final LocalConfig_UX4_service_config defaultConfig; /* can be null */

	LocalUX4Service(LocalAreaServiceInfo aser, LocalServerConfig prefs) {
		data = aser;

		// This constructor needs non-null area data, because its id is read right away.
		LocalConfig_UX4_service_config conf = prefs.getUX4_service_config(data.getServiceId());
		LocalConfig_UX4_service_config defaultConf = prefs.getUX4_service_config(0);
			
		if(conf == null) {
			conf = new LocalConfig_UX4_service_config(data,staticWeightCounter--);
		}
		this.config = conf;
		this.defaultConfig = defaultConf;
	}

	// group service
	LocalUX4Service(LocalConfig_UX4_service_config config) {
		// A group header has no area data, so getLocalAreaServiceInfo returns null for it, and it
		// has no fallback config.
		this.data = null;
		this.config = config;
		this.defaultConfig = null;
	}
	
	//----------------------------------------------
	
	public int getServiceId() {
		return config.service_id;
	}

	public int getVisualOrderWeight() {
		return config.visualOrderWeight;
	}

	//--------------------------------
	
	public int service_group_id() {
		return config.service_group_id;
	}

	public String get_service_name() {
		return config.service_name;
	}
	
	public String get_service_icon_absolute_url() {
		return config.service_icon_absolute_url;
	}

	public boolean service_icon_disable_color_filter() {
		return config.service_icon_disable_color_filter;
	}

	public boolean enforce_fixed_price() {
		return config.enforce_fixed_price;		
	}

	//--------------------------------
	
	public String panel_1_home__text() {
		return config.panel_1_home__text;
	}

	public String panel_2_confirm_order__text() {
		return config.panel_2_confirm_order__text;
	}

	public String panel_3_preferences_group_text() {
		return config.panel_3_preferences_group_text;
	}
	
	public String panel_4_tariff_info__text() {
		return config.panel_4_tariff_info__text;
	}

	public String panel_5_home_tarrif_type__text() {
		// Its own text wins; otherwise the id-0 config's text is used, which may itself be null.
		if(config.panel_5_home_tarrif_type__text != null) {
			return config.panel_5_home_tarrif_type__text;
		}
		if(defaultConfig != null) {
			return defaultConfig.panel_5_home_tarrif_type__text;
		}
		return null;
	}
	
	//-----------------------------------------------

	public LocalAreaServiceInfo getLocalAreaServiceInfo() {
		return data;
	}
	
	//--------------------------------------------------------
	//--------------------------------------------------------

	@Override
	public int compareTo(LocalUX4Service another) {
		// Reversed subtraction puts higher weights first: another at 4 and this at 9 gives -5, so
		// this sorts earlier.
		return another.config.visualOrderWeight-this.config.visualOrderWeight;
	}


	
}
