/*
 * Reuses the growth report checks of its parent but shows the report's author name with a person
 * icon, hiding the row when the name is empty.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.GrowReport;
import cn.soldalix.mforce.R;

public class PersonCard extends GrowReportCard {
    @Override
    protected final int iconResId() {
        return R.drawable.ic_card_person;
    }

    @Override
    public final void onPrepare(GrowReport gr) {
        String authorName = gr.getAuthorName();
        if (StringUtil.isEmpty(authorName)) {
            setChildVisibility(View.GONE);
        } else {
            setChildVisibility(View.VISIBLE);
            setValueText(authorName);
        }
    }
}
