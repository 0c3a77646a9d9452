package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Button row of a form: like ButtonWidget, a click opens the behavior configured in the property.
 * The row's value view doubles as a tip that subclasses fill with setTip.
 */
public class BaseFormItem extends ButtonWidget {

    /**
     * The value view of the row, set on first inflation; null before the view is loaded.
     */
    protected TextView tipView;

    @Override
    protected View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
        View view = super.loadView(convertView, inflater, container);
        // Only a fresh inflation looks up the value view; a recycled view keeps the tipView found
        // when it was first inflated.
        if (convertView == null) {
            tipView = getValueView();
        }
        return view;
    }

    /**
     * Shows the text as the row's tip and makes the tip visible. Does nothing before the view is
     * loaded.
     */
    protected final void setTip(String tip) {
        if (tipView != null) {
            // A null tip is shown as empty text.
            tipView.setText(tip != null ? tip : "");
            tipView.setVisibility(View.VISIBLE);
        }
    }
}
