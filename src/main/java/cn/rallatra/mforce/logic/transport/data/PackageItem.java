/*
 * One package entry shown through LabeledItem, with id, name, type, description, logo and fee,
 * plus status from StatusBase. Of its fields, only type has a setter.
 */
package cn.rallatra.mforce.logic.transport.data;

/**
 * getStatus, which LabeledItem requires, comes from StatusBase because this final class does not
 * declare it.
 */
public final class PackageItem extends StatusBase implements LabeledItem {

    /**
     * ID.
     */
    private long id;

    /**
     * name.
     */
    private String name;

    /**
     * type.
     */
    private String type;

    /**
     * description.
     */
    private String description;

    /**
     * icon.
     */
    private String logo;

    /**
     * Fee.
     */
    private float fee;

    /**
     * Read by isSelected. Nothing in this class sets it, so it stays false unless it is filled
     * reflectively.
     */
    private boolean selected;

    /**
     * Getter of id.
     */
    public final long getId() {
        return id;
    }

    /**
     * Getter of name.
     */
    @Override
    public final String getName() {
        return name;
    }

    /**
     * Setter of type.
     */
    public final void setType(String type) {
        this.type = type;
    }

    /**
     * Getter of description.
     */
    @Override
    public final String getDescription() {
        return description;
    }

    /**
     * Getter of icon.
     */
    @Override
    public final String getLogo() {
        return logo;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final String getType() {
        return type;
    }

}
