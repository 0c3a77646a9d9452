/*
 * Called on item clicks with the reporting view, the row's view type, the clicked view and the
 * item.
 */
package cn.rallatra.mforce.widget.common.membergrid;

import android.view.View;

public interface MemberGridListener {
    boolean onMemberClick(MemberGridView viewController, int viewType, View itemView, Object item);
}
