package cn.rallatra.mforce.widget.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.List;

/**
 * Abstract base class for a group of Widgets. This class extends {@link cn.rallatra.mforce.widget.core.Widget}
 * <ul>
 * <li>Able to apply {@link ViewGroup.LayoutParams LayoutParams} to children views.</li>
 * <li>Has a container to add Widget children.</li>
 * </ul>
 */
public abstract class ChildrenWidget extends Widget {

    private ViewGroup container;

    private ViewGroup.LayoutParams layoutParams;

    @Override
    protected void addChildView(View childView, Widget child) {
        // A view that already has a parent is skipped. Adding it again would throw
        // IllegalStateException.
        if (childView.getParent() == null) {
            // The view's own layout params take priority. Only a LinearLayout container gets the
            // full-width default.
            if (childView.getLayoutParams() != null || layoutParams == null) {
                container.addView(childView);
            } else {
                container.addView(childView, layoutParams);
            }
        }
    }

    /**
     * 设置自动向容器添加子布局
     *
     * @param container 容器布局
     */
    protected final void setChildrenContainer(ViewGroup container) {
        this.container = container;
        if (container instanceof LinearLayout) {
            this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 绑定并设置自动向容器添加子布局
     *
     * @param view 可用的根布局
     */
    protected final void bindChildrenContainer(View view) {
        // The given layout must contain R.id.widget_children, or the container becomes null.
        setChildrenContainer((ViewGroup) view.findViewById(R.id.widget_children));
    }

    @Override
    protected ViewGroup getChildContainer(Widget child) {
        List<WidgetNode> children = getProperty().getChildren();
        // Only direct children listed in this node go into the container. Others fall back to the
        // base class lookup.
        if (children != null && children.contains(child.getProperty())) {
            return container;
        }
        return super.getChildContainer(child);
    }

    /**
     * 获取添加子布局的容器
     *
     * @return 容器布局
     */
    protected final ViewGroup getChildrenContainer() {
        return container;
    }

    /**
     * 遍历所有子Widget,通知子Widget获取数据
     */
    protected final void buildChildren() {
        FormItemBase.bindData(this, getProperty());
    }
}
