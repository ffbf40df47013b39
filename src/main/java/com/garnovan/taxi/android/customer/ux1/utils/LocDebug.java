/*
 * Sends location debug text to L.warn with a fixed "[xloc]" prefix.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import com.garnovan.core.lib.utils.L;

public class LocDebug {
   
   public static void log(String s) {
      String log = "  [xloc] " + s;
      L.warn(log);
   }
   
}
