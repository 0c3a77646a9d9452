package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.Button;

import cn.rallatra.mforce.widget.core.LeafWidget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.List;

/**
 * The two switch buttons of a title bar ("switchButtons"); TitleBarWidget picks the switch layout
 * for it and binds it to that bar. The first two child nodes label the left and right buttons.
 * The button whose behavior is the current page is selected; tapping the other one replaces the
 * current page with its behavior.
 */
public class SwitchButtonsWidget extends LeafWidget implements View.OnClickListener {

    @Override
    protected void bindView(View view) {
        Button left = (Button) view.findViewById(R.id.switch_btn_left);
        Button right = (Button) view.findViewById(R.id.switch_btn_right);
        // A node with fewer than two children hides the buttons that have no node; with no
        // children both are hidden.
        List<WidgetNode> buttons = getProperty().hasChildren() ? getProperty().getChildren() : null;
        bindButton(left, buttons != null && buttons.size() > 0 ? buttons.get(0) : null);
        bindButton(right, buttons != null && buttons.size() > 1 ? buttons.get(1) : null);
    }

    /**
     * A missing button or node leaves the button hidden.
     */
    private void bindButton(Button button, WidgetNode node) {
        if (button == null) {
            return;
        }
        if (node == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        WidgetHelper.setTitleText(node, button);
        // The tag carries the node to onClick, which ignores views without a WidgetNode tag.
        button.setTag(node);
        String behaviorId = WidgetHelper.getBehaviorId(node);
        // behaviorId is dereferenced, so every button node must yield a non-null behavior id.
        button.setSelected(behaviorId.equals(getHost().getBehaviorId()));
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The selected button is the current page, so only the other one opens anything.
        if (v.isSelected() || !(v.getTag() instanceof WidgetNode)) {
            return;
        }
        WidgetEnvironment host = getHost();
        // The replacing page gets the current page's arguments.
        WidgetHelper.openPageReplacingCurrent(host, (WidgetNode) v.getTag(), host.getArguments());
    }
}
