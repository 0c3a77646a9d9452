/*
 * Finishes the menu fragment's host activity when the completion callback fires. getActivity()
 * must be non-null at that time.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.utils.CompletionCallback;

final class MenuFinishCallback implements CompletionCallback {
    final MenuFragment menuFragment;

    MenuFinishCallback(MenuFragment menuFragment) {
        this.menuFragment = menuFragment;
    }

    @Override
    public final void onComplete() {
        menuFragment.getActivity().finish();
    }
}
