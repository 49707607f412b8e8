/*
 * Wraps Gson and org.json for the rest of the app. Gson parsing and serialization share one lazily
 * created Gson instance. The org.json helpers remove null values recursively, read optional string
 * fields with defaults, copy between JSONObject and Android Bundle, and merge objects. The two
 * clearNull overloads call each other to walk nested structures of any depth. The Bundle
 * conversions lose information both ways: bundleToJson writes numbers as strings, and jsonToBundle
 * keeps only scalars and flat arrays.
 */
package com.netease.cbgbase.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Created on the first getGson call and then reused by every parse, parseList and toJson call
     * in this class.
     */
    private static Gson gson = null;
    private static JsonParser jsonParser = null;

    public static Gson getGson() {
        if (gson == null)
            gson = new Gson();
        return gson;
    }

    public static JsonParser getJsonParser() {
        if (jsonParser == null)
            jsonParser = new JsonParser();
        return jsonParser;
    }

    public static <T> T parse(String json, Class<T> clazz) {
        return getGson().fromJson(json, clazz);
    }

    public static <T> T parse(JsonElement json, Class<T> clazz) {
        return getGson().fromJson(json, clazz);
    }

    /**
     * Returns a new mutable ArrayList, left empty rather than null when Gson yields null for the
     * input; for example parseList("[1,2]", Integer[].class) gives [1, 2].
     */
    public static <T> List<T> parseList(String json, Class<T[]> clazz) {
        List<T> list = new ArrayList<>();
        T[] result = getGson().fromJson(json, clazz);
        if (result != null) {
            list.addAll(Arrays.asList(result));
        }
        return list;
    }

    /**
     * Unlike the String overload, this returns the fixed-size list view from Arrays.asList, so add
     * and remove throw UnsupportedOperationException.
     */
    public static <T> List<T> parseList(JsonElement json, Class<T[]> clazz) {
        return Arrays.asList(getGson().fromJson(json, clazz));
    }


    public static <T> String toJson(T object) {
        return getGson().toJson(object);
    }

    /**
     * Removes keys holding JSON null from obj in place, after first recursing into nested objects
     * and arrays. For example {"a":null,"b":{"c":null,"d":1}} becomes {"b":{"d":1}}.
     */
    public static void clearNull(JSONObject obj) {
        if (obj != null) {
            List<String> nullKeyList = new ArrayList<>();
            try {
                Iterator<String> iterator = obj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // isNull is true for JSONObject.NULL, and here the key always exists, so only
                    // explicit nulls are collected.
                    if (obj.isNull(key)) {
                        nullKeyList.add(key);
                    } else if (obj.optJSONObject(key) != null) {
                        clearNull(obj.optJSONObject(key));
                    } else if (obj.optJSONArray(key) != null) {
                        clearNull(obj.optJSONArray(key));
                    }
                }

                // Keys are removed only after iteration ends, because removing them while
                // iterating keys() could invalidate the iterator.
                for (String key : nullKeyList) {
                    obj.remove(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null elements are kept in arrays; only nested objects and arrays inside them are cleaned, so
     * [null, {"x":null}] becomes [null, {}].
     */
    public static void clearNull(JSONArray array) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONArray(i) != null) {
                    clearNull(array.optJSONArray(i));
                } else if (array.optJSONObject(i) != null) {
                    clearNull(array.optJSONObject(i));
                }
            }
        }
    }


    /**
     * True when the field is missing, holds JSON null, or its optString form is empty; json must
     * not be null.
     */
    public static boolean isEmpty(JSONObject json, String field) {
        return json.isNull(field)
                || TextUtils.isEmpty(json.optString(field));
    }

    public static String optString(JSONObject json, String field) {
        return JsonUtil.optString(json, field, "");
    }

    /**
     * Unlike JSONObject.optString, returns defaultValue for an explicit JSON null instead of the
     * text "null", and also for an empty string.
     */
    public static String optString(JSONObject json, String field, String defaultValue) {
        return JsonUtil.isEmpty(json, field) ? defaultValue : json
                .optString(field);
    }


    /**
     * Copies top-level keys by value type: Integer to int, Long to long, any other Number to
     * double, String to String, and qualifying arrays to a comma-joined String. Booleans, nested
     * objects and JSON null are dropped. For example {"n":3,"p":1.5,"ids":[4,5]} gives n=3, p=1.5
     * and ids="4,5".
     */
    public static Bundle jsonToBundle(JSONObject json) {
        Bundle b = new Bundle();
        if (json != null) {
            for (Iterator it = json.keys(); it.hasNext();) {
                String key = (String)it.next();
                try {
                    Object value = json.get(key);
                    if (value == null) {
                        continue;
                    }
                    if (value instanceof Integer) {
                        b.putInt(key, (int)value);
                    } else if (value instanceof Long) {
                        b.putLong(key, (Long)value);
                    } else if (value instanceof Number) {
                        b.putDouble(key, ((Number)value).doubleValue());
                    } else if (value instanceof String) {
                        b.putString(key, (String)value);
                    } else if (value instanceof JSONArray) {
                        JSONArray array = (JSONArray)value;
                        // Only non-empty arrays of numbers or strings are supported, joined as a String
                        if (array.length() != 0) {
                            // Only the first element's type is checked; later elements of any type
                            // are still turned into text with String.valueOf.
                            if (array.get(0) instanceof Integer
                                || array.get(0) instanceof Number
                                || array.get(0) instanceof String) {
                                List<String> strings = new ArrayList<>();
                                for (int i=0;i<array.length(); ++i) {
                                    strings.add(String.valueOf(array.get(i)));
                                }
                                b.putString(key, StringUtil.join(strings, ","));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException for one key is printed and skipped, so the remaining keys
                    // are still copied.
                    e.printStackTrace();
                }
            }
        }
        return b;
    }

    /**
     * Returns null for a null bundle. Every number type is stored as its string form, so an int
     * extra count=5 becomes "count":"5". Other non-null values are stored through toString, and
     * null values are left out.
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = null;
        if (bundle == null) {
            return null;
        }
        try {
            json = new JSONObject();
            for (String key : bundle.keySet()){
                Object value = bundle.get(key);
                if (value instanceof Integer) {
                    json.put(key, String.valueOf(value));
                } else if (value instanceof Long) {
                    json.put(key, String.valueOf(value));
                } else if (value instanceof Double) {
                    json.put(key, String.valueOf(value));
                } else if (value instanceof Float) {
                    json.put(key, String.valueOf(value));
                } else if (value instanceof String) {
                    json.put(key, (String)value);
                } else if (value != null) {
                    json.put(key, value.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Copies every top-level key of source into target, overwriting keys present in both. Nested
     * values are put as the same objects rather than merged. A null source does nothing; target
     * must be non-null whenever source has keys.
     */
    public static void merge(JSONObject target, JSONObject source) {
        if (source != null) {
            for (Iterator key = source.keys(); key.hasNext();) {
                try {
                    String k = (String)key.next();
                    target.put(k, source.opt(k));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean checkEmpty(JSONObject object) {
        // A null object and an object with no keys both count as empty.
        if (object == null || object.length() == 0) {
            return true;
        }
        return false;
    }

    public static boolean checkEmpty(JSONArray object) {
        if (object == null || object.length() == 0) {
            return true;
        }
        return false;
    }
}
