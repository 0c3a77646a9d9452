package cn.rallatra.mforce.logic.transport.data;

/**
 * Demo信息.
 */
public final class DemoItem extends StatusBase implements LabeledItem {

    /**
     * ID.
     */
    private long id;

    /**
     * name.
     */
    private String name;

    /**
     * description.
     */
    private String description;

    /**
     * icon.
     */
    private String logo;

    /**
     * companyId.
     */
    private String companyId;

    /**
     * Getter of Id.
     */
    public final long getId() {
        // Primitive, so it reads 0 when the data had no id.
        return id;
    }

    /**
     * Getter of name.
     */
    @Override
    public final String getName() {
        // getStatus, also required by LabeledItem, is inherited from StatusBase rather than
        // declared here.
        return name;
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

}
