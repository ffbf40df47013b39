/*
 * Adds customer-app server calls on top of the request helpers in ServiceProxyMain.
 * Visual-settings URLs are rebuilt from DevConstants on each load and kept in two volatile fields,
 * which the loaders read right after regenerating them. Coverage lookups fetch service beans and
 * turn them into LocalServiceCoverageInfo, falling back to an empty coverage for the coordinates.
 * Order fetching recovers from server code 591 by clearing all orders and trying once more, and
 * the clearing itself is retried on network errors. Query strings are built by hand: text values
 * go through urlEncode and doubles are appended in Java's default format.
 */
package com.garnovan.taxi.android.customer.ux1.service_proxy;

import com.garnovan.core.lib.api.exceptions.AppNetworkException;
import com.garnovan.core.lib.api.exceptions.AppRuntimeException;
import com.garnovan.core.lib.api.exceptions.AppServiceRequestFailed;
import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.api_impl.net.JsonDataPostProcessor;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.SingleValueBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderResponseBean;
import com.garnovan.easytaxi.services.mappmodel.client.ServiceCoverage;
import com.garnovan.easytaxi.services.mappmodel.client.TaxiServiceMBean;
import com.garnovan.taxi.android.customer.ux1.model.ExServerConfig;
import com.garnovan.taxi.android.customer.ux1.model.LocalAreaServiceInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalProcessInfo;
import com.garnovan.taxi.android.customer.ux1.model.LocalServerConfig;
import com.garnovan.taxi.android.customer.ux1.model.LocalServiceCoverageInfo;
import com.garnovan.taxi.android.customer.ux1.model.ServerConfig;
import com.garnovan.taxi.android.customer.ux1.model.ServerResponse_AroundMe;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.lib.preferences.StaticPreferences;
import com.garnovan.taxi.customer.core_impl.service_proxy.ServiceProxyMain;

public class ServiceProxy extends ServiceProxyMain
{
  /**
   * Written only by generateVisualServiceSettingsUrls. It is volatile so a reader on another
   * thread sees the latest string.
   */
  private volatile String visualSettingsConfigFileUrl;
  private volatile String visualSettingsImagesBaseUrl;

  @Override
  protected String getDeviceId()
  {
    return U.getAndroidDeviceId();
  }

  /**
   * Synchronized so the two fields are set together. The inputs come from DevConstants, so
   * repeated calls give the same strings while those values are unchanged.
   */
  public synchronized void generateVisualServiceSettingsUrls()
  {
    String servicesUrl = U.getResourcesBaseUrl() + "/mapps/srv/";
    // For publisher PL_CLICK the service root is the resources base plus "/mapps_pl_click/srv/";
    // otherwise it is "/mapps/srv/". The beta flag below overrides either root, choosing between
    // two fixed roots by whether the server name contains a given fragment.
    if ("PL_CLICK".equals(DevConstants.env_app_publisher_code))
    {
      servicesUrl = U.getResourcesBaseUrl() + "/mapps_pl_click/srv/";
    }

    if (DevConstants.useVisualConfigFromBetaServer)
    {
      if (DevConstants.env_server_name.indexOf("api.taxistars") != -1)
      {
        servicesUrl = "http://beta.vendor.example/app/ex_visual_resources3_as1_v3/";
      }
      else
      {
        servicesUrl = "http://beta.vendor.example/app/ex_visual_resources3_as2_v4/";
      }
    }

    // The config URL is root + "srv_cfg2" + query and the image base is root + "droid/", so both
    // share one root.
    String configFileUrl = servicesUrl + "srv_cfg2";
    String baseUrl = servicesUrl + "droid/";

    // app_build is sent as a literal string, not read from DevConstants.
    configFileUrl += "?capabilities=" + urlEncode(DevConstants.env_capabilities) +
                     "&branding_code=" + urlEncode(DevConstants.env_branding_code) +
                     "&app_version=" + urlEncode(DevConstants.env_app_version) +
                     "&app_build=" + urlEncode("124") +
                     "&app_lang=" + urlEncode(DevConstants.env_app_lang) +

                     "&server_name=" + urlEncode(DevConstants.env_server_name);

    visualSettingsConfigFileUrl = configFileUrl;
    visualSettingsImagesBaseUrl = baseUrl;
  }

  public LocalServerConfig proxiLoadServerConfig(String jsonConfig)
  {
    generateVisualServiceSettingsUrls();

    // Parses config JSON passed in by the caller instead of downloading it. The image base URL
    // still comes from the freshly generated settings.
    JsonDataPostProcessor<ServerConfig> pr = new JsonDataPostProcessor<>(ServerConfig.class, true);
    pr.dataPostProcess(jsonConfig);
    ServerConfig serverConfig = pr.result;
    // validate is called before wrapping, so anything it rejects never reaches LocalServerConfig.
    serverConfig.validate();

    return new LocalServerConfig(serverConfig, visualSettingsImagesBaseUrl);
  }

