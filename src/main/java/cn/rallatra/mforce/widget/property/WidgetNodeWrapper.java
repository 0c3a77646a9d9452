/*
 * Forwards every attribute and child call to a wrapped WidgetNode but answers getParent from its
 * own field, so the parent link lives outside the wrapped node. Both fields are set after
 * construction through package-private setters, so only code in this package assembles wrappers.
 */
package cn.rallatra.mforce.widget.property;

import java.util.List;

/**
 * 对WidgetNode的包装，另外持有父节点。
 */
public final class WidgetNodeWrapper implements WidgetNode {
    
    /**
     * Must be set through setNode before any other call, since every forwarding method
     * dereferences it.
     */
    private WidgetNode node;
    /**
     * Stays null for the root, whose parent is never set.
     */
    private WidgetNode parent;
    
    public WidgetNodeWrapper() { }
    
    @Override
    public final int getInt(String key, int defVal) {
        return node.getInt(key, defVal);
    }

    @Override
    public final String getType() {
        return node.getType();
    }

    final void setNode(WidgetNode node) {
        this.node = node;
    }

    @Override
    public final boolean hasKey(String key) {
        return node.hasKey(key);
    }

    @Override
    public final boolean getBoolean(String key, boolean defVal) {
        return node.getBoolean(key, defVal);
    }

    @Override
    public final String getString(String key) {
        return node.getString(key);
    }

    final void setParent(WidgetNode parent) {
        this.parent = parent;
    }

    @Override
    public final boolean hasChildren() {
        return node.hasChildren();
    }

    @Override
    public final WidgetNode getChild(String key) {
        return node.getChild(key);
    }

    @Override
    public final List<WidgetNode> getChildren() {
        return node.getChildren();
    }

    @Override
    public final WidgetNode getParent() {
        // Not forwarded: the wrapped node's own getParent is ignored.
        return parent;
    }

    @Override
    public final List<WidgetNode> getChildList(String key) {
        return node.getChildList(key);
    }

    @Override
    public final String[] getStringArray(String key) {
        return node.getStringArray(key);
    }
}
