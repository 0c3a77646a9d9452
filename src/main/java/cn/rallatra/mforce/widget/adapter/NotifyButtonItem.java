/*
 * Button widget with a count badge driven by a loader. Building the view finds the number view and
 * registers this object as loader callbacks under getLoaderId(). onCreateLoader builds a
 * BaseCountLoader for the host app, getCategory() and the current user, and onLoadFinished writes
 * the Integer result into the badge. Subclasses can change the loader id and category, but only
 * ids 20040 and 20048 create a loader or update the badge.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.BaseCountLoader;
import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class NotifyButtonItem extends ButtonWidget implements LoaderCallbacks {

	private NotifyNumberView notifyView;

	@Override
	protected View loadView(View v, LayoutInflater inflater, ViewGroup parent) {
		if (v == null) {
			v = super.loadView(v, inflater, parent);
			// notifyView is assigned before the loader starts, so onLoadFinished has a view to
			// write to.
			notifyView = (NotifyNumberView) v.findViewById(R.id.widget_notify_num);
			WidgetHelper.initLoader(getHost(), getLoaderId(), this);
		}
		return v;
	}
	
	protected int getLoaderId() {
		return 20040;
	}
	
	protected String getCategory() {
		return "cc";
	}
	
	@Override
	protected final int getLayoutId() {
		return R.layout.widget_list_notify_button;
	}
	
	protected final NotifyNumberView getNotifyView() {
		return notifyView;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		switch (loader.getId()) {
		case 20040:
		case 20048:
			// A null result leaves the previous badge value in place.
			if (data != null) {
				notifyView.showDot((Integer) data);
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader = null;
		switch (id) {
		case 20040:
		case 20048:
			WidgetEnvironment host = getHost();
			loader = new BaseCountLoader(host.getContext(),
					host.getAppId(), null, 
					getCategory(),
					UserInfo.getInstance().getUserId());
			break;
		}
		return loader;
	}
	
	@Override
	protected final void onStart() {
		super.onStart();
		WidgetHelper.destroyLoader(getHost(), getLoaderId());
	}

}
