/*
 * Posted by GroupContactInfoFragment to scroll its scroll container back to the top. It does
 * nothing if the fragment's view or that container is gone by the time it runs.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;

import cn.soldalix.mforce.R;

final class ScrollToTopTask implements Runnable {
    final GroupContactInfoFragment fragment;

    ScrollToTopTask(GroupContactInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        View v = this.fragment.getView();
        if (v != null) {
            View sv = v.findViewById(R.id.scroll);
            if (sv != null) {
                sv.scrollTo(0, 0);
            }
        }
    }
}
