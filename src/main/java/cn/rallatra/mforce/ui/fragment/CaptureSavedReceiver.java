/*
 * Receives the local capture-saved broadcast and only raises the fragment's refresh flag. The
 * fragment's onResume acts on it later.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CaptureSavedReceiver extends BroadcastReceiver {
    final IpCameraListFragment fragment;

    CaptureSavedReceiver(IpCameraListFragment fragment) {
        this.fragment = fragment;
    }

    public void onReceive(Context context, Intent intent) {
        fragment.refreshPending = true;
    }
}
