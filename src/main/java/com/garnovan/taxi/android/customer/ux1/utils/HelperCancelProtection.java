/*
 * Decides how strongly to warn or block a customer based on trip history. It counts trips from
 * index 0 for as long as each one is canceled by the user or marked no-client, and the first other
 * trip ends the run. preOrderCheck and postOrderCheck map the run length onto warning levels using
 * UIConfigData thresholds. The block-time methods return the device-realtime instant until which
 * ordering is blocked, or 0. The x-prefixed pair repeats the block logic for LocalTripStatusBean
 * lists.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.customer.core_impl.model.LocalTripHistoryInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalTripStatusBean;

import java.util.List;

public class HelperCancelProtection {
   
   /**
    * The check methods return null instead of a constant when no warning applies.
    */
   public static enum WARNING {
      WARN_NEW_USER,
      WARN_CANCEL_LEVEL_1,
      WARN_CANCEL_LEVEL_2,
      WARN_CANCEL_LEVEL_3
   }
   
   public static WARNING preOrderCheck(List<LocalTripHistoryInfo> tripHistory){
      if(DevConstants.isCorporateAccount){
         return null;
      }
      
      tripHistory.size();
      // An empty history means a new user. This warning is returned before any cancel threshold is
      // looked at, unless the config flag turns it off.
      if(tripHistory.size() == 0){
         if(UIConfigData.global__disable_pre_order_new_users_protection){
            return null;
         }
         return WARNING.WARN_NEW_USER;
      }
      
      if(UIConfigData.global__disable_pre_order_canceled_protection){
         return null;
      }
      
      int numberOfConsecutiveCancelRequests = calcnumberOfConsecutiveCancelRequests(tripHistory);
      
      // Level 2 is tested first, so a run reaching both thresholds gets the higher level. With
      // level 1 at 2 and level 2 at 4, a run of 3 gives LEVEL_1 and a run of 4 gives LEVEL_2.
      boolean bNumberOfConsecutiveCancelRequestLevel_2 = numberOfConsecutiveCancelRequests >= UIConfigData.global__order_canceled_protection_count_for_level_2_warning;
      if(bNumberOfConsecutiveCancelRequestLevel_2){
         return WARNING.WARN_CANCEL_LEVEL_2;
      }
      
      boolean bNumberOfConsecutiveCancelRequestLevel_1 = numberOfConsecutiveCancelRequests >= UIConfigData.global__order_canceled_protection_count_for_level_1_warning;
      if(bNumberOfConsecutiveCancelRequestLevel_1){
         return WARNING.WARN_CANCEL_LEVEL_1;
      }
      
      return null;
   }

   /**
    * Unlike preOrderCheck, an empty history gives a run of 0 and no new-user warning.
    */
   public static WARNING postOrderCheck(List<LocalTripHistoryInfo> tripHistory){
      if(DevConstants.isCorporateAccount){
         return null;
      }
      if(UIConfigData.global__disable_post_order_canceled_protection){
         return null;
      }
      
      int numberOfConsecutiveCancelRequests = calcnumberOfConsecutiveCancelRequests(tripHistory);
      
      // Level 3 needs strictly more cancels than the level 2 threshold. With that threshold at 4,
      // a run of exactly 4 gives LEVEL_2 and a run of 5 or more gives LEVEL_3.
      boolean bNumberOfConsecutiveCancelRequestLevel_3 = numberOfConsecutiveCancelRequests > UIConfigData.global__order_canceled_protection_count_for_level_2_warning;
      if(bNumberOfConsecutiveCancelRequestLevel_3){
         return WARNING.WARN_CANCEL_LEVEL_3;
      }
      
      boolean bNumberOfConsecutiveCancelRequestLevel_2 = numberOfConsecutiveCancelRequests >= UIConfigData.global__order_canceled_protection_count_for_level_2_warning;
      if(bNumberOfConsecutiveCancelRequestLevel_2){
         return WARNING.WARN_CANCEL_LEVEL_2;
      }
      
      boolean bNumberOfConsecutiveCancelRequestLevel_1 = numberOfConsecutiveCancelRequests >= UIConfigData.global__order_canceled_protection_count_for_level_1_warning;
      if(bNumberOfConsecutiveCancelRequestLevel_1){
         return WARNING.WARN_CANCEL_LEVEL_1;
      }
      
      return null;
   }
   
   
   
   public static long calcBlockAccessToOrdersUntilRealTime(List<LocalTripHistoryInfo> tripHistory){
      if(DevConstants.isCorporateAccount){
         return 0;
      }
      if(UIConfigData.global__disable_post_order_canceled_protection){
         return 0;
      }
      
      int numberOfConsecutiveCancelRequests = calcnumberOfConsecutiveCancelRequests(tripHistory);
      
      // Blocking starts at the same run length that produces LEVEL_3 in postOrderCheck.
      boolean bNumberOfConsecutiveCancelRequestLevel_2 = numberOfConsecutiveCancelRequests > UIConfigData.global__order_canceled_protection_count_for_level_2_warning;
      if(bNumberOfConsecutiveCancelRequestLevel_2){
         // get(0) runs only when the run exceeds the threshold, so the list is non-empty whenever
         // the threshold is zero or more. The 60L factors keep the arithmetic in long. For
         // example, 30 minutes adds 1,800,000 ms to the converted creation time.
         return U.convertServerGMTTimeToDeviceRealtime(tripHistory.get(0).getCreateTimeGMT()) + UIConfigData.global__order_canceled_protection_block_time_in_minutes * 60L * 1000L;
      }
      
      return 0;
   }
   
   private static int calcnumberOfConsecutiveCancelRequests(List<LocalTripHistoryInfo> tripHistory) {
      int numberOfConsecutiveCancelRequests = 0;
      // Only the leading run counts. A history of cancel, no-client, completed, cancel gives 2.
      for(int loop=0,len=tripHistory.size(); loop<len; loop++){
         LocalTripHistoryInfo h = tripHistory.get(loop);
         boolean line_in_history_is_cancel_order = h.isCanceledByUser() || h.isNoClient();
         if(line_in_history_is_cancel_order){
            numberOfConsecutiveCancelRequests++;
         } else {
            break;
         }
      }
      return numberOfConsecutiveCancelRequests;
   }
   
   /**
    * Same rule as calcBlockAccessToOrdersUntilRealTime, applied to status beans.
    */
   public static long xcalcBlockAccessToOrdersUntilRealTime(List<LocalTripStatusBean> tripHistory){
      if(DevConstants.isCorporateAccount){
         return 0;
      }
      if(UIConfigData.global__disable_post_order_canceled_protection){
         return 0;
      }
      
      int numberOfConsecutiveCancelRequests = xcalcnumberOfConsecutiveCancelRequests(tripHistory);
      
      boolean bNumberOfConsecutiveCancelRequestLevel_2 = numberOfConsecutiveCancelRequests > UIConfigData.global__order_canceled_protection_count_for_level_2_warning;
      if(bNumberOfConsecutiveCancelRequestLevel_2){
         return U.convertServerGMTTimeToDeviceRealtime(tripHistory.get(0).getCreateTimeGMT()) + UIConfigData.global__order_canceled_protection_block_time_in_minutes * 60L * 1000L;
      }
      
      return 0;
   }
   
   
   private static int xcalcnumberOfConsecutiveCancelRequests(List<LocalTripStatusBean> tripHistory) {
      int numberOfConsecutiveCancelRequests = 0;
      for(int loop=0,len=tripHistory.size(); loop<len; loop++){
         LocalTripStatusBean h = tripHistory.get(loop);
         boolean line_in_history_is_cancel_order = h.isCanceledByUser() || h.isNoClient();
         if(line_in_history_is_cancel_order){
            numberOfConsecutiveCancelRequests++;
         } else {
            break;
         }
      }
      return numberOfConsecutiveCancelRequests;
   }

}
