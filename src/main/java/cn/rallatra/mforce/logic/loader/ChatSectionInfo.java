/*
 * Holds the header data for one chat section, each field with a plain getter and setter. ChatGroup
 * carries one instance as its info.
 */
package cn.rallatra.mforce.logic.loader;

final public class ChatSectionInfo {
    private String label;
    private String name;
    private String key;
    /**
     * Set by whoever builds the section; nothing here derives it from the group's messages.
     */
    private int count;
    private String hint;
    private boolean visible;
    /**
     * Set explicitly; nothing here keeps it in step with the section's actual index in a list.
     */
    private int position;
    private boolean enabled;

    public final String getKey() {
        return key;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final int getPosition() {
        return position;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final int getCount() {
        return count;
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }

    public final String getName() {
        return name;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final String getLabel() {
        return label;
    }

    public final String getHint() {
        return hint;
    }
}
