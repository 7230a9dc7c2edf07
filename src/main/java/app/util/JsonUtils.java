/*
 * Serializes objects to JSON with one lazily built Gson that is shared through the static field.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * JSON 工具类
 * 本工具目前只支持 json 序列化，不支持反序列化。
 */
public abstract class JsonUtils {
    //转换器
    public static Gson gson;

    /**
     * 获取 Gson 实例，如果实例为空，则通过 {@link GsonBuilder#create()} 创建实例并返回。
     */
    public static synchronized Gson getGson(){
        // A static synchronized method locks JsonUtils.class, which is the same lock toJson takes,
        // so both paths share one instance.
        if (gson == null) {
            gson = new GsonBuilder().create();
        }

        return gson;
    }


    /**
     * 将给定对象转换为 JSON 字符串，出错时返回 null
     */
    public static String toJson(Object data) {

        try {
            Gson instance;
            synchronized (JsonUtils.class) {
                if (gson == null) {
                    gson = new GsonBuilder().create();
                }
                instance = gson;
            }

            return instance.toJson(data);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }




}
