/*
 * Pair payload for contact requests. Through the ShuttleIdHolder getters, key is read back as the
 * parent id and value as the child id, and either may be null.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.ShuttleIdHolder;

final class KeyValuePayload implements ShuttleIdHolder {
    private String key;
    private String value;

    @Override
    public final String getParentId() {
        return key;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    @Override
    public final String getChildId() {
        return value;
    }

    public final void setKey(String key) {
        this.key = key;
    }
}
