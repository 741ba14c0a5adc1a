/*
 * Wraps one JSON object per BaseData; text that fails to parse is logged and the earlier object
 * kept.
 */
package com.mole.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the host bridge framework's data passed to and from Unity: a JSON object.
 */
public class MoleSDKData {

    public static class BaseData {
        private JSONObject data = new JSONObject();

        public void StringToData(String text) {
            try {
                data = new JSONObject(text);
            } catch (JSONException e) {
                MoleLog.e("not a JSON object: " + text);
            }
        }

        public String DataToString() {
            return data.toString();
        }

        public String GetData(String key) {
            return data.optString(key);
        }

        public int GetInt(String key) {
            return data.optInt(key);
        }

        public float GetFloat(String key) {
            return (float) data.optDouble(key, 0);
        }

        public void SetData(String key, String value) {
            try {
                data.put(key, value);
            } catch (JSONException e) {
                MoleLog.e("bad key: " + key);
            }
        }
    }

    public static class PayInfoData extends BaseData {
    }

    public static class PayResultData extends BaseData {
    }
}
