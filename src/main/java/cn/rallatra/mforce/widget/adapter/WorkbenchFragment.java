/*
 * On the first view inflation, shows a progress indicator and asks GradeManager to save the user's
 * title; it also serves a group list loader for id 20016. The ResultHandler and GradeManager are
 * created once and reused. releaseResources drops the handler, so the next inflation builds a new
 * one.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.grades.GradeManager;
import cn.rallatra.mforce.logic.loader.GroupListLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.utils.ProgressIndicator;
import cn.rallatra.mforce.utils.ResultHandler;
import cn.rallatra.mforce.utils.ResultListener;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class WorkbenchFragment extends BaseFragment implements ResultListener {
	private ResultHandler resultHandler;
	private GroupListLoader groupListLoader;
	private GradeManager gradeManager;
	@Override
	protected final View loadView(View contentView, LayoutInflater inflater, ViewGroup container) {
		if (contentView != null) {
			return contentView;
		} else {
			contentView = super.loadView(contentView, inflater, container);
			getHost();
			String userId = UserInfo.getInstance().getUserId();
			if(resultHandler==null){
				resultHandler = new ResultHandler(getHost(), this);
				resultHandler.setMode();
				ProgressIndicator pi = new ProgressIndicator(getHost().getContext());
				resultHandler.setLoadingIndicator(pi);
			}
			final ResultHandler handler = resultHandler;
			// The indicator is shown before the save call, whose result reaches the handler
			// through a WeakResultCallback.
			handler.getLoadingIndicator().show();
			if (gradeManager == null) {
				gradeManager = new GradeManager(getHost().getContext());
			}
			gradeManager.saveTitle(userId, new WeakResultCallback(handler));
			return contentView;
		}
	}

	@Override
	protected final void releaseResources() {
		super.releaseResources();
		if(resultHandler!=null){
			resultHandler.release();
			resultHandler=null;
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader;
		switch (id) {
		case 20016: {
			// The first request builds a loader that gets the current user id for both parameters;
			// later requests reuse it and call onContentChanged on it.
			if (groupListLoader == null) {
				WidgetEnvironment ce = getHost();
				groupListLoader = new GroupListLoader(ce.getContext(),UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
			} else {
				groupListLoader.onContentChanged();
			}
			loader = groupListLoader;
			break;
		}
		default:
			loader = super.onCreateLoader(id, args);
		}

		return loader;
	}

	@Override
    public final void onResult(Result result) {
	}
}
