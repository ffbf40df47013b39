/*
 * Converts between JSON strings and objects with Gson, in a throwing form and an ensure form. The
 * ensure methods call the throwing ones and pass any exception, or a null result, to
 * U.throwUnexpectedCase.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {
   
   @SuppressWarnings("unchecked")
   public static <T> T getObjectFormJsonString(String str, Class<T> clasz) throws Exception {
      // serializeNulls only changes how objects are written, so it has no effect on this parse.
      Gson gson = new GsonBuilder()
         .serializeNulls().create();
      Object obj = gson.fromJson(str, clasz);
      return (T) obj;
   }

   public static String getJsonStringOfObject(Object obj) throws Exception {
      Gson gson = new Gson();
      return gson.toJson(obj).toString();
   }

   public static <T> T ensureObjectFromJsonString(String str, Class<T> clasz) {
      T ret = null;
      try {
         ret = getObjectFormJsonString(str, clasz);
      } catch (Throwable e) {
         U.throwUnexpectedCase(" ensureObjectFromJsonString - got x", e);
      }
      // Gson can parse to null without throwing, for example for the JSON text null, so that case
      // is reported too.
      if (ret == null) {
         U.throwUnexpectedCase(" ensureObjectFromJsonString - got null");
      }
      return ret;
   }

   public static String ensureJsonStringFromObject(Object obj) {
      String ret = null;
      try {
         ret = getJsonStringOfObject(obj);
      } catch (Throwable e) {
         U.throwUnexpectedCase(" ensureJsonStringFromObject - got x", e);
      }
      if (ret == null) {
         U.throwUnexpectedCase(" ensureJsonStringFromObject - got null");
      }
      return ret;
   }

}
