/*
 * Server answer for the activity and vcard requests in OrgActiveRequest. It holds one ActiveInfo
 * and a list of them, and can be parsed from and written back to JSON.
 */
package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ContactActiveResp extends BaseResp {
    private static final String TAG = "ContactActiveResp";

    private ActiveInfo active;
    private ArrayList<ActiveInfo> actives;

    /**
     * Any exception during parsing is logged and yields null, so the null result is the only sign
     * of failure that callers see.
     */
    public static ContactActiveResp parse(String json) {
        ContactActiveResp resp = null;
        try {
            Gson gson = GsonHolder.getGsonExcludeStatic();
            resp = gson.fromJson(json, ContactActiveResp.class);
        } catch (Exception e) {
            AppLogger.logError(TAG, "fromJson error", e);
        }
        return resp;
    }

    public final ActiveInfo getActive() {
        return this.active;
    }

    public final ArrayList<ActiveInfo> getActives() {
        return this.actives;
    }


    /**
     * Gson also writes the inherited BaseResp fields, since it includes superclass fields.
     */
    public final String toJson() {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        String json = gson.toJson(this, ContactActiveResp.class);
        return json;
    }
}
