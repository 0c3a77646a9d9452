/*
 * A TextCell whose text view is an EditText that selects all of its text on focus, so typing
 * replaces the cell's old value.
 */
package cn.rallatra.mforce.widget.common.table;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class EditableCell extends TextCell {

    public EditableCell(Context context, LinearLayout.LayoutParams params) {
        super(context, params);
    }

    @Override
    protected final TextView createTextView(Context context) {
        // Called from the TextCell constructor before this subclass is fully built, so it may use
        // only its argument.
        EditText e = new EditText(context);
        e.setSelectAllOnFocus(true);
        return e;
    }

}
