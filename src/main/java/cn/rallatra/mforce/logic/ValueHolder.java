/*
 * SendRequest subtype that adds two strings, a value and a user ID, each returned exactly as it
 * was set.
 */
package cn.rallatra.mforce.logic;

final class ValueHolder extends SendRequest {
    private String value;
    private String userId;

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    /**
     * The user the request was made for.
     */
    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }
}
