/*
 * Send callback that shows the owning title bar's progress with the submitting-data text when
 * loading starts. Ref and hide notifications are ignored here; RequestResultListener dismisses the
 * progress when the status arrives.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.SendCallback;
import cn.soldalix.mforce.R;

final class SubmitProgressListener implements SendCallback {
    final TitleBarWidget owner;

    SubmitProgressListener(TitleBarWidget titleBarWidget) {
        this.owner = titleBarWidget;
    }

    @Override
    public final void onRefReceived(MessageSender sender, String ref) {
    }

    @Override
    public final void showLoading(boolean cancelable) {
        String msg = owner.getHost().getContext().getString(R.string.submitting_data);
        owner.showProgress(msg);
    }

    @Override
    public final void hideLoading() {
    }
}
