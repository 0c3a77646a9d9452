/*
 * Holds one immutable form row: a view id, a label key, an optional value and an optional hint.
 */
package cn.rallatra.mforce.ui.fragment;

public final class PropertyItem {
    private int id;

    private String key;

    private String value;

    private String hint;

    public PropertyItem() {
    }

    public PropertyItem(int id, String key) {
        super();
        this.id = id;
        this.key = key;
    }

    public PropertyItem(String key, String value) {
        super();
        // The key/value constructor fixes the id at 256 and leaves the hint null.
        this.id = 256;
        this.key = key;
        this.value = value;
        this.hint = null;
    }

    public PropertyItem(int id, String key, String hint) {
        super();
        this.id = id;
        this.key = key;
        this.hint = hint;
    }

    public final int getId() {
        return id;
    }

    public final String getKey() {
        return key;
    }

    public final String getValue() {
        return value;
    }

    public final String getHint() {
        return hint;
    }
}
