/*
 * Completion callback that finishes the activity hosting the given user-app-list fragment when
 * onComplete is called.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.utils.CompletionCallback;

final class ActivityFinishCallback implements CompletionCallback
{
    final UserAppListFragment fragment;

    ActivityFinishCallback(UserAppListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onComplete()
    {
        fragment.getActivity().finish();
    }
}
