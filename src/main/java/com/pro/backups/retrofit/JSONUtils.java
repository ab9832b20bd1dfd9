/*
 * Wraps maps, objects, strings and JSON trees as OkHttp request bodies, and turns a string map
 * into multipart form parts. The Map, Object and String helpers label bodies
 * "application/json-rpc", while the JsonObject helpers use "application/json" and leave HTML
 * characters unescaped.
 */
package com.pro.backups.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JSONUtils {


    /**
     * Map to Gson到json
     */
    public static RequestBody MapToBody(Map json) {
        Gson gson = new Gson();
        // A default Gson writes characters such as < and & as unicode escapes.
        RequestBody body = RequestBody.create(MediaType.parse("application/json-rpc"), gson.toJson(json));
        return body;
    }


    /**
     * Object to Gson到json
     */
    public static RequestBody beanToBody(Object json) {
        Gson gson = new Gson();
        RequestBody body = RequestBody.create(MediaType.parse("application/json-rpc"), gson.toJson(json));
        return body;
    }

    /**
     * String to 到json
     */
    public static RequestBody stringToBody(String json) {
        Gson gson = new Gson();
        // The string is sent exactly as given, with no parsing by Gson.
        RequestBody body = RequestBody.create(MediaType.parse("application/json-rpc"), json);
        return body;
    }




    /**
     * A JsonObject argument binds to this overload rather than beanToBody(Object), so it goes out
     * as "application/json".
     */
    public static RequestBody beanToBody(JsonObject object) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return RequestBody.create(MediaType.parse("application/json"),gson.toJson(object));
    }


    public static RequestBody beanToBodyForVisit(JsonObject object) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return RequestBody.create(MediaType.parse("application/json"),gson.toJson(object));
    }




    /**
     * Each entry becomes one "multipart/form-data" part under its key, and a null value becomes an
     * empty part: {tel=123, code=null} gives tel="123" and code="". The HashMap keeps no key
     * order.
     */
    public static Map<String, RequestBody> generateRequestBody(Map<String, String> value) {
        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        Set<String> keySet = value.keySet();
        for (String key: keySet) {
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), (value.get(key)== null) ? "" : value.get(key));
            requestBodyMap.put(key, body);
        }
        return requestBodyMap;
    }
}
