/*
 * Pull list view that hides its header once the scroll offset is back at 0 while the owning
 * MFPullView is idle.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.view.View;

final class ListPullView extends PullListView {
    final MFPullView pullView;

    public ListPullView(MFPullView view, Context context) {
        super(context);
        pullView = view;
    }

    @Override
    protected final void setScrollOffset(int offset) {
        super.setScrollOffset(offset);

        // setHeaderView must have been called by now; the visibility check skips a redundant
        // update.
        if (offset == 0 && pullView.idle) {
            if (headerView.getVisibility() != View.INVISIBLE) {
                headerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private View headerView;

    public final void setHeaderView(View view) {
        headerView = view;
    }
}
