/*
 * Decides whether the device looks like a bot or an emulator, and stores the result in
 * DevConstants flags. detectBotOrEmulatorDevice first calls init, which reads screen metrics,
 * system features, the Google account list, the network operator name and the Play services status
 * into static fields. It then evaluates the five isBotTypeN checks, which read only those fields
 * and Build constants. Each check is wrapped so that an exception counts as no match. Types 1 to 4
 * store a debug string when they come close, and those strings are logged only if no type matched.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.L;
import com.garnovan.core.lib.utils.LoggerHelper;
import com.garnovan.taxi.android.customer.ux1.TaxiCustomerApplication00;

import java.util.ArrayList;

/**
 * Heuristic detection of bots and emulators. Each type counts matching checks;
 * all four must match to flag the device.
 */
public class BotDetectorUtils {
   
   /**
    * Snapshot written by init. The type checks read these values instead of querying the system
    * again.
    */
   private static boolean isBotSuspiciousScreenSize;
   private static FeatureInfo[] deviceFeatures;
   private static ArrayList<String> googleAccounts;
   private static String networkOperator;
   private static int googlePlayServicesAvailableErrorCode;
   
   /**
    * Set by a type check whose count came close to, but stayed below, its threshold. Nothing here
    * resets them, so a value from an earlier call stays until it is overwritten.
    */
   private static String botType1Debug;
   private static String botType2Debug;
   private static String botType3Debug;
   private static String botType4Debug;
   
   /**
    * Must run before the type checks. If googleAccounts were still null, their size() calls would
    * throw, and the wrappers would turn that into a no-match.
    */
   private static void init() {
      isBotSuspiciousScreenSize = isBotSuspiciousScreenSize();
      // A null or empty feature array is one of the four type 1 signals.
      deviceFeatures = TaxiCustomerApplication00.getApplication().getPackageManager().getSystemAvailableFeatures();
      googleAccounts = U.loadGoogleAccounts();
      networkOperator = getNetworkOperator();
      // Types 1 and 3 look for SERVICE_MISSING in this code, and type 2 looks for
      // SERVICE_VERSION_UPDATE_REQUIRED.
      googlePlayServicesAvailableErrorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(TaxiCustomerApplication00.getContext());
      
   }
   
   public static void detectBotOrEmulatorDevice(LoggerHelper log){
      init();
      
      // The screen result is published separately, so it is available even when no type matches.
      DevConstants.device_isBotSuspiciousScreenSize = isBotSuspiciousScreenSize;
   
      // Short-circuit OR: once a type matches, the later types are not evaluated and their debug
      // strings are not refreshed. Type 0 runs first and needs only one signal.
      DevConstants.device_isBot =  isBotType0() ||  isBotType1() ||  isBotType2() ||  isBotType3() ||  isBotType4();
      if(DevConstants.device_isBot){
         DevConstants.device_bot_prefix = "   * [suspect_bot] ";
      } else {
         DevConstants.device_bot_prefix = null;
         
         // Near-miss details are logged only for a device that was not flagged. For example, type
         // 1 with three of four checks true sets botType1Debug, which is logged here as a warning.
         if(botType1Debug!=null){
            log.warn("   ** bot_warn: " + botType1Debug);
         }
         if(botType2Debug!=null){
            log.warn("   ** bot_warn: " + botType2Debug);
         }
         if(botType3Debug!=null){
            log.warn("   ** bot_warn: " + botType3Debug);
         }
         if(botType4Debug!=null){
            log.warn("   ** bot_warn: " + botType4Debug);
         }
      }
   }
   
