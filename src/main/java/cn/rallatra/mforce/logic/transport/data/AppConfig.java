/*
 * Holds app configuration lists and serves them through MsgDataBundle. Each interface getter maps
 * onto a differently named field: entries are behaviors, recipients are apps, links are menus,
 * targets are appTypes, and the title is the ts string. Every getter returns the stored list or
 * string as it is.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.logic.MsgDataBundle;
import java.util.List;

public final class AppConfig implements MsgDataBundle {
    private List<Catalog> appTypes;
    private List<MenuItem2> apps;
    private List<Behavior> menus;
    private List<BehaviorInfo> behaviors;
    private String ts;


    @Override
    public final List<BehaviorInfo> getEntries() {
        return behaviors;
    }

    @Override
    public final List<MenuItem2> getRecipients() {
        return apps;
    }

    @Override
    public final List<Behavior> getLinks() {
        return menus;
    }

    @Override
    public final List<Catalog> getTargets() {
        return appTypes;
    }

    @Override
    public final String getTitle() {
        return ts;
    }
}
