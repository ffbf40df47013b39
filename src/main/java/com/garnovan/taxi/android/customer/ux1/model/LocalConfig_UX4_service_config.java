/*
 * Converts server-supplied per-service UX settings into immutable local records, and picks the
 * record that fits a given service on this Android client in the app language. Server records pass
 * through the first constructor, one at a time or in bulk through extract. The second constructor
 * builds a bare record from local area service info, with no icon and no panel texts.
 * getUX4_service_config scans an array of these records, filters by service id and platform, and
 * prefers an exact language match over a generic one.
 */
package com.garnovan.taxi.android.customer.ux1.model;

import com.garnovan.core.lib.utils.DevConstants;

public class LocalConfig_UX4_service_config {
    /**
     * Taken from the server record's weight, or passed in by the caller of the local-info
     * constructor.
     */
    public final int visualOrderWeight;

    public final String platform;
    public final String lang;
    public final int service_id;
    public final int service_group_id;
    public final boolean enable_group_for_corp_users;
    public final String service_name;
    public final String service_icon_absolute_url;
    public final boolean service_icon_disable_color_filter;
    public final boolean enforce_fixed_price;
    public final String panel_1_home__text;
    public final String panel_2_confirm_order__text;
    public final String panel_3_preferences_group_text;
    public final String panel_4_tariff_info__text;

    public final String panel_5_home_tarrif_type__text;

    public LocalConfig_UX4_service_config(ServerConfig._UX4_service_config config, String operatorIconBaseUrl) {
        this.visualOrderWeight = config.weight;

        // A missing platform or lang defaults to "any". The lookup treats "any" as matching every
        // platform and as the generic-language fallback.
        this.platform = (config.platform != null ? config.platform : "any");
        this.lang = (config.lang != null ? config.lang : "any");
        this.service_id = config.service_id;
        this.service_group_id = config.service_group_id;
        this.enable_group_for_corp_users = config.enable_group_for_corp_users;
        this.service_name = config.service_name;
        // The icon path is appended to the operator base URL by plain concatenation, so the base
        // must carry any separator it needs. For example, base "b/" and icon "x.png" give
        // "b/x.png". With no icon path the field stays null.
        this.service_icon_absolute_url = config.service_icon != null ? (operatorIconBaseUrl + config.service_icon) : null;
        this.service_icon_disable_color_filter = config.service_icon_disable_color_filter;
        this.enforce_fixed_price = config.enforce_fixed_price;

        this.panel_1_home__text = config.panel_1_home__text;
        this.panel_2_confirm_order__text = config.panel_2_confirm_order__text;
        this.panel_3_preferences_group_text = config.panel_3_preferences_group_text;
        this.panel_4_tariff_info__text = config.panel_4_tariff_info__text;

        this.panel_5_home_tarrif_type__text = config.panel_5_home_tarrif_type__text;
    }

    /**
     * Builds a fallback record with group id 0, no corp grouping, no icon, no fixed-price
     * enforcement and no panel texts. Its platform and lang are "any", so the lookup accepts it as
     * the generic entry.
     */
    public LocalConfig_UX4_service_config(LocalAreaServiceInfo localServiceInfo, int weight) {
        this.visualOrderWeight = weight;
        this.platform = "any";
        this.lang = "any";
        this.service_id = localServiceInfo.getServiceId();
        this.service_group_id = 0;
        this.enable_group_for_corp_users = false;
        this.service_name = localServiceInfo.getServiceVisualName();
        this.service_icon_absolute_url = null;
        this.service_icon_disable_color_filter = false;
        this.enforce_fixed_price = false;
        this.panel_1_home__text = null;
        this.panel_2_confirm_order__text = null;
        this.panel_3_preferences_group_text = null;
        this.panel_4_tariff_info__text = null;
        this.panel_5_home_tarrif_type__text = null;
    }

    /**
     * Converts the records one-to-one and keeps the input order. Every element of configs must be
     * non-null.
     */
    public static LocalConfig_UX4_service_config[] extract(ServerConfig._UX4_service_config[] configs, String operatorIconBaseUrl) {
        LocalConfig_UX4_service_config[] result = new LocalConfig_UX4_service_config[configs.length];
        for (int i = 0; i < configs.length; i++) {
            result[i] = new LocalConfig_UX4_service_config(configs[i], operatorIconBaseUrl);
        }
        return result;
    }

    /**
     * Looks only at records whose service_id matches and whose platform is "all", "any" or
     * "android". It returns the last one whose lang equals the app language. Failing that, it
     * returns the last one whose lang is "default" or "any", and otherwise null.
     */
    public static LocalConfig_UX4_service_config getUX4_service_config(LocalConfig_UX4_service_config[] servicesConfig, int service_id) {
        LocalConfig_UX4_service_config tempAny = null;
        LocalConfig_UX4_service_config tempCurrentLang = null;

        for (int i = 0; i < servicesConfig.length; i++) {
            LocalConfig_UX4_service_config c = servicesConfig[i];
            if (c.service_id != service_id || !("all".equals(c.platform) || "any".equals(c.platform) || "android".equals(c.platform))) {
                continue;
            }
            // Later matches overwrite earlier ones in both slots, so among duplicates the last one
            // in the array wins.
            if ("default".equals(c.lang) || "any".equals(c.lang)) {
                tempAny = c;
            }
            if (DevConstants.env_app_lang.equals(c.lang)) {
                tempCurrentLang = c;
            }
        }

        // An exact language match outranks a generic one, whatever their order in the array.
        if (tempCurrentLang != null) {
            return tempCurrentLang;
        }
        if (tempAny != null) {
            return tempAny;
        }
        return null;
    }
}
