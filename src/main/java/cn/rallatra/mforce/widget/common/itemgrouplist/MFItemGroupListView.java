/*
 * Group list view whose adapter is a PaddedGroupAdapter, so rows get side padding and
 * position-based backgrounds.
 */
package cn.rallatra.mforce.widget.common.itemgrouplist;

import android.content.Context;
import android.util.AttributeSet;

public class MFItemGroupListView extends ItemGroupListView {

    public MFItemGroupListView(Context context) {
        super(context);
    }

    public MFItemGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MFItemGroupListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final CompositeGroupAdapter createAdapter() {
        return new PaddedGroupAdapter(getContext());
    }
}
