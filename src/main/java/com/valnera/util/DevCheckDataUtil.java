/*
 * Searches a data string for the fixed device markers in devArr; one method reports whether any
 * marker occurs, the other returns the first marker found, or an empty string for null, empty or
 * unmatched input.
 */
package com.valnera.util;

public class DevCheckDataUtil {

   static String[] devArr ={
           "5A44000000060001014D"
   };
    public static boolean isDevNeedGetServerData(String data) {
        if (data != null && !data.isEmpty()) {
            for (String dev : devArr) {
                if (data.contains(dev)) {
                    return true;
                }
            }

        }
        return false;
    }


    public static String getDevSimpleId(String data) {
        if (data != null && !data.isEmpty()) {
            for (String dev : devArr) {
                if (data.contains(dev)) {
                    return dev;
                }
            }
        }
        return "";
    }

}
