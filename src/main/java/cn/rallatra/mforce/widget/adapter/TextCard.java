package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.core.Widget;
import cn.soldalix.mforce.R;

/**
 * Card row of one label and one text value. The label is the node's title; subclasses fill the
 * value (usually in deactivate) and hide the row when they have nothing to show.
 */
public class TextCard extends Widget {

    protected TextView keyView;
    protected TextView valueView;
    private View contentView;
    private String title;

    public TextCard() {
    }

    @Override
    protected View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // Views are looked up only on first inflation; a reused view keeps the fields bound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_item_single, parent, false);
            keyView = (TextView) convertView.findViewById(R.id.widget_form_item_key);
            valueView = (TextView) convertView.findViewById(R.id.widget_form_item_value);
            contentView = convertView.findViewById(R.id.widget_child_container);
            ImageView arrowView = (ImageView) convertView.findViewById(R.id.widget_form_item_arrow);
            if (arrowView != null) {
                arrowView.setVisibility(View.GONE);
            }

            title = WidgetHelper.getTitle(getProperty());
            if (keyView != null) {
                keyView.setText(title);
            }
            if (valueView != null) {
                valueView.setSingleLine(isSingleLine());
            }
        }
        return convertView;
    }

    /**
     * Multi-line subclasses return false, so long values wrap instead of being cut.
     */
    protected boolean isSingleLine() {
        return true;
    }

    /**
     * Shows or hides the label and value row. Does nothing until loadView has run.
     */
    protected void setContentVisibility(int visibility) {
        View target = contentView != null ? contentView : getWidgetRootView();
        if (target != null) {
            target.setVisibility(visibility);
        }
    }

    /**
     * Shows or hides the whole card view.
     */
    protected void setContainerVisibility(int visibility) {
        View root = getWidgetRootView();
        if (root != null) {
            root.setVisibility(visibility);
        }
    }

    protected final void setValueText(String text) {
        if (valueView != null) {
            valueView.setText(text == null ? "" : text);
        }
    }

    /**
     * Sets the value under the node's title; with no title the label is hidden, so the value
     * stands alone.
     */
    protected final void setLabeledValue(String text) {
        if (keyView != null) {
            keyView.setVisibility(StringUtil.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        setValueText(text);
    }
}
