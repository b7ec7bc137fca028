/*
 * Builds SHA-1 signatures through CryptoUtils.sha1 from request parameter values plus a secret
 * key. Both methods ignore keys: they sort the values, join them, append the secret and hash the
 * result. The query version sorts the raw encoded values case-sensitively and decodes them
 * afterwards. The map version decodes each value first and sorts case-insensitively.
 */
package com.yx.ytx.call.utils.usdk;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.utils.CryptoUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class SignUtils {

    private static final String TAG = USDKCallClient.TAG_USDK;

    public static String signQuery(String query, String secretKey) {
        // Everything up to and including the first '?' is dropped, so a full URL and a bare query
        // string give the same signature.
        String queryStr = query.contains("?") ? query.substring(query.indexOf("?") + 1) : query;
        String[] queryParams = queryStr.split("&");
        if (queryParams == null) {
            return "";
        }
        ArrayList<String> queryParamList = new ArrayList<String>();
        for (int i = 0; i < queryParams.length; i++) {
            String value = "";
            // Only the text after the first '=' is kept, and a parameter without '=' contributes
            // an empty string. For example, "b=2&a=1&c" yields the values "2", "1" and "".
            int idx = queryParams[i].indexOf("=");
            if (idx >= 0) {
                value = queryParams[i].substring(idx + 1);
            }
            queryParamList.add(value);
        }
        // Sorting uses the case-sensitive String order on the still-encoded values. ["2","1",""]
        // becomes ["","1","2"], so with secret "k" the hashed text is "12k".
        Collections.sort(queryParamList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((String) o1).compareTo((String) o2);
            }
        });
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < queryParamList.size(); i++) {
            // URLDecoder.decode(String) uses the platform default charset and turns '+' into a
            // space.
            buf.append(URLDecoder.decode(queryParamList.get(i)));
        }
        buf.append(secretKey);
        return CryptoUtils.sha1(buf.toString());
    }

    /**
     * A null map gives an empty string, and null values are skipped. For example, {x:"B", y:"a"}
     * with secret "k" hashes "aBk".
     */
    public static String signMap(Map<String, Object> map, String secretKey) {
        if (map == null) {
            return "";
        }
        ArrayList<String> valueList = new ArrayList<String>();
        for (String key : map.keySet()) {
            Object valueObj = map.get(key);
            if (valueObj != null) {
                String value = URLDecoder.decode(valueObj.toString());
                valueList.add(value);
            }
        }
        // Collections.sort is stable, so values equal ignoring case keep the map's iteration
        // order.
        Collections.sort(valueList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                String value1 = (String) o1;
                String value2 = (String) o2;
                return value1.toLowerCase().compareTo(value2.toLowerCase());
            }
        });

        try {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < valueList.size(); i++) {
                buf.append(valueList.get(i));
            }
            buf.append(secretKey);
            return CryptoUtils.sha1(buf.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
