/*
 * Negative button of the mobile-network dialog: it sends a back press to the host activity, so the
 * list is never loaded.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    final IpCameraListFragment fragment;

    CancelClickListener(IpCameraListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().onBackPressed();
    }

}
