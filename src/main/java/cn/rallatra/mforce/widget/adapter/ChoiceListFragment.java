/*
 * Shows a single-choice list built from the widget's "titles", "values" and "answerShows" string
 * arrays and returns the picked option to the caller. On first load, the "question_selection"
 * argument is matched against values to find the preselected row. One row is rendered per title,
 * and the selected row gets the checked icon. A tap finds which row was hit, redraws the icons,
 * and finishes the host with an intent holding that option's value, title and lower-cased
 * answerShow.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

public class ChoiceListFragment extends Widget
        implements View.OnClickListener {
    private String[] titles;
    private String[] values;
    private String[] answerShows;

    /**
     * Taken from titles.length; values and answerShows may be shorter, which valueAt tolerates.
     */
    private int optionCount;
    /**
     * Defaults to 0, so the first option is marked when no selection argument is given or none
     * matches.
     */
    private int selectedIndex;

    /**
     * Returns null instead of throwing when the array is null or empty or the index is past the
     * end. For example, a 3-element array yields entries for 0..2 and null for 3. Callers pass
     * selectedIndex, which is never set below 0.
     */
    private static String valueAt(String[] array, int index) {
        if (null == array) {
            return null;
        }

        int i = array.length;

        if ((i <= 0) || (index > --i)) {
            return null;
        }

        return array[index];
    }

    private LinearLayout container;

    /**
     * Reuses row views already in the container by position and inflates only missing ones, so a
     * second call after a tap just updates labels and icons. Each row's base layout uses this
     * widget as its click listener.
     */
    private void renderOptions() {
        LayoutInflater optionsInflater = getHost().getInflater();
        for (int i = 0; i < optionCount; i++) {
            ImageView chooseView;
            TextView tView;
            LinearLayout baseLayout;

            View child = container.getChildAt(i);

            if (child == null) {
                child = optionsInflater.inflate(R.layout.widget_child_view_item, container, false);
                container.addView(child);
            }
            baseLayout = (LinearLayout) child.findViewById(R.id.base);
            chooseView = (ImageView) child.findViewById(R.id.choose);
            tView = (TextView) child.findViewById(R.id.key);

            baseLayout.setOnClickListener(this);
            tView.setText(titles[i]);

            if (selectedIndex == i)
                chooseView.setImageResource(R.drawable.btn_cab_select);
            else
                chooseView.setImageResource(R.drawable.btn_cab_selectemp);

        }

        UiUtils.setSingleItemBackgrounds(container);

    }

    @Override
    protected final View loadView(View view, LayoutInflater layoutInflater, ViewGroup viewgroup) {
        if (null != view)
            return view;

        WidgetNode node = getProperty();
        if (node.hasKey("titles"))
            titles = node.getStringArray("titles");

        if (node.hasKey("values"))
            values = node.getStringArray("values");

        if (node.hasKey("answerShows"))
            answerShows = node.getStringArray("answerShows");

        WidgetEnvironment environment = getHost();
        Bundle arg = environment.getArguments();

        // A null value is compared as an empty string, and the first matching index wins.
        if (null != arg && null != values && arg.containsKey("question_selection")) {
            String selectionText = arg.getString("question_selection");

            for (int i = 0; i < values.length; i++) {
                String text = values[i];

                if (text == null) {
                    text = "";
                }
                if (text.equals(selectionText)) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        // The node must supply "titles"; the row count and labels come only from it.
        optionCount = titles.length;
        View listView;

        listView = layoutInflater.inflate(R.layout.widget_view_list, viewgroup, false);
        container = (LinearLayout) listView.findViewById(R.id.widget_container);

        // The container gets full width and the page's top, left and right padding as margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Resources resources = environment.getContext().getResources();
        params.topMargin = resources.getDimensionPixelSize(R.dimen.page_padding_top);
        params.leftMargin = resources.getDimensionPixelSize(R.dimen.page_padding_left);
        params.rightMargin = resources.getDimensionPixelSize(R.dimen.page_padding_right);
        container.setLayoutParams(params);
        renderOptions();

        return listView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.base:
                // Recovers the tapped index by comparing the clicked view by identity with each
                // row's base layout. If nothing matches, the previous selection is kept and still
                // returned.
                for (int i = 0; i < optionCount; i++) {
                    View child = container.getChildAt(i);
                    if ((child != null) && (view == (LinearLayout) child.findViewById(R.id.base))) {
                        selectedIndex = i;
                        break;
                    }
                }
                renderOptions();
                String answerShow = valueAt(answerShows, selectedIndex);
                // A missing answerShow is sent as an empty string before lower-casing.
                Intent intent = QuestionSelectorWidget.buildResultIntent(valueAt(values, selectedIndex),
                        valueAt(titles, selectedIndex),
                        (answerShow != null ? answerShow : "").toLowerCase());
                WidgetHelper.finishWithResult(getHost(), intent);
        }

    }
}
