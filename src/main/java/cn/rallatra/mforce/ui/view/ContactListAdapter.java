/*
 * Selection-list adapter for contact group records, using each group's name as the label.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;

import cn.rallatra.mforce.logic.db.ContactGroupRecord;
import cn.rallatra.mforce.ui.fragment.SelectListAdapter;

final class ContactListAdapter extends SelectListAdapter {

    public ContactListAdapter(Context context) {
        super(context, true);
    }

    @Override
    protected final CharSequence formatLabel(Object item) {
        String name = ((ContactGroupRecord) item).getName();
        // A null name becomes an empty label rather than null text.
        if (name == null)
            name = "";

        return name;
    }
}
