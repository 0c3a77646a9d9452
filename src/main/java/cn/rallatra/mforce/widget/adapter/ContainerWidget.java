/*
 * Supplies the view for a widget that holds several child widgets: it inflates the list layout and
 * hands the layout's fixed inner container to the parent class for the children.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.widget.core.ChildrenWidget;
import cn.soldalix.mforce.R;

/**
 * 子组件容器，可以容纳多个子组件。
 *
 */
public class ContainerWidget extends ChildrenWidget {

    @Override
    protected final View loadView(final View current, final LayoutInflater inflater,
                                  final ViewGroup container) {
        View view = current;
        // Only a fresh inflation registers the container, since a reused view already has one.
        if (view == null) {
            view = inflater.inflate(R.layout.widget_view_list, container, false);
            ViewGroup container0 = ((ViewGroup) view.findViewById(R.id.widget_container));
            // 利用固定容器
            setChildrenContainer(container0);
        } // END if
        return view;
    }
}
