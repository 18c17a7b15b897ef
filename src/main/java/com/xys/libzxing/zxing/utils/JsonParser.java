package com.xys.libzxing.zxing.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 讯飞听写结果解析
 */
public class JsonParser {

    /**
     * Joins the first candidate word ("cw"[0]."w") of every "ws" entry of an IAT result, e.g.
     * {"ws":[{"cw":[{"w":"快递"}]},{"cw":[{"w":"单号"}]}]} gives "快递单号". Never null: text that
     * can't be parsed gives what was read before the fault, "" at worst.
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONObject joResult = new JSONObject(new JSONTokener(json));
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
