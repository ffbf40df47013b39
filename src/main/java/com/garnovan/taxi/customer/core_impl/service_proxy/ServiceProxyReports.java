/*
 * Fetches period summaries and trip history from paths under customer/reports/, each as a GET
 * whose reply is parsed into PeriodReportBean or TripHistoryBean values. Every URL carries an
 * empty currency parameter, and trip-list URLs add a data_mode value that the public method
 * chooses.
 */
package com.garnovan.taxi.customer.core_impl.service_proxy;

import com.garnovan.core.lib.api.net.RequestMethod;
import com.garnovan.easytaxi.services.mappmodel.client.PeriodReportBean;
import com.garnovan.easytaxi.services.mappmodel.client.TripHistoryBean;

import java.util.Calendar;

public class ServiceProxyReports extends ServiceProxyProfile {
    

  private final static String REPORTS_URL = "customer/reports/"; 
      
//---------------------------  ReportsHome ------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------  
  public PeriodReportBean proxiMontlyReport() {
  // Today's day of the month, from Calendar's default time zone, becomes the path segment; on the
  // 15th the URL is customer/reports/period_report/15?currency=
  int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
  String url = REPORTS_URL+"period_report/"+day+ "?currency=" ;
  return processRequest(url, RequestMethod.GET, null, PeriodReportBean.class);
  }
  
  public PeriodReportBean proxiAnnualReport() {
  // Uses the day of the year instead, so 1 February gives period_report/32.
  int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
  String url = REPORTS_URL+"period_report/"+day+ "?currency=";
  return processRequest(url, RequestMethod.GET, null, PeriodReportBean.class);
  }

//---------------------------  Last trips------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------  
  public TripHistoryBean[] proxiGetLastTripsAnyStatus(int count) {
      // The any-status variant requests data_mode 3 and proxiGetLastTrips requests 2; both share
      // one URL builder.
      return proxiGetLastTripsImpl(count, 3);        
  }
  
  public TripHistoryBean[] proxiGetLastTrips(int count) {
      return proxiGetLastTripsImpl(count, 2);        
  }
  
  private TripHistoryBean[] proxiGetLastTripsImpl(int count, int requestedMode) {
      String url = REPORTS_URL+"last_trips/"+count
            +"?currency=";
      // The question mark is already in place, so data_mode follows currency with an ampersand.
      // Count 5 with mode 2 gives customer/reports/last_trips/5?currency=&data_mode=2.
      url += "&data_mode=" + requestedMode;

      return processRequest(url, RequestMethod.GET, null, TripHistoryBean[].class, null, true);
  }

//---------------------------  getTripsReportForPeriod ------------------------------------------------------------------
public TripHistoryBean[] proxiGetTripsReportForPeriod(long fromDate, long toDate) {
String url = REPORTS_URL+"last_trips/period"
              + "?fromDate=" +fromDate+"&toDate=" +toDate
              + "&currency=";
              url += "&data_mode=" + 2;
              return processRequest(url, RequestMethod.GET, null, TripHistoryBean[].class, null, true);
}
  
//--------------------------- a single trip - for details report ------------------------------------------------------------------
//-----------------------------------------------------------------------------------------------  
  public TripHistoryBean[] proxiGetTripForId(int id) {
      String url = REPORTS_URL+"trip_history/"+id
            + "?currency=";
      TripHistoryBean t = processRequest(url, RequestMethod.GET, null, TripHistoryBean.class, null, true);
          // A missing trip yields null, and a found one is wrapped in a one-element array so
          // callers can handle it like a trip list.
          if (t == null) 
              return null;
          return new TripHistoryBean[] {t};
      }
  
  public TripHistoryBean proxiGetTripForIdZZ(int id) {
      String url = REPORTS_URL+"trip_history/"+id
            + "?currency=";
      // Same request as proxiGetTripForId, but returns the bean itself.
      return processRequest(url, RequestMethod.GET, null, TripHistoryBean.class, null, true);
  }

}
