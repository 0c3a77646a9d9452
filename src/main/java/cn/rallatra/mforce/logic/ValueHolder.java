package cn.rallatra.mforce.logic;

/**
 * SendRequest subclass that adds a single string value.
 */
final class ValueHolder extends SendRequest {
    private String value;

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
