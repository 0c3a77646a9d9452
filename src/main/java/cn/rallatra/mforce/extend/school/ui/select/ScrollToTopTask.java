/*
 * Runnable that scrolls the owner fragment's scroll view back to its top, doing nothing when the
 * fragment has no view.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.view.View;

import cn.soldalix.mforce.R;

final class ScrollToTopTask implements Runnable {

    final ParentInfoFragment owner;

    ScrollToTopTask(ParentInfoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        final View v = owner.getView();
        if (v != null) {
            v.findViewById(R.id.scroll).scrollTo(0, 0);
        }
    }
}
