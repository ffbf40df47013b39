/*
 * Reads and changes the customer's favourite and blacklisted drivers. The two list loads and the
 * single-driver lookup are GET requests parsed into DriverInfoBean values.
 * proxiUpdateDriverListStatus turns an operation code and list type into an action string that it
 * POSTs for one driver.
 */
package com.garnovan.taxi.customer.core_impl.service_proxy;

import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.easytaxi.services.mappmodel.client.DriverInfoBean;
import com.garnovan.taxi.customer.core_impl.model.ServiceConstantsCore;

public class ServiceProxyReportDrivers extends ServiceProxyOrder {
    
    
 private static final String DRIVERS_INFO_URL = "customer/profile/driver/info";
 private static final String DRIVERS_LISTS_URL = "customer/favourite";
  
 public DriverInfoBean[] proxiLoadDriverListFavlist() {
     return processRequest(DRIVERS_LISTS_URL+"?type="+urlEncode("FAVOURITE"), 
                            RequestMethod.GET, null, DriverInfoBean[].class, null, true);
 }
 
 public DriverInfoBean[] proxiLoadDriverListBlacklist() {
     return processRequest(DRIVERS_LISTS_URL+"?type="+urlEncode("BLACKLIST"), 
                            RequestMethod.GET, null, DriverInfoBean[].class, null, true);
 }
  
  public DriverInfoBean proxiLoadDriverInfo(String driverID) {
    return processRequest(DRIVERS_INFO_URL + "/" +urlEncode(driverID), RequestMethod.GET, null, 
                          DriverInfoBean.class, null, true);
  }
  
  public String proxiUpdateDriverListStatus(String driverID, int operation, int resultCode) {
      String result;
      String action;
      // REMOVE sends action REMOVE and returns an empty string. Any other operation adds the
      // driver to a list: FAVOURITE when resultCode equals DRIVER_LIST_TYPE_FAV, and BLACKLIST for
      // every other resultCode. That list name is also the return value.
      switch (operation) {
          case ServiceConstantsCore.DRIVER_LIST_COMMAND_REMOVE:
            action = "REMOVE";
            result = "";
            break;
          default:
            if (resultCode == ServiceConstantsCore.DRIVER_LIST_TYPE_FAV) {
                action = "FAVOURITE";
                result = "FAVOURITE";
            }
            else {
                action = "BLACKLIST";
                result = "BLACKLIST";
            }
            break;
      }
      StringBuilder b = new StringBuilder(DRIVERS_LISTS_URL);
      b.append("/");
      b.append(urlEncode(driverID));
      b.append("?action=");
      b.append(urlEncode(action));
      // The action travels in the query, and the POST has no body.
      processRequest(b.toString(), RequestMethod.POST, null, null);
      return result;
  }
}