   /**
    * Any failure, including a null service, is caught and returned as "x: " plus the exception
    * text. Type 4's comparison with "Android" then just fails instead of throwing.
    */
   private static String getNetworkOperator() {
      String ret;
      try {
         ret = ((TelephonyManager) TaxiCustomerApplication00.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
      } catch (Throwable e) {
         ret = "x: " + e;
      }
      return ret;
   }
   
   /**
    * Screen configurations typical for emulator images.
    */
   private static boolean isBotSuspiciousScreenSize() {
      Display display = ((WindowManager) TaxiCustomerApplication00.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);
      
      // Each rule needs an exact density, width and height. For example, 480x800 at 240 dpi
      // matches, while the same size at 320 dpi does not. An 800x480 report also fails, because
      // width and height are compared as given.
      if(metrics.densityDpi == 240 && metrics.widthPixels == 480 && metrics.heightPixels == 800){
         // 480 x 800
         return true;
      }
      if(metrics.densityDpi == 160 && metrics.widthPixels == 480 && metrics.heightPixels == 800){
         // 480 x 800
         return true;
      }        
      if(metrics.densityDpi == 160 && metrics.widthPixels == 320 && metrics.heightPixels == 480){
         // 320 x 480
         return true;
      }
      if(metrics.densityDpi == 160 && metrics.widthPixels == 320 && metrics.heightPixels == 432){
         // 320 x 432
         return true;
      }
      
      return false;
   }
   
   //============================ TYPE0 ====================   
   
   private static boolean isBotType0() {
      // Each wrapper logs any Throwable from its Impl and returns false, so one failing probe
      // cannot stop the remaining types from running.
      boolean ret = false;
      try {
         ret = isBotType0Impl();
      } catch (Throwable e) {
         L.warn("   * x in isBotType0", e);
      }
      return ret;
   }
   private static boolean isBotType0Impl() {
      int checkCount = 0;
      {
         // Matches only when there is exactly one Google account and it equals this fixed address.
         // The same address alongside a second account does not match.
         if(googleAccounts.size() == 1 && "account.one@mail.example".equals(googleAccounts.get(0))){
            checkCount++;
         }
      }
      // A threshold of one means this single signal flags the device by itself.
      boolean ret = checkCount >= 1;
      return ret;
   }
   
   //============================ TYPE1 ====================   
   
   private static boolean isBotType1() {
      boolean ret = false;
      try {
         ret = isBotType1Impl();
      } catch (Throwable e) {
         L.warn("   * x in isBotType1", e);
      }
      return ret;
   }  
   private static boolean isBotType1Impl() {
      // All four signals must hold: a suspicious screen, no system features, no Google accounts
      // and Play services missing.
      boolean check1 = isBotSuspiciousScreenSize;
      boolean check2 = (deviceFeatures == null || deviceFeatures.length == 0);
      boolean check3 = (googleAccounts.size() == 0);
      boolean check4 = (googlePlayServicesAvailableErrorCode == ConnectionResult.SERVICE_MISSING);
      
      int checkCount = 0;
      if(check1)checkCount++;
      if(check2)checkCount++;
      if(check3)checkCount++;
      if(check4)checkCount++;
      
      if(checkCount >= 4){
         return true;
      }
      
      // Two or three matches record the combination for the warning log. Zero or one records
      // nothing.
      if(checkCount >= 2){
         botType1Debug = "botType1Debug - check1: " + check1 + ", check2: " + check2 + ", check3: " + check3 + ", check4: " + check4;
      }
      
      return false;
   }
   
   //============================ TYPE2 ====================   
   
   private static boolean isBotType2() {
      boolean ret = false;
      try {
         ret = isBotType2Impl();
      } catch (Throwable e) {
         L.warn("   * x in isBotType2", e);
      }
      return ret;
   }    
   private static boolean isBotType2Impl() {
      boolean check1 = isBotSuspiciousScreenSize;
      // Compares exact manufacturer and product strings. Both must match.
      boolean check2 = ("Batmobile".equals(Build.MANUFACTURER) && "Batwing".equals(Build.PRODUCT));
      boolean check3 = (googleAccounts.size() == 1 && "account.two@mail.example".equals(googleAccounts.get(0)));
      boolean check4 = (googlePlayServicesAvailableErrorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
      
      int checkCount = 0;
      if(check1)checkCount++;
      if(check2)checkCount++;
      if(check3)checkCount++;
      if(check4)checkCount++;
      
      if(checkCount >= 4){
         return true;
      }
      
      // Type 2 records a near miss only at three matches, a higher bar than the two used by types
      // 1, 3 and 4.
      if(checkCount >= 3){
         botType2Debug = "botType2Debug - check1: " + check1 + ", check2: " + check2 + ", check3: " + check3 + ", check4: " + check4;
      }
      return false;
   }     
   
   //============================ TYPE3 ====================   
   
   private static boolean isBotType3() {
      boolean ret = false;
      try {
         ret = isBotType3Impl();
      } catch (Throwable e) {
         L.warn("   * x in isBotType3", e);
      }
      return ret;
   }   

   private static boolean isBotType3Impl() {
      boolean check1 = isBotSuspiciousScreenSize;
      // Becomes true if the build matches any of the five manufacturer, product and model triples
      // below. A later rule never resets it to false.
      boolean check2 = false;
      {
         // virtual machine builds
         if ("Fiiser".equals(Build.MANUFACTURER) && "vbox86p".equals(Build.PRODUCT) && "Fiiser".equals(Build.MODEL)) {
            check2 = true;
         }    
         if ("Genymotion".equals(Build.MANUFACTURER) && "vbox86p".equals(Build.PRODUCT) && "virtual machine".equals(Build.MODEL)) {
            check2 = true;
         } 
         if ("Genymotion".equals(Build.MANUFACTURER) && "vbox86tp".equals(Build.PRODUCT) && "virtual machine".equals(Build.MODEL)) {
            check2 = true;
         } 
         
         // emulator
         if ("unknown".equals(Build.MANUFACTURER) && "Android".equals(Build.PRODUCT) && "Full Android on Emulator".equals(Build.MODEL)) {
            check2 = true;
         }         
         if ("unknown".equals(Build.MANUFACTURER) && "Android".equals(Build.PRODUCT) && "AOSP on ARM Emulator".equals(Build.MODEL)) {
            check2 = true;
         }         
         
      }
      // Same account and Play services signals as type 1. Build identity takes the place of the
      // empty feature list.
      boolean check3 = (googleAccounts.size() == 0);
      boolean check4 = (googlePlayServicesAvailableErrorCode == ConnectionResult.SERVICE_MISSING);
      
      int checkCount = 0;
      if(check1)checkCount++;
      if(check2)checkCount++;
      if(check3)checkCount++;
      if(check4)checkCount++;
      
      if(checkCount >= 4){
         return true;
      }
      
      if(checkCount >= 2){
         botType3Debug = "botType3Debug - check1: " + check1 + ", check2: " + check2 + ", check3: " + check3 + ", check4: " + check4;
      }
      return false;
   }   
   
   //============================ TYPE4 ====================   
   
   private static boolean isBotType4() {
      boolean ret = false;
      try {
         ret = isBotType4Impl();
      } catch (Throwable e) {
         L.warn("   * x in isBotType4", e);
      }
      return ret;
   }   
   
   private static boolean isBotType4Impl(){
      boolean check1 = isBotSuspiciousScreenSize;
      boolean check2 = false;
      {
         // Build.PRODUCT + "" turns a null into the text "null", so indexOf cannot throw. With
         // manufacturer "unknown", a product such as "sdk_x86" matches.
         if ("unknown".equals(Build.MANUFACTURER) && (Build.PRODUCT + "").indexOf("sdk") != -1) {
            check2 = true;
         }
         if ("unknown".equals(Build.MANUFACTURER) && ("Android".equals(Build.BRAND) && (Build.PRODUCT + "").indexOf("full") != -1)) {
            check2 = true;
         }
      }
      boolean check3 = googleAccounts.size() == 0;
      // Compares against the name captured by init. An exception text from getNetworkOperator can
      // never equal "Android".
      boolean check4 = "Android".equals(networkOperator);
      int checkCount = 0;
      if(check1)checkCount++;
      if(check2)checkCount++;
      if(check3)checkCount++;
      if(check4)checkCount++;
      
      if(checkCount >= 4){
         return true;
      }
      if(checkCount >= 2){
         botType4Debug = "botType4Debug - check1: " + check1 + ", check2: " + check2 + ", check3: " + check3 + ", check4: " + check4;
      }
      return false;
   }

}
