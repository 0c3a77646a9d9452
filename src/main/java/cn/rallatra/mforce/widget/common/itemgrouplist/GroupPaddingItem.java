/*
 * A distinct LinearLayout type that PaddedGroupAdapter creates to wrap each section row and casts
 * recycled rows back to.
 */
package cn.rallatra.mforce.widget.common.itemgrouplist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GroupPaddingItem extends LinearLayout {

    public GroupPaddingItem(Context context) {
        super(context);
    }

    public GroupPaddingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
