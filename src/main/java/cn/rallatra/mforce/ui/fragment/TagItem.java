/*
 * Holds one tag choice as a label, an icon resource and a tag string, and stores the
 * TagSelectFragment that created it.
 */
package cn.rallatra.mforce.ui.fragment;

public final class TagItem {

    public TagItem(TagSelectFragment owner) {
        this.owner = owner;
    }

    public final String getLabel() {
        return label;
    }

    public final void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final void setTag(String type) {
        this.tag = type;
    }

    public final String getTag() {
        return tag;
    }


    private int iconRes;
    private String label;
    private String tag;
    private final TagSelectFragment owner;
}
