/*
 * Pairs a widget with an arbitrary payload object; both are set only from this package and can be
 * read anywhere.
 */
package cn.rallatra.mforce.widget.core;

public final class WidgetMessage {
    private Widget widget;
    private Object payload;

    public final Widget getWidget() {
        return widget;
    }

    final void setWidget(Widget widget) {
        this.widget = widget;
    }

    final void setPayload(Object payload) {
        this.payload = payload;
    }

    public final Object getPayload() {
        return payload;
    }
}
