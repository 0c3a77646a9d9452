/*
 * Wraps another MemberGridListener. A click at position 1 first sets bit 4 in the grid's flags,
 * and then every click is forwarded, returning the delegate's answer or false when there is no
 * delegate.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.View;

import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

public final class GridActionListener implements MemberGridListener {

    private MemberGridView grid;
    private BaseMemberGridAdapter adapter;
    private MemberGridListener delegate;

    public GridActionListener(MemberGridView grid, BaseMemberGridAdapter adapter,
            MemberGridListener delegate) {
        this.delegate = delegate;
        this.grid = grid;
        this.adapter = adapter;
    }

    @Override
    public boolean onMemberClick(MemberGridView view, int position, View v, Object tag) {
        if (position == 1) {
            int selectedPosition2 = grid.getGridFlags();
            // Or-ing keeps the other bits. For example, flags 2 become 6.
            selectedPosition2 |= 4;
            grid.setGridFlags(selectedPosition2);
        }
        return delegate != null ? delegate.onMemberClick(view, position, v, tag) : false;
    }
}
