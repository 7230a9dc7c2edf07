// Stand-in for ThinkingData's ThinkingAnalyticsSDK (not served): a tracker that keeps each event and user operation in memory (records) and logs it; nothing is uploaded.
package cn.thinkingdata.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThinkingAnalyticsSDK {
    /** What was tracked, in order: {#type, #event_name, #time, #distinct_id, #account_id, properties}. */
    public final List<JSONObject> records = new CopyOnWriteArrayList<>();
    private final TDConfig config;
    /**
     * Each instance makes a new random id; ThinkingData instead keeps the distinct id stored
     * across launches.
     */
    private final String distinctId = UUID.randomUUID().toString();
    private final JSONObject superProperties = new JSONObject();
    volatile TDAnalytics.TDDynamicSuperPropertiesHandler dynamicSuperProperties;
    private volatile String accountId;

    ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public String getTimeString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(config.timeZone);
        return format.format(date);
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject merged = new JSONObject();
        synchronized (superProperties) {
            putAll(merged, superProperties);
        }
        TDAnalytics.TDDynamicSuperPropertiesHandler dynamic = dynamicSuperProperties;
        if (dynamic != null) putAll(merged, dynamic.getDynamicSuperProperties());
        putAll(merged, properties);
        record("track", eventName, merged, new Date(System.currentTimeMillis() + TDAnalytics.timeOffset));
    }

    public void user_set(JSONObject properties) {
        userOperation("user_set", properties);
    }

    public void user_setOnce(JSONObject properties) {
        userOperation("user_setOnce", properties);
    }

    public void user_add(JSONObject properties) {
        userOperation("user_add", properties);
    }

    public void user_append(JSONObject properties) {
        userOperation("user_append", properties);
    }

    public void user_uniqAppend(JSONObject properties) {
        userOperation("user_uniq_append", properties);
    }

    public void user_unset(JSONObject properties, Date date) {
        record("user_unset", null, properties, date);
    }

    /**
     * The account id is held only in memory; ThinkingData saves it locally until logout.
     */
    void login(String accountId) {
        this.accountId = accountId;
    }

    void logout() {
        accountId = null;
    }

    void setSuperProperties(JSONObject properties) {
        synchronized (superProperties) {
            putAll(superProperties, properties);
        }
    }

    private void userOperation(String type, JSONObject properties) {
        record(type, null, properties, new Date(System.currentTimeMillis() + TDAnalytics.timeOffset));
    }

    private void record(String type, String eventName, JSONObject properties, Date time) {
        try {
            JSONObject record = new JSONObject()
                    .put("#type", type)
                    .put("#event_name", eventName)
                    .put("#time", getTimeString(time))
                    .put("#distinct_id", distinctId)
                    .put("#account_id", accountId)
                    .put("properties", properties == null ? new JSONObject() : new JSONObject(properties.toString()));
            records.add(record);
            TDAnalytics.log(record.toString());
        } catch (JSONException e) {
            TDAnalytics.log("invalid properties of " + type + " " + eventName + ": " + e.getMessage());
        }
    }

    private static void putAll(JSONObject target, JSONObject source) {
        if (source == null) return;
        try {
            for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
                String key = keys.next();
                target.put(key, source.get(key));
            }
        } catch (JSONException e) {
            TDAnalytics.log("invalid properties: " + e.getMessage());
        }
    }
}
