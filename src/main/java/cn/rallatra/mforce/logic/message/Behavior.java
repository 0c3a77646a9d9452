/*
 * Holds a behavior's behaviorId, a separate id, and a name.
 */
package cn.rallatra.mforce.logic.message;

public final class Behavior {
    private String behaviorId;
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Nulls only id; behaviorId and name are kept.
     */
    public void clearId() {
        id = null;
    }

    public String getName() {
        return name;
    }

    public String getBehaviorId() {
        return behaviorId;
    }
}
