/*
 * Builds relative REST paths under customer/profile/ and customer/corporate/profile/ for the
 * customer's profile, saved places (POIs), order templates, invitations, phone verification and
 * device token registration. Each method hands its path, HTTP method, optional request bean and
 * expected response type to the inherited processRequest. Caller-supplied text is passed through
 * urlEncode before it is joined into a query string, while int ids are concatenated directly. The
 * class adds no fields beyond two path constants, and list methods return null rather than an
 * empty list when no array comes back.
 */
package com.garnovan.taxi.customer.core_impl.service_proxy;

import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.UC;
import com.garnovan.easytaxi.services.mappmodel.POIBean;
import com.garnovan.easytaxi.services.mappmodel.SingleValueBean;
import com.garnovan.easytaxi.services.mappmodel.client.CombinedInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.CorpEmployeeBean;
import com.garnovan.easytaxi.services.mappmodel.client.CustomerInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.CustomerVerificationResponse;
import com.garnovan.easytaxi.services.mappmodel.client.InvitationBean;
import com.garnovan.easytaxi.services.mappmodel.client.OrderTemplateBean;
import com.garnovan.taxi.customer.core_impl.model.LocalCorpLimitsSummary;

import java.util.Arrays;
import java.util.List;

public class ServiceProxyProfile extends ServiceProxyBase {
    

  private final static String CORPORATE_PROFILE_URL = "customer/corporate/profile/"; 
  /**
   * Both prefixes end in a slash, so each path built from them appends the next segment or query
   * directly. For example, proxiGetProfile yields customer/profile/?capabilities=...
   */
  private final static String PROFILE_URL = "customer/profile/";   

//--------------------------- Proxi Profile -----------------------------------------------------
//---(user settings etc.)
//-----------------------------------------------------------------------------------------------      
  public CombinedInfoBean proxiCombinedProfileForLastTripsOnly() { 
    // Appends the client parameters that the other profile requests also send: capabilities,
    // branding code, app version, build, language and platform. Each value is URL-encoded so that
    // spaces or ampersands in it cannot split the query.
    String url = PROFILE_URL+"init?lastTrips=true"
      + "&capabilities="      + urlEncode(DevConstants.env_capabilities) 
      + "&branding_code="     + urlEncode(DevConstants.env_branding_code)
      + "&app_version="       + urlEncode(DevConstants.env_app_version) 
      + "&app_build="         + urlEncode("124")
      + "&app_lang="          + urlEncode(DevConstants.env_app_lang)  
      + "&platform=android";
    return processRequest(url, RequestMethod.GET, null, CombinedInfoBean.class, null, true);
  }  
 
  public CombinedInfoBean proxiGetCombinedProfile(boolean ignore, String pkg) { 
    // The poi, lastTripsStatus and srvCfg2 flags are always requested, and pkg is encoded because
    // the caller supplies it.
    String url = PROFILE_URL + "init?poi=true&lastTripsStatus=true&srvCfg2=true"
              + "&pkg="               + urlEncode(pkg);
    // The pin and balance flags are added only when ignore is false. With ignore true, the URL
    // runs from pkg straight to the client parameters, e.g.
    // init?poi=true&lastTripsStatus=true&srvCfg2=true&pkg=x&capabilities=...
    if (!ignore)
      url +=    "&pin=true&balance=true";
    url +=      "&capabilities="      + urlEncode(DevConstants.env_capabilities) 
              + "&branding_code="     + urlEncode(DevConstants.env_branding_code)
              + "&app_version="       + urlEncode(DevConstants.env_app_version) 
              + "&app_build="         + urlEncode("124")
              + "&app_lang="          + urlEncode(DevConstants.env_app_lang)
              + "&platform=android";
    return processRequest(url, RequestMethod.GET, null, CombinedInfoBean.class, null, true);
  }

  public CustomerInfoBean proxiGetProfile() {
    String url = PROFILE_URL + "?capabilities="   + urlEncode(DevConstants.env_capabilities) 
              + "&branding_code="     + urlEncode(DevConstants.env_branding_code) 
              + "&app_version="       + urlEncode(DevConstants.env_app_version) 
              + "&app_build="         + urlEncode("124")
              + "&app_lang="          + urlEncode(DevConstants.env_app_lang)
              + "&platform=android";
    return processRequest(url, RequestMethod.GET, null, CustomerInfoBean.class, null, true);
  }  
  
 public LocalCorpLimitsSummary proxiLoadCorporateProfile() {
    // The corporate prefix is used unchanged as the full path. Whatever processRequest returns
    // goes to the LocalCorpLimitsSummary constructor without a null check.
    CorpEmployeeBean b = processRequest(CORPORATE_PROFILE_URL, RequestMethod.GET, null, CorpEmployeeBean.class, null, true);
    return new LocalCorpLimitsSummary(b);
  }
  
  public void proxiLogout() {
    String url = PROFILE_URL + "logout"; 
    // The four-argument overload gets null as the result type and its return value is dropped, so
    // logout gives the caller nothing back.
    processRequest(url, RequestMethod.GET, null, null);
  }
  
