/*
 * Holds an app package name with two build thresholds, a minimum supported build and a minimum
 * recommended build, as a mutable bean.
 */
package com.garnovan.easytaxi.services.mappmodel.client;

public class AppVersionBean {
	private String appPackage;
	/**
	 * Both thresholds start at 0 rather than null, so an unset bean reads as 0. A setter can still
	 * store null, and nothing checks that the recommended build is not below the supported one.
	 */
	private Integer minSupportedAppBuild = 0;
	private Integer minRecommendedAppBuild = 0;
	
	public String getAppPackage() {
		return appPackage;
	}

	public Integer getMinRecommendedAppBuild() {
		return minRecommendedAppBuild;
	}

	public Integer getMinSupportedAppBuild() {
		return minSupportedAppBuild;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public void setMinRecommendedAppBuild(Integer minRecommendedAppBuild) {
		this.minRecommendedAppBuild = minRecommendedAppBuild;
	}

	public void setMinSupportedAppBuild(Integer minSupportedAppBuild) {
		this.minSupportedAppBuild = minSupportedAppBuild;
	}

	@Override
	public String toString() {
		return "AppVersionBean [appPackage=" + appPackage
				+ ", minSupportedAppBuild=" + minSupportedAppBuild
				+ ", minRecommendedAppBuild=" + minRecommendedAppBuild + "]";
	}
}
