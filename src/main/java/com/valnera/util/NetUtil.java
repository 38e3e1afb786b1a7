/*
 * Performs a blocking HTTP GET and returns the response body as one string, or null on any
 * failure; serverDataUrl ends in a dataKey query parameter, so a key appended to it forms a full
 * request URL.
 */
package com.valnera.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {
    public static String serverDataUrl = "https://app.vendor.example/jeecg-boot/app/appMeta/queryByDataKey?dataKey=";

    public static String sendGetRequest(String urlString) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            InputStream inputStream = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder response = new StringBuilder();
            String line;
            // readLine drops line terminators, so a multi-line body comes back joined with no
            // separators.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
