/*
 * Read-only record of an application behavior: its own id, a name, the owning app id, a behavior
 * id and a last-modified time.
 */
package cn.rallatra.mforce.logic.transport.data;

/**
 * 应用行为
 *
 */
public final class Behavior extends StatusBase {
    /**
     * None of these fields has a setter, so they are populated reflectively, for example by Gson.
     */
    private String id;
    private String name;
    private String appId;
    private String behaviorId;
    private String lastModifyTime;

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getAppId() {
        return this.appId;
    }

    public final String getBehaviorId() {
        return this.behaviorId;
    }

    public final String getLastModifyTime() {
        return this.lastModifyTime;
    }
}
