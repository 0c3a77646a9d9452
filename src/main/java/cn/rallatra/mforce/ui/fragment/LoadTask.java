/*
 * Loads an OrganizationListFragment's organizations off the main thread: a progress dialog is
 * shown first, loadOrganizations runs in the background, and the result reaches the fragment only
 * if it is still attached.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.utils.ParallelAsyncTask;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

final class LoadTask extends ParallelAsyncTask {

	final OrganizationListFragment fragment;

	LoadTask(OrganizationListFragment fragment) {
		this.fragment = fragment;
	}
	
    @Override
    protected final Object doInBackground(Object aobj[]) {
        return fragment.loadOrganizations();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        List list = (List)obj;
        // A detached fragment gets no view updates; the loaded list is cleared and dropped.
        if(!fragment.isAdded()) {
        	if(list != null)
        		list.clear();
        } else {
        	fragment.setOrganizations(list);
        	fragment.updateViews();
        }
    }

    @Override
    protected final void onPreExecute()
    {
        fragment.progressDialog = UiUtils.createProgressDialog(fragment.getActivity());
        fragment.progressDialog.setMessage(fragment.getString(R.string.please_wait));
        fragment.progressDialog.show();
    }
}
