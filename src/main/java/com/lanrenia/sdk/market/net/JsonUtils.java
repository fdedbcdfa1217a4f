/*
 * Two map encoders: toJson builds the JSON through org.json, and toUrlParams builds a query string
 * whose keys and values are URL-encoded as UTF-8.
 */
package com.lanrenia.sdk.market.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {

    public static String toJson(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    /**
     * "?k=v&k2=v2", url-encoded, ready to append to a url.
     */
    public static String toUrlParams(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder("?");
        try {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // A length above 1 means a pair already follows the leading '?'; an empty map
                // returns just "?".
                if (sb.length() > 1) {
                    sb.append('&');
                }
                // String.valueOf turns null into "null", and URLEncoder encodes a space as '+'.
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
