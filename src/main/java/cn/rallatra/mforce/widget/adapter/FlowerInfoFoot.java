/*
 * Shows a footer row of flower icons: loadView inflates the layout and grabs its child container,
 * then deactivate fills that container with one icon per unit of the app info's important count,
 * hiding it when the info is absent, blank or negative.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class FlowerInfoFoot extends Widget {

	/**
	 * Set only when loadView inflates a fresh view; deactivate needs it set.
	 */
	private LinearLayout flowerContainer;

	@Override
	protected final View loadView(
			View oldView, 
			LayoutInflater inflater,
			ViewGroup systemParent) {
		
		final View v;
		// Recycled views are returned unchanged.
		if (oldView == null) {
			v = inflater.inflate(R.layout.foot_flower_info, 
					systemParent, false);
			flowerContainer = (LinearLayout) 
					v.findViewById(R.id.widget_child_container);
		} else {
			v = oldView;
		}
		
        return v;
	}

	@Override
	protected final void deactivate() {
		WidgetEnvironment env = getHost();
		
		MqttMessage appInfo = env.getAppInfo();
		if (appInfo == null) {
			flowerContainer.setVisibility(View.GONE);
			return;
		}
		String important = appInfo.getImportant();
		
		boolean isEmpty = StringUtil.isEmpty(important);
		if (isEmpty) {
			//为空时不显示
			flowerContainer.setVisibility(View.GONE);
			return;
		}
		
		// Non-numeric text makes parseInt throw NumberFormatException, uncaught here.
		int number = Integer.parseInt(important);
		//如果不小于0，那么显示鲜花，否则不显示
		if (number >= 0) {
			//显示
			flowerContainer.removeAllViews();
			flowerContainer.setVisibility(View.VISIBLE);
			Context ctx = env.getContext();
			ImageView iv = null;
			
			// One params object with a right margin is shared by every icon.
			LinearLayout.LayoutParams lp = 
					new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, 
							LayoutParams.WRAP_CONTENT);
			
			int right = ctx.getResources()
					.getDimensionPixelOffset(R.dimen.widget_foot_card_flower_right);
			lp.setMargins(0, 0, right, 0);
			for (int i = 0; i < number; i++) {
				iv = new ImageView(ctx);
				iv.setImageResource(R.drawable.icon_read_flower_big);
				iv.setLayoutParams(lp);
				flowerContainer.addView(iv);
			}
		} else {
			//不显示容器
			flowerContainer.setVisibility(View.GONE);
		}
	}
}
