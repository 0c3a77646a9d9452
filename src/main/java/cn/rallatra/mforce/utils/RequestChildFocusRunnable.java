/*
 * Posted task that tells a ViewGroup, a ScrollView when used by UiUtils, that the given descendant
 * wants focus, so the group scrolls it into view.
 */
package cn.rallatra.mforce.utils;

import android.view.View;
import android.view.ViewGroup;

final class RequestChildFocusRunnable implements Runnable {
    final ViewGroup group;
    final View view;
    RequestChildFocusRunnable(ViewGroup group, View view) {
        this.group = group;
        this.view = view;
    }
    
    @Override
    public final void run() {
        group.requestChildFocus(view, view);
    }
}
