/*
 * Runs on the fragment's handler to apply a fetch result. It first dismisses the progress dialog;
 * for request id 3328 it caches and displays the returned options, or shows action_failed. Results
 * with other request ids only dismiss the dialog.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.BusinessManager;
import cn.rallatra.mforce.logic.ReportRequest;
import cn.rallatra.mforce.logic.transport.data.BusinessItemsResp;
import cn.soldalix.mforce.R;

final class ReplyResultRunnable implements Runnable {
	
	final ReplyListFragment fragment;
	
	final Result result;

	ReplyResultRunnable(ReplyListFragment fragment, Result result) {
		this.fragment = fragment;
		this.result = result;
	}

	@Override
	public final void run() {
		fragment.dismissProgress();
		switch (result.getRequest().getId()) {
        // reply options response
        case 3328: {
            boolean fetched = false;
            Context context = fragment.getHost().getContext();
            
            // Success needs status 2, a non-null response and response code 1; any other
            // combination reports failure.
            if (result.getStatus() == 2) {
                BusinessItemsResp resp = (BusinessItemsResp) result.getData();
                if (resp != null) {
                    if (resp.getCode() == 1) {
                        fetched = true;

                        // Cache the fetched options under the request's key, then show them
                        ReportRequest request = (ReportRequest) result.getRequest().getData();
                        // The options are saved under the request's report id before being shown,
                        // so a later reload from cache finds them.
                        final String cacheKey = request.getReportId();
                        BusinessManager.saveReplyOptions(context, resp.getRows(), cacheKey);
                        
                        fragment.updateList(resp.getRows());
                    }
                }
            }

            if (!fetched) {
                WidgetHelper.showMessageRes(fragment.getHost(), 
                        R.string.action_failed);

            }
            
        }
        break;
    }
	}
}
