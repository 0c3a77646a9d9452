/*
 * Carries the answer to the app-list request that QueryRequest parses: app types, apps, installed
 * apps, a timestamp, and the menu sync types and entries.
 */
package cn.rallatra.mforce.extend.school.data;

import cn.rallatra.mforce.extend.school.remote.api.data.MenuTypeItem;
import cn.rallatra.mforce.logic.transport.data.BaseResp;

import java.util.List;

public class AppMenuResp extends BaseResp {

    private List<AppMenuType> appTypes;
    private List<AppMenuInfo> apps;
    private List<AppMenuInfo> installedApps;
    /**
     * Has no getter, so only serialisation reads it.
     */
    private String reqTimeStamp;
    /**
     * Boxed, so it is null when the answer has no ts.
     */
    private Long ts;
    /**
     * The menu sync answer (request 2310) carries the changed menu types and menu entries.
     */
    private List<MenuTypeItem> types;
    private List<AppComment> infos;

    /**
     * Returns the stored list itself, so changes made by a caller alter this answer.
     */
    public final List<AppMenuType> getAppTypes() {
        return appTypes;
    }

    public final List<AppMenuInfo> getApps() {
        return apps;
    }

    public final List<AppMenuInfo> getInstalledApps() {
        return installedApps;
    }

    public final Long getTs() {
        return this.ts;
    }

    public final List<MenuTypeItem> getTypes() {
        return types;
    }

    public final List<AppComment> getInfos() {
        return infos;
    }
}
