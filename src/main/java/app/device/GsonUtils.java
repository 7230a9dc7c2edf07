/*
 * Creates one shared Gson on first use and turns objects into JSON with it.
 */
package app.device;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public abstract class GsonUtils {

    public static Gson gson;

    /**
     * Synchronized so that callers arriving at the same time on first use build only one instance;
     * the field is public, so code reading it directly can still see null.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
        return gson;
    }

    public static String toJson(Object object) {
        try {
            Gson gSon = getGson();
            return gSon.toJson(object);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }


}
