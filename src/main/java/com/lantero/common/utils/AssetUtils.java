/*
 * Reads a text file from the app's assets, and looks up one key of a JSON object stored in such a
 * file; both methods catch errors and fall back to empty text.
 */
package com.lantero.common.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * assets文件夹内的文件读取工具。
 */
public class AssetUtils {


    /**
     * 读取一个assets文件夹内的文件，返回这个文件的内容
     *
     * @param fileName 文件名
     * @param context  所在的context
     * @return 文件的内容
     */
    public static String readAsset(String fileName, Context context) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(fileName)))) {
            String nextLine;
            while ((nextLine = reader.readLine()) != null) {
                // readLine strips line breaks and none are added back, so a file holding "a" and
                // "b" on two lines reads as "ab".
                sb.append(nextLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 根据给定的json文件名（assets文件夹内）和key获取json文件内指定的值。
     *
     * @param fileName assets内json文件的文件名
     * @param context  所在的context
     * @param key      查询的key
     * @return key对应的值的字符串形式，不存在或出错时返回“”
     */
    public static String readJsonValue(String fileName, Context context, String key) {
        String res = "";
        try {
            // An unreadable file makes readAsset return "", which JSONObject rejects, so the
            // result stays ""; optString also gives "" for a missing key and renders a number such
            // as 5 as "5".
            res = new JSONObject(readAsset(fileName, context)).optString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
