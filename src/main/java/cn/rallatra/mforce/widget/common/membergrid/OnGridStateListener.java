package cn.rallatra.mforce.widget.common.membergrid;

public interface OnGridStateListener {

    /**
     * flags carries the value given to setSelectedPosition2.
     */
    void onGridFlagsChanged(MemberGridView view, int flags);
}
