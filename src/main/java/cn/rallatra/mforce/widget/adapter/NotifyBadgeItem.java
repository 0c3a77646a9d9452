/*
 * Count badge variant of NotifyButtonItem. It hides its child when first built and, for loader
 * 20040 only, shows the count with showDot when it is positive; a null, zero or negative result
 * hides it again.
 */
package cn.rallatra.mforce.widget.adapter;

import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.ui.view.NotifyNumberView;

public class NotifyBadgeItem extends NotifyButtonItem {

	@Override
	protected final View loadView(View v, LayoutInflater inflater, ViewGroup parent) {
		// Hidden from the start so no badge appears before a count arrives.
		if (v == null) {
			v = super.loadView(v, inflater, parent);
			setChildVisibility(View.GONE);
		}
		return v;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		switch (loader.getId()) {
		case 20040:
			if (data == null) {
				setChildVisibility(View.GONE);
			} else {
				Integer v = (Integer) data;
				if (v <= 0){
					setChildVisibility(View.GONE);
				} else {
					NotifyNumberView notifyView = getNotifyView();
					notifyView.showDot(v);
					setChildVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}

}
