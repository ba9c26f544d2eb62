package com.tortatix.wulin.wxapi;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Array;

public class Util {

    public interface CommonCallBack {
        void onComplete();
    }

    /**
     * Copies a JSON array into a new array of the given array type, e.g. String[].class.
     */
    @SuppressWarnings("unchecked")
    public static <T> T jsonArrayToObjectArray(JSONArray jsonArray, Class<T> arrayClass) throws JSONException {
        Object array = Array.newInstance(arrayClass.getComponentType(), jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            Array.set(array, i, jsonArray.get(i));
        }
        return (T) array;
    }
}
