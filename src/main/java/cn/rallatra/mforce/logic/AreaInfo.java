/*
 * Holds one area row (areaId, name, parentAreaId and level), filled through its setters by
 * AreaDatabase.
 */
package cn.rallatra.mforce.logic;

public final class AreaInfo {

    private String areaId;
    private String name;
    private String parentAreaId;
    private int level;

    /**
     * Package-private, so only classes in this package can create instances; level stays 0 unless
     * setLevel is called.
     */
    AreaInfo() {
    }

    public final String getAreaId() {
        return areaId;
    }

    public final void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getParentAreaId() {
        return parentAreaId;
    }

    public final void setParentAreaId(String parentAreaId) {
        this.parentAreaId = parentAreaId;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }
}
