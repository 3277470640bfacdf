package kd.bos.dataentity.serialization;

import com.google.gson.Gson;

/**
 * Stand-in for the host platform's class of this name; JSON is read by Gson.
 */
public class SerializationUtils {

    public static <T> T fromJsonString(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
