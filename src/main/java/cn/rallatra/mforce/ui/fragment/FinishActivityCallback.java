package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.utils.CompletionCallback;

/**
 * Ends the hosting activity when the sign-out from showWaitingDialog completes.
 */
final class FinishActivityCallback implements CompletionCallback {
    final ResetPasswordFragment fragment;

    FinishActivityCallback(ResetPasswordFragment resetPasswordFragment) {
        fragment = resetPasswordFragment;
    }

    @Override
    public final void onComplete() {
        fragment.getActivity().finish();
    }
}