  public LocalServerConfig proxiGetVisualServiceSettings()
  {
    generateVisualServiceSettingsUrls();

    // Fetches from the absolute config URL rather than from a path relative to the API base that
    // processRequest uses.
    ServerConfig serverConfig = processXRequestAbsoluteURL(visualSettingsConfigFileUrl, RequestMethod.GET, ServerConfig.class);
    serverConfig.validate();

    return new LocalServerConfig(serverConfig, visualSettingsImagesBaseUrl);
  }

  public void verifyConnectivityToServer()
  {
    SingleValueBean svb = processRequest("pub/profile/check_connection", RequestMethod.GET, null, SingleValueBean.class, null, true);
  }

  public ServiceCoverage proxiGetDistributorCoverage(String distributorCode, double gpsX, double gpsY)
  {
    // gpsX is sent as latitude and gpsY as longitude. For example, gpsX=52.1 and gpsY=21.0 give
    // "?longitude=21.0&latitude=52.1&…".
    String data = "?longitude=" + gpsY + "&latitude=" + gpsX + "&app_distributor_promo_codes=" + urlEncode(distributorCode);

    return processRequest("pub/profile/coverage" + data, RequestMethod.GET, null, ServiceCoverage.class,  "proxiGetDistributorCoverage");
  }

  public ExServerConfig proxiGetExModuleConfig()
  {
    String appInstallToken = StaticPreferences.getAppInstallToken();

    // Uses the retry-via-proxy form of the absolute request. The query repeats the visual-settings
    // parameters and adds app_code and the install token.
    return processXRequestAbsoluteURL_retry_via_proxy(DevConstants.exModuleConfigUrl + "?capabilities=" + urlEncode(DevConstants.env_capabilities) +
                      "&branding_code=" + urlEncode(DevConstants.env_branding_code) +
                      "&app_version=" + urlEncode(DevConstants.env_app_version) +
                      "&app_build=" + urlEncode("124") +
                      "&app_lang=" + urlEncode(DevConstants.env_app_lang) +

                      "&server_name=" + urlEncode(DevConstants.env_server_name) +
                      "&app_code=" + urlEncode("9001") +
                      "&appInstallToken=" + urlEncode(appInstallToken), RequestMethod.GET, ExServerConfig.class);
  }

  public LocalServiceCoverageInfo downloadCoverageInfo(double lastValidLatitude, double lastValidLongitude, String promoCode)
  {
    // Never returns null. When no usable coverage comes back, it returns an empty coverage that
    // holds only the coordinates.
    LocalServiceCoverageInfo localCovInfo = downloadCoverageInfoImpl(lastValidLatitude, lastValidLongitude, promoCode);
    if (localCovInfo == null)
    {
      localCovInfo = new LocalServiceCoverageInfo(lastValidLatitude, lastValidLongitude);
    }
    return localCovInfo;
  }

  private LocalServiceCoverageInfo downloadCoverageInfoImpl(double lastValidLatitude, double lastValidLongitude, String promoCode)
  {
    // Returns null, meaning no coverage, when the response is null or empty, or when any bean
    // lacks a global service or area services. One bad bean discards the whole response.
    TaxiServiceMBean[] info = proxiCombineProcessServicesBean(lastValidLatitude, lastValidLongitude, promoCode);
    if (info == null || info.length == 0)
    {
      return null;
    }

    LocalProcessInfo[] localProcessInfos = new LocalProcessInfo[info.length];
    for (int i = 0; i< info.length; i++)
    {
      TaxiServiceMBean serviceBean = info[i];
      if (serviceBean == null || serviceBean.getGlobalService() == null)
      {
        L.warn("  ** (info == null || info.getGlobalService() == null) for [" + lastValidLatitude + " / " + lastValidLongitude + "] [" + (serviceBean == null ? null : serviceBean.getGlobalService()) + "]");
        return null;
      }
      if (serviceBean.getAreaServiceList() == null || serviceBean.getAreaServiceList().size() == 0)
      {
        L.warn("  ** (getAreaServiceList() == null || getAreaServiceList().size == 0) for [" + lastValidLatitude + " / " + lastValidLongitude + "] [" + serviceBean.getAreaServiceList() + "]");
        return null;
      }
      // Each bean becomes the LocalProcessInfo at the same index, with its extracted area services
      // attached, so the server's order is kept.
      localProcessInfos[i] = new LocalProcessInfo(serviceBean.getGlobalService());
      LocalAreaServiceInfo[] localServices = LocalAreaServiceInfo.extract(serviceBean.getAreaServiceList());
      localProcessInfos[i].setLocalServices(localServices);
    }

    return new LocalServiceCoverageInfo(lastValidLatitude, lastValidLongitude, localProcessInfos);
  }