  public void proxiChangePassword(String newPass) {
    // The new password travels in the PUT body, wrapped in a SingleValueBean, and not in the URL.
    SingleValueBean b = new SingleValueBean(newPass);
    String url = PROFILE_URL + "credentials"; 
    processRequest(url, RequestMethod.PUT, b, null);
  }  
    
//--------------------------- POIs ------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------  
  public List<POIBean> proxiGetCorporatePOIList() {
    POIBean[] list = processRequest("corporation/web_order/0/poi", RequestMethod.GET, null, POIBean[].class); 
    
    // Arrays.asList wraps the array in a fixed-size list, so elements can be replaced but add or
    // remove throws UnsupportedOperationException. A null array comes back as null, so callers
    // must check for it.
    return (list == null)?null:Arrays.asList(list);
  }  
  
  public List<POIBean> proxiGetPOIList() {
    POIBean[] list = processRequest(PROFILE_URL + "poi", RequestMethod.GET, null, POIBean[].class); 
    
    // Follows the same null and fixed-size list rules as the corporate list.
    return  (list==null)?null:Arrays.asList(list);
  }  
  
  public void proxiDeletePOI(int id) {
    // The int id needs no encoding because its decimal form holds only digits and a possible minus
    // sign; id 42 gives customer/profile/poi/42.
    processRequest(PROFILE_URL + "poi/" + id, RequestMethod.DELETE, null, null);
  } 

  public void proxiUpdatePOI(POIBean bean) {
    // Rewrites the name on the caller's own bean before sending, so the caller sees the cleaned
    // name afterwards. proxiSavePOI does the same, while the template methods do not.
    bean.setName(UC.clearCharactersNotSupportedByMySQLutf8(bean.getName()));
    // An existing POI is updated by a POST to its id path, whereas proxiSavePOI sends a PUT to the
    // collection path.
    processRequest(PROFILE_URL + "poi/" + bean.getPoiID(), RequestMethod.POST, bean, null);
  }   
  
  public SingleValueBean proxiSavePOI(POIBean bean) {
    bean.setName(UC.clearCharactersNotSupportedByMySQLutf8(bean.getName()));
    // Returns the SingleValueBean parsed from the server's reply to the PUT.
    return  processRequest(PROFILE_URL + "poi", RequestMethod.PUT, bean, SingleValueBean.class, null, true);
    
  }  
  
//--------------------------- Template ------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------  
  public List<OrderTemplateBean> proxiGetTemplateList() {
    OrderTemplateBean[] list = processRequest(PROFILE_URL + "templates", RequestMethod.GET, null, OrderTemplateBean[].class);            
    // Same null and fixed-size list behaviour as the POI lists.
    return  (list==null)?null:Arrays.asList(list);
  }  
  
  public void proxiDeleteTemplate(int id) {
    String url = PROFILE_URL + "templates/" +id;
    processRequest(url, RequestMethod.DELETE, null, null);
  }
  
  public void proxiUpdateTemplate(OrderTemplateBean bean) {
    // Template names are sent unchanged, unlike POI names.
    processRequest(PROFILE_URL + "templates/" + bean.getOrderTemplateID(), RequestMethod.POST, bean, null);
  }    
  
  public SingleValueBean proxiSaveTemplate(OrderTemplateBean bean) {
    return  processRequest(PROFILE_URL + "templates", RequestMethod.PUT, bean, SingleValueBean.class, null, true);
  }  
  
//---------------------------Invitation  ------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------  
  public void proxiSendInvitation(InvitationBean bean) {
    // Uses its own customer/invitation path with the client parameters, but without the platform
    // parameter that the profile requests add.
    String url = "customer/invitation?"
              + "capabilities="       + urlEncode(DevConstants.env_capabilities) 
              + "&branding_code="     + urlEncode(DevConstants.env_branding_code) 
              + "&app_version="       + urlEncode(DevConstants.env_app_version) 
              + "&app_build="         + urlEncode("124")
              + "&app_lang="          + urlEncode(DevConstants.env_app_lang);
    processRequest(url, RequestMethod.POST, bean, null);
  }
  
//---------------------------Phone  ------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------   
  public CustomerVerificationResponse requestPhoneVerification(String countryCode, String phone) {
   // Country code and phone number are encoded separately, so characters in either value cannot
   // alter the query structure.
   String url = PROFILE_URL + "requestPhoneVerification?countryCode=" +urlEncode(countryCode)
             +"&phoneNumber=" +urlEncode(phone);
    return processRequest(url, RequestMethod.GET, null, CustomerVerificationResponse.class, null, true);
  }    
  
  public CustomerVerificationResponse verifyPhoneNumber(String countryCode, String phone, String code) {
   // Repeats the same two values and adds the received code; both phone calls parse the reply as
   // CustomerVerificationResponse.
   String url = PROFILE_URL + "verifyPhoneNumber?"
                +"countryCode=" +urlEncode(countryCode)
                +"&phoneNumber=" +urlEncode(phone)
                +"&code=" +urlEncode(code);
    return processRequest(url, RequestMethod.GET, null, CustomerVerificationResponse.class, null, true);
  }    
  
//--------------------------- Device ------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------   
  public void registerDeviceToken(String token) {
    // Produces customer/profile/device/info?deviceToken=...&applicationID=...&channel=fcm, sent as
    // a GET with no body and no result type.
    StringBuilder sb = new StringBuilder(PROFILE_URL);
    sb.append("device/info");
    sb.append("?deviceToken=");
    sb.append(urlEncode(token));
    sb.append("&applicationID=");
    sb.append(urlEncode(DevConstants.env_app_package_name));
    sb.append("&channel=");
    sb.append("fcm");
    
    processRequest(sb.toString(), RequestMethod.GET, null, null);
  }   
}
