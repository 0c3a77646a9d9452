/*
 * Sends addFriendWithDetails requests driven by a child widget's event and shows the results in
 * the inherited statistics list. loadView reads the client id, item id and company flag from the
 * host arguments and binds the table. onChildEvent with code 1041 clears the rows and sends the
 * child's message text, numbered by requestSeq. onResult passes on only the result whose request
 * priority equals the latest number.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.AddRelationRequest;
import cn.rallatra.mforce.logic.FriendRequestClient;
import cn.rallatra.mforce.utils.ProgressIndicator;
import cn.rallatra.mforce.utils.ResultHandler;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.List;

public class AttachmentListFragment extends AppStatisticsListFragment {

	private FriendRequestClient fileTransfer;
	private int requestSeq;
	private ResultHandler taskRunner;
	private String clientId;
	private boolean isCompanyId;
	private String itemId;

	@Override
	protected final View loadView(View inflatedView, LayoutInflater inflater, ViewGroup container) {
		View view = inflatedView;
		if (view == null) {
			view = super.loadView(inflatedView, inflater, container);

			// Missing arguments leave clientId and itemId null, so onChildEvent later sends
			// nothing.
			Bundle arg = this.getHost().getArguments();
			if (arg != null) {
				this.clientId = arg.getString("bt_client_id");
				itemId = arg.getString("item_id");
				isCompanyId = arg.getBoolean("bt_is_company_id",false);
			}
			
			this.bindTable();
		}
		return view;
	}

	@Override
	protected final void onChildEvent(Widget child, int what, Object arg2) {
		if (what == 1041) {
			this.setRows((List) null);

			String msg = (String) arg2;

			// Nothing is sent unless both ids are non-empty, but the rows are cleared in either
			// case.
			if (!StringUtil.isEmpty(clientId)&&!StringUtil.isEmpty(itemId)) {
				
				WidgetEnvironment host = this.getHost();
				if (this.taskRunner == null) {
					this.taskRunner = new ResultHandler(host, this);
					this.taskRunner.setMode();
				}

				// A new indicator is made for each request and shown only when
				// addFriendWithDetails returns true.
				ProgressIndicator indicator = new ProgressIndicator(host.getContext());
				this.taskRunner.setLoadingIndicator(indicator);

				if (fileTransfer == null) {
					fileTransfer = new FriendRequestClient(host.getContext());
				}
					
				// onResult compares this number with the request's priority; after two quick
				// events numbered 1 and 2, a late result for 1 is dropped.
				this.requestSeq++;
				if (fileTransfer.addFriendWithDetails(clientId,isCompanyId, itemId, msg, this.requestSeq, new WeakResultCallback(taskRunner))) {
					indicator.show();
				}
				

			}

		} 
	}

	@Override
	public final void onResult(Result result) {
		AddRelationRequest request = (AddRelationRequest) result.getRequest().getData();
		if (request.getPriority() == this.requestSeq) {
			super.onResult(result);
		}
	}

	/**
	 * Releases the result handler, so the next 1041 event creates a new one.
	 */
	@Override
	protected final void onStart() {
		super.onStart();
		if (this.taskRunner != null) {
			this.taskRunner.release();
			this.taskRunner = null;
		}
	}

	@Override
	protected final void loadData() {
		
	}

}