  private TaxiServiceMBean[] proxiCombineProcessServicesBean(double latitude, double longitude, String promoCode)
  {
    String data = "customer/services/info" + "?longitude=" + longitude + "&latitude=" + latitude;
    return processRequest(data + "&capabilities=" + urlEncode(DevConstants.env_capabilities) + "&app_distributor_promo_code=" + urlEncode(promoCode),
                          RequestMethod.GET,
                          null,
                          TaxiServiceMBean[].class,
                          "proxiCombineProcessServicesBean");
  }

  public OrderResponseBean proxiGetOrderWhileProcessingError591(boolean createOrderEventsReportIsRequested)
  {
    // retries counts calls to proxiGetOrder. A network error on call 1 leads straight to call 2, a
    // 591 on call 1 clears orders and then leads to call 2, and any other error on call 1 is
    // rethrown. Any error on call 2 is rethrown.
    int retries = 0;
    while (true)
    {
      retries++;
      try
      {
        return proxiGetOrder();
      }
      catch (AppRuntimeException are)
      {
        if (retries > 1)
        {
          throw are;
        }

        if (are instanceof AppNetworkException)
        {
          continue;
        }

        // Only a request failure with response code 591 leads to clearing orders. Every other
        // non-network error goes straight to the caller.
        if (!(are instanceof AppServiceRequestFailed) || ((AppServiceRequestFailed)are).getResponseCode() != 591)
        {
          throw are;
        }

        // clear all orders and retry
        L.warn("   ** [591] detected 591 in proxiGetOrderWhileProcessingError591 [" + retries + "]", are);

        if (createOrderEventsReportIsRequested)
        {
          U.logOrderEvent("  ** detected 591 in proxiGetOrderWhileProcessingError591 [" + retries + "] - x: " + are);
        }

        // This call catches its AppNetworkException and AppRuntimeException failures, so the loop
        // still reaches the second attempt after those.
        proxiClearAllOrdersRetryIgnoreErrors(createOrderEventsReportIsRequested);
      }
    }
  }

  public void proxiClearAllOrdersRetryIgnoreErrors(boolean createOrderEventsReportIsRequested)
  {
    // Makes up to three attempts, and only network errors lead to another one. After three network
    // failures it returns silently. Any other AppRuntimeException ends it at once without being
    // rethrown.
    int retries = 3;
    for (int i = 0; i < retries; i++)
    {
      try
      {
        L.warn("   ** [591] call proxiCleanupOrderDbInfoOnError [" + i + "]");

        if (createOrderEventsReportIsRequested)
        {
          U.logOrderEvent("  ** call proxiCleanupOrderDbInfoOnError [" + i + "]");
        }

        proxiClearAllOrders();

        L.warn("   ** [591] call proxiCleanupOrderDbInfoOnError [" + i + "] - done");

        if (createOrderEventsReportIsRequested)
        {
          U.logOrderEvent("  ** call proxiCleanupOrderDbInfoOnError [" + i + "] - done");
        }

        return;
      }
      catch (AppNetworkException x)
      {
        L.warn("  ** AppNetworkException in proxiCleanupOrderDbInfoOnError [" + i + "]", x);

        if (createOrderEventsReportIsRequested)
        {
          U.logOrderEvent("  ** AppNetworkException in proxiCleanupOrderDbInfoOnError [" + i + "] - x: " + x);
        }
      }
      catch (AppRuntimeException x)
      {
        L.warn("  ** x in proxiCleanupOrderDbInfoOnError [" + i + "]", x);

        if (createOrderEventsReportIsRequested)
        {
          U.logOrderEvent("  ** x in proxiCleanupOrderDbInfoOnError [" + i + "] - x: " + x);
        }

        return;
      }

    }
  }

  public ServerResponse_AroundMe._Item[] getPointsAroundMe(double lat, double lon, String langParam)
  {
    String getParams = "?latitude=" + lat + "&longitude=" + lon + "&locale=" + urlEncode(langParam);
    // The response is parsed as an array of around-me items. langParam is URL-encoded and sent as
    // the locale.
    return processRequest("solr/customer/around" + getParams, RequestMethod.GET, null, ServerResponse_AroundMe._Item[].class, (String)null, true);
  }
}
