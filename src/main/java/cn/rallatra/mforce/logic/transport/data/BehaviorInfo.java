/*
 * Read-only record of one behavior entry, as returned by AppConfig.getEntries, plus whatever
 * StatusBase holds. It has no setters or constructors, so its fields keep their defaults unless
 * they are filled reflectively.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class BehaviorInfo extends StatusBase{
    private String id;
    private String name;
    private String type;
    private String data;
    private String lastModifyTime;

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getType() {
        return type;
    }

    public final String getData() {
        return data;
    }

    public final String getLastModifyTime() {
        return lastModifyTime;
    }
}
