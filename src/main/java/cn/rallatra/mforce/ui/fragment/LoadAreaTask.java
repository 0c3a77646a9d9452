/*
 * Copies the area database off the main thread using the application context. Back on the main
 * thread, it dismisses the host fragment's progress dialog and builds its area list, but only if
 * the copy reported success.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.logic.AreaDatabase;
import cn.rallatra.mforce.utils.ParallelAsyncTask;

final class LoadAreaTask extends ParallelAsyncTask {
    final SelectAreaFragment fragment;

    LoadAreaTask(SelectAreaFragment selectAreaFragment) {
        fragment = selectAreaFragment;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return AreaDatabase.copyAreaDatabase(fragment.getActivity().getApplicationContext());
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean)obj;
        // The fragment may have left its activity while the copy ran, and then nothing is touched.
        if (fragment.isAdded()) {
            if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
            if (result.booleanValue()) {
                fragment.loadAreas();
            }
        }
    }
}
