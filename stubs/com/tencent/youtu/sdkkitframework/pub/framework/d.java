// Plain stand-in of the native card-detection engine (no registry serves it, and it would outgrow
// all its callers): picks the pipeline config of a framework type
// from the framework config.
package com.tencent.youtu.sdkkitframework.pub.framework;

import org.json.JSONException;
import org.json.JSONObject;

public class d {
    /**
     * A copy of the framework config's entry for the type (its enum name), or an empty config.
     */
    public static JSONObject a(f.c type, JSONObject frameworkConfig) {
        JSONObject pipeline = frameworkConfig == null ? null : frameworkConfig.optJSONObject(type.name());
        try {
            return pipeline == null ? new JSONObject() : new JSONObject(pipeline.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
