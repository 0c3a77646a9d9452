package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.widget.core.Widget;
import cn.soldalix.mforce.R;

/**
 * Text label ("lable"): the name cell at index 0 of a StageRowItem. It starts with the property's
 * title, and StageListItem reads and replaces its text with getText and setText.
 */
public class StageNameCell extends Widget {

    private TextView labelView;
    private View cellView;

    public StageNameCell() {
    }

    @Override
    protected View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.widget_text_label, parent, false);
            labelView = (TextView) view.findViewById(R.id.lable_txt);
            labelView.setText(WidgetHelper.getTitle(getProperty()));
            cellView = view;
        }
        return view;
    }

    /**
     * Does nothing before the view is loaded.
     */
    public final void setText(String text) {
        if (labelView != null) {
            labelView.setText(text == null ? "" : text);
        }
    }

    /**
     * Returns "" before loadView has run.
     */
    public final String getText() {
        return labelView != null ? labelView.getText().toString() : "";
    }

    /**
     * Replaces the layout params of the cell view; subclasses call it from loadView, before the
     * view becomes the root view. Does nothing before the view is loaded.
     */
    protected final void applyLayoutParams(ViewGroup.LayoutParams params) {
        if (cellView != null) {
            cellView.setLayoutParams(params);
        }
    }
}
