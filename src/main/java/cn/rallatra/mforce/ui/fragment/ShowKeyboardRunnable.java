/*
 * Opens the soft keyboard on the reset screen's account field when it runs as a delayed post.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.android.framework.util.UiUtil;

final class ShowKeyboardRunnable implements Runnable {
    final ResetPasswordFragment fragment;

    ShowKeyboardRunnable(ResetPasswordFragment resetPasswordFragment) {
        fragment = resetPasswordFragment;
    }

    @Override
    public final void run() {
        // The post may run after the fragment has left its activity, so attachment is checked
        // first.
        if (fragment.isAdded()) {
            UiUtil.showSoftInput(fragment.getActivity(), fragment.mobileInput);
        }
    }
}
