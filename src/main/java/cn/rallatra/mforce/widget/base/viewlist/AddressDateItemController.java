/*
 * Builds the rows of a vertical LinearLayout from one AddressDateItem. bindItem first inserts a
 * row at index 0 and then appends a bottom row; a click on the bottom row's container adds another
 * row. Every row shows the same three labels. onClick inserts each new row just above the bottom
 * row, so the bottom row stays last. The item field must be set by bindItem before any row is
 * built, because addItemView reads it. Clicks on a row's three inner containers also reach
 * onClick, but their ids match no case, so they do nothing.
 */
package cn.rallatra.mforce.widget.base.viewlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.mforce.R;

public final class AddressDateItemController implements View.OnClickListener {

    private LinearLayout container;

    private LayoutInflater inflater;

    private Context context;

    private AddressDateItem item;

    public AddressDateItemController(LinearLayout container) {
        this.container = container;
        this.context = container.getContext();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Meant to be called once per controller. A second call would insert another first row at
     * index 0 and append a second bottom row.
     */
    public final void bindItem(AddressDateItem item) {
        this.item = item;
        addItemView(0);
        View bottomView = inflater.inflate(R.layout.addressdate_list_item2,
                container, false);
        TextView tvKey = (TextView) bottomView
                .findViewById(R.id.widget_form_item_key);
        tvKey.setText(context.getString(
                R.string.widget_new_item,
                this.item.getLabelOne() == null ? "" : this.item
                        .getLabelOne()));
        bottomView.findViewById(R.id.widget_child_container).setOnClickListener(
                this);
        container.addView(bottomView);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.widget_child_container:
                // getChildCount() - 1 is the bottom row's index, so the new row goes in just
                // before it. For example, with only the first row and the bottom row present, the
                // count is 2 and the new row lands at index 1.
                addItemView(container.getChildCount() - 1);
                break;
        }
    }

    /**
     * Inflates one row, fills its three keys and its hint from the current item, and inserts it at
     * the given index. Only index 0 hides the arrow, so every added row shows it.
     */
    private void addItemView(int index) {
        View view = inflater.inflate(R.layout.addressdate_list_item1,
                container, false);
        final String lableOne = item.getLabelOne();
        final String lableTwo = item.getLabelTwo();
        final String lableThree = item.getLabelThree();

        TextView textView1 = (TextView) view
                .findViewById(R.id.widget_child_container_1)
                .findViewById(R.id.widget_form_item_key_1);
        textView1.setText(lableOne);
        TextView textView2 = (TextView) view
                .findViewById(R.id.widget_child_container_2)
                .findViewById(R.id.widget_form_item_key_2);
        textView2.setText(lableTwo);
        TextView textView3 = (TextView) view
                .findViewById(R.id.widget_child_container_3)
                .findViewById(R.id.widget_form_item_key_3);
        textView3.setText(lableThree);
        // set hint
        TextView editText = (TextView) view
                .findViewById(R.id.widget_child_container_1)
                .findViewById(R.id.widget_form_item_value_1);
        // The hint is formatted with labelOne; a null label becomes an empty string.
        editText.setHint(context.getString(R.string.widget_textfield_hint,
                lableOne == null ? "" : lableOne));
        View arrow = view.findViewById(R.id.widget_form_item_arrow_1);
        if (index == 0) {
            arrow.setVisibility(View.GONE);
        } else {
            arrow.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.widget_child_container_1).setOnClickListener(this);
        view.findViewById(R.id.widget_child_container_2).setOnClickListener(this);
        view.findViewById(R.id.widget_child_container_3).setOnClickListener(this);
        // Inserting at an index shifts the bottom row and any later rows down by one.
        container.addView(view, index);
    }
}
