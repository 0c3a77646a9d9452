/*
 * Gson target for one server config object, with fields filled from matching JSON keys;
 * ServerConfigManager attaches the source JSON through setRawJson after mapping.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.utils.DontObfuscateFields;

import com.google.gson.JsonObject;

public class ServerConfigEntry implements DontObfuscateFields {

    /**
     * Package-private so ServerConfigManager can replace it, as it does with "1" for a single
     * object of type 18.
     */
    String id;

    private String appId;
    private String lastModifyTime;
    private JsonObject ___Ref___;
    private String status;

    public final String getAppId() {
        return appId;
    }

    public final String getId() {
        return id;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final JsonObject getRawJson() {
        return ___Ref___;
    }

    public final void setRawJson(JsonObject rawJson) {
        this.___Ref___ = rawJson;
    }

}
