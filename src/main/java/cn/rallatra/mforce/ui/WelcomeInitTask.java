/*
 * Background task that makes sure the ContactCache for one user is loaded. params must be a String
 * array whose first element is the uid.
 */
package cn.rallatra.mforce.ui;

import cn.rallatra.mforce.utils.ParallelAsyncTask;

final class WelcomeInitTask extends ParallelAsyncTask {
    final Welcome welcome;

    WelcomeInitTask(Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String[] uids = (String[]) params;
        ContactCache.getInstance(welcome, uids[0]).ensureLoaded();
        return null;
    }
}
