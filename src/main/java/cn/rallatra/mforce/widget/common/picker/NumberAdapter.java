/*
 * Serves the fixed strings "1" to "10" to a number wheel, with index 0 as "1".
 */
package cn.rallatra.mforce.widget.common.picker;

import android.content.Context;

import cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview.WheelAdapter;

import java.util.ArrayList;

final class NumberAdapter implements WheelAdapter {
    final NumberPicker picker;
    private ArrayList<String> values;
    private Context context;

    protected NumberAdapter(NumberPicker picker, Context context) {
        this.picker = picker;
        this.context = context;
        // The list is filled only here and never changed afterwards, so the count stays 10.
        values = new ArrayList<>();
        for (int num = 1; num <= 10; num++) {
            values.add(String.valueOf(num));
        }
    }

    @Override
    public final int getCount() {
        return values.size();
    }

    @Override
    public final String getItem(int index) {
        return values.get(index);
    }

    @Override
    public final int getMaxLength() {
        return values.size();
    }
}
