/*
 * Simple id and text pair with getters and setters, used as the element type of ItemList.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class Item2 {

    private String text;
    private String id;

    public final String getText() {
        return this.text;
    }

    public final void setText(final String text) {
        this.text = text;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(final String id) {
        this.id = id;
    }
}
