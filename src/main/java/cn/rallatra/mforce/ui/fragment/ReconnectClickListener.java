/*
 * OK button of the mobile-network dialog: it creates the message handler that this path skipped,
 * then requests the node list as the direct path does.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;
import android.os.Handler;

final class ReconnectClickListener implements DialogInterface.OnClickListener {
    final IpCameraListFragment fragment;

    ReconnectClickListener(IpCameraListFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        fragment.handler = new Handler(new CameraListMessageCallback(fragment));
        fragment.requestNodeList();
    }
}
