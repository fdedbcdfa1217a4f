package com.lanrenia.sdk.market.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lanrenia.sdk.market.net.JsonUtils;
import com.lanrenia.sdk.market.security.AesUtils;
import com.lanrenia.sdk.market.security.Md5Utils;
import com.lanrenia.sdk.market.startup.GameConfig;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketUtils {

    /**
     * md5 of the entries sorted by key as k=v joined by &amp;, followed by the game key.
     */
    public static String sign(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return Md5Utils.md5(sb + GameConfig.getInstance().getGameKey());
    }

    /**
     * The map's JSON, AES/ECB encrypted with the first half-md5 of the game key, in Base64.
     */
    public static String encryptJson(Map<String, Object> params) {
        return AesUtils.encryptEcb(Md5Utils.md5Half(GameConfig.getInstance().getGameKey()),
                JsonUtils.toJson(params));
    }

    /**
     * The top-level members of a JSON object; empty when it doesn't parse.
     */
    public static Map<String, Object> parseJsonToMap(String json) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Compares dotted version names number by number; a missing part counts as 0.
     */
    public static int compareVersion(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt(left[i].trim()) : 0;
            int r = i < right.length ? Integer.parseInt(right[i].trim()) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Downloads the image off the main thread and sets it on the view on the main thread.
     */
    public static void loadImage(final String url, final ImageView imageView) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    main.post(() -> imageView.setImageBitmap(bitmap));
                }
            } catch (Exception e) {
                Logger.warn("loadImage " + url + " " + e);
            }
        }).start();
    }
}
