/*
 * Displays the widget's title in a section-header layout. The layout is inflated and filled only
 * when no view is reused, and a null title is shown as empty text.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.widget.core.Widget;
import cn.soldalix.mforce.R;

public class SectionTitleFragment extends Widget
{
    private TextView titleView;

    private String title;

    @Override
    protected final View loadView(View view, LayoutInflater layoutInflater, ViewGroup viewGroup)
    {
        if (view == null)
        {
            view = layoutInflater.inflate(R.layout.widget_form_item_section, viewGroup, false);
            titleView = ((TextView)view.findViewById(R.id.section_title));
            // Read once per inflation; a reused view keeps the text it was given then.
            title = WidgetHelper.getTitle(getProperty());

            TextView textView = titleView;
            String text = title;
            textView.setText(text != null ? text : "");
        }

        return view;
    }
}
