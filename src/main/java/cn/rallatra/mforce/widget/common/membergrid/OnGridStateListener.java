package cn.rallatra.mforce.widget.common.membergrid;

public interface OnGridStateListener {

    /**
     * flags carries the value given to setGridFlags.
     */
    void onGridFlagsChanged(MemberGridView view, int flags);
}
