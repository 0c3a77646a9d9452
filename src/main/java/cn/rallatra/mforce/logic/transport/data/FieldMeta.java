package cn.rallatra.mforce.logic.transport.data;

/**
 * Describes one input field. metaType, obj and key mirror the same fields of MetaData. length is
 * an Integer, so null means it was not provided. autoHeight is primitive and reads false when
 * absent.
 */
public final class FieldMeta {
    private String metaType;
    private String obj;
    private String key;
    private Integer length;
    private String inputType;
    private boolean autoHeight;
    private String tip;

    /**
     * Getter of key.
     */
    public final String getKey() {
        return key;
    }

    /**
     * Setter of length.
     */
    public final void setLength(Integer length) {
        this.length = length;
    }

    /**
     * Setter of key.
     */
    public final void setKey(String key) {
        this.key = key;
    }

    /**
     * Setter of autoHeight.
     */
    public final void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

    /**
     * Getter of metaType.
     */
    public final String getMetaType() {
        return metaType;
    }

    /**
     * Setter of obj.
     */
    public final void setObj(String obj) {
        this.obj = obj;
    }

    /**
     * Getter of inputType.
     */
    public final String getInputType() {
        return inputType;
    }

    /**
     * Setter of metaType.
     */
    public final void setMetaType(String metaType) {
        this.metaType = metaType;
    }

    /**
     * Setter of inputType.
     */
    public final void setInputType(String inputType) {
        this.inputType = inputType;
    }

    /**
     * Getter of autoHeight.
     */
    public final boolean isAutoHeight() {
        return autoHeight;
    }

    /**
     * Getter of length.
     */
    public final Integer getLength() {
        return length;
    }

    /**
     * Setter of tip.
     */
    public final void setTip(String tip) {
        this.tip = tip;
    }

    /**
     * Getter of tip.
     */
    public final String getTip() {
        return tip;
    }

}
