/*
 * Pairs an optional payload with the view type ItemSource reports; the data constructor always
 * sets type 2 and the no-argument constructor leaves type 0.
 */
package cn.rallatra.mforce.ui.adapter;

public final class ListItem {
    private Object data;
    private int type;

    public ListItem() {
        super();
    }

    public ListItem(int type) {
        super();
        this.type = type;
    }

    public ListItem(Object data) {
        super();
        this.data = data;
        this.type = 2;
    }

    public final Object getData() {
        return data;
    }

    public final int getType() {
        return type;
    }
}
