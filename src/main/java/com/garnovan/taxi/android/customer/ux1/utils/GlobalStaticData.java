/*
 * Holds a single process-wide slot for a server action localization object. The slot is volatile,
 * so a write on one thread is seen by readers on others.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import com.garnovan.taxi.android.customer.ux1.model.ServerAppActions;

public class GlobalStaticData {

   public static volatile ServerAppActions._ActionLocalization hack_serverAppActionOnStartup;
   
}
