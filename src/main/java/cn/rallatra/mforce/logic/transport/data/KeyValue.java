/*
 * Read-only key and value string pair, used as the element type of Table's datas list.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class KeyValue {
    private String key;
    private String obj;

    public final String getKey() {
        return this.key;
    }

    public final String getObj() {
        return this.obj;
    }
}
