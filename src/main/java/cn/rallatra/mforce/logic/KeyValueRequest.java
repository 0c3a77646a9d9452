package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.OrgPrefixParams;

/**
 * Data of request 768 (look a contact up by one field): the key fills the id slot of the request
 * URL and the value the second slot.
 */
public final class KeyValueRequest implements OrgPrefixParams {

    private String key;
    private String value;

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    @Override
    public final String getOrgId() {
        return key;
    }

    @Override
    public final String getTimestamp() {
        return value;
    }
}
