/*
 * Base of a tree of UI widgets, each built from a WidgetNode by WidgetFactory and sharing one
 * WidgetEnvironment that supplies the inflater and the controlling FormItemBase. Children come in
 * through addChildFromProperty or addChildWithView. The first builds non-leaf widgets that inflate
 * their own view into this widget's container, and the second builds leaf widgets bound to a view
 * this widget already has. A widget's view is made lazily by loadView and cached until setProperty
 * marks it stale. Events and actions go up to the controller through the host, and lifecycle,
 * state and result hooks do nothing by default.
 */
package cn.rallatra.mforce.widget.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Widget {
    /**
     * Set by addChild and cleared by removeChild; it is null for a root.
     */
    private Widget parent;
    /**
     * Created on the first addChild; getChildren returns null until then.
     */
    private ArrayList<Widget> children;

    private View rootView;
    private boolean active = true;
    private WidgetNode property;
    private WidgetEnvironment host;
    private String tag;

    /**
     * Set by setProperty; makes the next inflateView call loadView again even when a view is
     * cached.
     */
    private boolean needsBind;

    /**
     * Returns null when the factory makes no widget for the node. Otherwise the node and
     * environment are set before any view is made.
     */
    private static Widget createWidget(WidgetNode property, WidgetEnvironment host) {
        Widget w = WidgetFactory.createWidget(property);
        if (w != null) {
            w.setProperty(property);
            w.setHost(host);
        }
        return w;
    }

    private void addChild(Widget widget, boolean isFixed) {
        Widget child = widget;

        // Leaf widgets may only come in through addChildWithView; any other path logs a warning
        // and drops them.
        if (!isFixed && (child instanceof LeafWidget)) {
            AppLogger.logWarning("Widget", String.format("Widget[%s] shouldn't be nested.", child));
            return;
        }

        // Adding the same widget twice throws. The check is skipped when the list is first
        // created, since it is then empty.
        if (children == null) {
            children = new ArrayList<Widget>();
        } else if (children.contains(child)) {
            throw new IllegalArgumentException(String.format("Widget[%s] has been add as child.", child));
        }

        if (children.add(child)) {
            child.parent = this;

            // onChildAdded runs before the child's view is inflated or bound.
            onChildAdded(child);

            // A widget with its own view is inflated into the container this widget picks for it
            // and handed to addChildView, which subclasses must override. Leaves instead bind the
            // view that addChildWithView assigned.
            if (child.usesOwnView()) {
                View childView = child.inflateView(
                        host.getInflater(),
                        getChildContainer(child));
                addChildView(childView, child);
            } else if (child instanceof LeafWidget) {
                ((LeafWidget) child).bindView(child.rootView);
            }
        }
    }

    protected boolean handleBack() {
        return false;
    }

    final View inflateView(LayoutInflater inflater, ViewGroup container) {
        // Reuses the cached view unless the property changed; loadView receives the old view as
        // cachedView.
        if (needsBind || rootView == null) {
            needsBind = false;
            long time = SystemClock.uptimeMillis();
            rootView = loadView(rootView, inflater, container);
        }
        return rootView;
    }

    /**
     * Every widget that inflates its own view must override this; the default throws.
     */
    protected View loadView(View cachedView, LayoutInflater inflater, ViewGroup container) {
        throw new UnsupportedOperationException(String.format("[%s]Required method loadView was not overridden",
                getClass().getSimpleName()));
    }

    /**
     * Only leaf widgets are allowed here and other kinds throw. When the factory returns null,
     * nothing is added and null is returned.
     */
    protected final Widget addChildWithView(WidgetNode property, View view) {
        property.prepare();
        Widget child = createWidget(property, host);
        if (child != null && !(child instanceof LeafWidget)) {
            throw new IllegalArgumentException(String.format("Widget[%s] should be nested.", child));
        }
        if (child != null) {
            child.rootView = view;
            addChild(child, true);
        }

        return child;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void restoreState(Bundle state) {
    }

    protected void addChildView(View view, Widget hint) {
        throw new UnsupportedOperationException("Required method addViewFromWidget was not overridden");
    }

    protected void onChildAdded(Widget child) {
    }

    protected void onChildEvent(Widget child, int command, Object data) {
    }

    protected void onPrepare(WidgetState state) {
    }

    /**
     * The divider is drawn as the background of getDividerTarget, keeping its padding; a null
     * target leaves it untouched.
     */
    protected void updateDivider(boolean hasDivider) {
        View target = getDividerTarget();
        if (target != null) {
            int dividerBg = hasDivider ? R.drawable.bg_pref_item_divider : R.drawable.bg_pref_item_divider_none;
            UiUtils.setBackgroundResKeepPadding(target, dividerBg);
        }
    }

    protected final boolean sendToManager(Widget sender, Object data) {
        FormItemBase mgr = host.getController();
        return mgr.dispatchEvent(sender, data);
    }

    protected final boolean onResult(Widget sender, String id, String result) {
        return postActionWithFlag(sender, id, result, false);
    }

    /**
     * The item view is scrolled into focus only when the controller handled the action.
     */
    protected final boolean postActionWithFeedback(Widget sender, String id, String result, View itemView) {
        boolean handled = host.getController().onAction(sender, id, result);

        if (handled && itemView != null) {
            UiUtils.requestFocusInScrollView(itemView);
        }
        return handled;
    }

    /**
     * With feedback, this widget's own root view is focused after a handled action; without it,
     * nothing is focused.
     */
    protected final boolean postActionWithFlag(Widget sender, String id, String result, boolean feedback) {
        return postActionWithFeedback(sender, id, result, feedback ? rootView : null);
    }

    protected boolean submitData(WidgetState holder, boolean submit) {
        return true;
    }

    /**
     * Scans the parent's children for this widget by identity and returns the one after it. It
     * returns null for the last child or a widget without a parent.
     */
    public final Widget getNextSibling() {
        Widget next = null;
        Widget parent = this.parent;
        if (parent != null) {
            List<Widget> children = parent.children;
            if (children != null && !children.isEmpty()) {
                for (Iterator<Widget> iter = children.iterator(); iter.hasNext(); ) {
                    Widget child = iter.next();
                    if (child != this) {
                        continue;
                    }
                    if (iter.hasNext()) {
                        next = iter.next();
                    }
                    break;
                }
            }
        }
        return next;
    }

    /*package*/
    final boolean isActive() {
        return active;
    }

    protected boolean handleEvent(WidgetMessage message) {
        return true;
    }

    public final Widget getParentWidget() {
        return parent;
    }

    public final String getWidgetType() {
        return tag;
    }

    public final WidgetNode getProperty() {
        return property;
    }

    public final WidgetEnvironment getHost() {
        return host;
    }

    public final View getWidgetRootView() {
        return rootView;
    }

    public final List<Widget> getChildren() {
        return children;
    }

    protected final void closeHost() {
        FormItemBase mgr = host.getController();
        mgr.hasExtraMenu();
    }

    /**
     * Returns the cached root view, which is null until inflateView or addChildWithView sets it.
     */
    final View requireRootView() {
        return rootView;
    }

    protected void onStart() {
    }

    protected void saveState(Bundle outState) {
    }

    final void setHost(WidgetEnvironment host) {
        this.host = host;
    }

    protected boolean acceptsChild(Widget child) {
        return true;
    }

    protected void removeViewFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    protected void onChildBound(Widget child) {
    }

    /**
     * Marks the cached view stale so the next inflateView rebuilds it for the new node.
     */
    final void setProperty(WidgetNode property) {
        this.property = property;
        this.needsBind = true;
    }

    protected final Widget addChildFromProperty(WidgetNode property) {
        property.prepare();
        Widget child = createWidget(property, host);
        if (child != null) {
            addChild(child, false);
        } else {
            // When no widget can be made for the node, the environment broadcasts message type
            // 1000 carrying the node, and null is returned.
            host.sendMessage(this, 1000, property);
        }
        return child;
    }

    protected boolean isModal() {
        return false;
    }

    protected boolean canAddChild(Widget child) {
        return false;
    }

    /**
     * Defaults to the root view when it is a ViewGroup, otherwise null.
     */
    protected ViewGroup getChildContainer(Widget child) {
        return rootView instanceof ViewGroup ? (ViewGroup) rootView : null;
    }

    protected boolean isEnabled() {
        return property.isEnabled();
    }

    protected boolean usesOwnView() {
        return true;
    }

    final void setWidgetType(String tag) {
        this.tag = tag;
    }

    protected boolean isCacheable() {
        return true;
    }

    /**
     * False for widgets whose children are not built from the node tree, such as lists and
     * tables: FormItemBase then creates no child widgets for them. True by default.
     */
    protected boolean isValid() {
        return true;
    }

    protected View getDividerTarget() {
        return null;
    }

    /**
     * Unknown children are ignored. A removed child's view is detached from its ViewGroup only if
     * the child made its own view.
     */
    protected final void removeChild(Widget child) {
        if (children != null && children.remove(child)) {
            if (child.usesOwnView()) {
                removeViewFromParent(child.rootView);
            }
            child.parent = null;
        }
    }

    final boolean isChildAccepted(Widget child) {
        return acceptsChild(child);
    }

    protected final boolean dispatchToHost(Widget sender) {
        FormItemBase mgr = host.getController();
        return mgr.isOutermost(sender);
    }

    protected void onPause() {
    }

    protected void deactivate() {
        this.active = false;
    }

    protected boolean consumesBack() {
        return false;
    }

    /**
     * Returns false while no view exists, and checks only this view's own visibility, not its
     * ancestors'.
     */
    public boolean isShown() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    protected void onStop() {
    }
}
