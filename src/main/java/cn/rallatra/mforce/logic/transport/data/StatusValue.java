/*
 * Read-only key and value string pair naming a status, filled reflectively because it has no
 * setters.
 */
package cn.rallatra.mforce.logic.transport.data;

/**
 * 状态字
 *
 */
public final class StatusValue {
    private final static String TAG = "StatusValueInfo";

    private String key;
    private String value;

    public final String getKey() {
        return this.key;
    }

    public final String getValue() {
        return this.value;
    }

}
