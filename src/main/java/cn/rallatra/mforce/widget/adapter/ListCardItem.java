/*
 * Card container that places its child widgets with spacing chosen by each child's type. When it
 * is first inflated and the host has no message, it builds one from the host's app, behavior and
 * message ids. It sends that message through a MessageSender that is created once and torn down in
 * onStart. Children arrive through addChildView, which sets their layout params before the parent
 * class adds them to the container set in loadView.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.ChildrenWidget;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class ListCardItem extends ChildrenWidget implements ResultListener2 {
	/**
	 * Created lazily on the first send, then destroyed and cleared in onStart, so a later send
	 * builds a new one.
	 */
	private MessageSender loader;
	private LinearLayout.LayoutParams headParams;
	private LinearLayout.LayoutParams detailParams;
	private LinearLayout.LayoutParams defaultParams;

	@Override
	protected final View loadView(
			View oldView, 
			LayoutInflater inflater,
			ViewGroup systemParent) {
		
		final View v;
		if (oldView == null) {
			v = inflater.inflate(R.layout.widget_view_list_in_card, 
					systemParent, false);
			
			WidgetEnvironment env = getHost();
			
			MqttMessage appInfo = env.getAppInfo();
			if (appInfo == null) {
				appInfo = new MqttMessage();
				appInfo.setAppId(env.getAppId());
				appInfo.setBehaviorId(env.getBehaviorId());
				appInfo.setId(env.getMsgId());
				// The request is typed "3005" and passed through NetworkUtils2.prepareMessage
				// before sending. This widget is the result listener, and onResult takes no
				// action.
				appInfo.setType("3005");
				NetworkUtils2.prepareMessage(appInfo);
				
				if (loader == null) {
					WidgetEnvironment he = getHost();
					Context hctx = he.getContext();
					loader = new MessageSender(he,
							new ProgressDialogCallback(hctx), this);
				}
				loader.sendAndNotify(appInfo, false);
			}
			// The inflated root itself is the container that children are added to.
			setChildrenContainer((ViewGroup) v);
		} else {
			v = oldView;
		}
		
        return v;
	}
	
	@Override
	public final void onResult(MessageSender ml, String msgId,
			String errorMsg) {
	}

	
	@Override
	protected final void addChildView(View childView, Widget adapter) {
		Resources res = getHost().getContext().getResources();
		// Header-type children get only a top margin, and detail children get side and top
		// margins. Every other child gets side margins plus a bottom-item background that keeps
		// its padding. Each params object is built once and shared by all children of its group.
		if (adapter instanceof CardHeaderItem
				|| adapter instanceof InteractionPanel) {

			if (headParams == null) {
				headParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 
						LayoutParams.WRAP_CONTENT); 
				headParams.topMargin = res.getDimensionPixelOffset(
						R.dimen.widget_foot_card_head_top);
			}
			childView.setLayoutParams(headParams);
		} else if (adapter instanceof HeightInfoFoot
				|| adapter instanceof PositionFoot
				|| adapter instanceof EventContentItem
				|| adapter instanceof MediaFoot
				|| adapter instanceof FlowerInfoFoot
				|| adapter instanceof CourseTitlePanel) {
			
			if (detailParams == null) {
				detailParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 
						LayoutParams.WRAP_CONTENT); 
				
				detailParams.leftMargin = res.getDimensionPixelSize(
						R.dimen.usual_padding_left);
				detailParams.rightMargin = res.getDimensionPixelOffset(
						R.dimen.usual_padding_right);
				detailParams.topMargin = res.getDimensionPixelOffset(
						R.dimen.widget_foot_card_detail_top);
			}
			childView.setLayoutParams(detailParams);
		} else {
			if (defaultParams == null) {
				defaultParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 
						LayoutParams.WRAP_CONTENT); 
				
				defaultParams.leftMargin = res.getDimensionPixelSize(
						R.dimen.usual_padding_left);
				defaultParams.rightMargin = res.getDimensionPixelOffset(
						R.dimen.usual_padding_right);				
			}
			childView.setLayoutParams(defaultParams);
			UiUtils.setBackgroundResKeepPadding(childView, 
					R.drawable.bg_pref_item_bottom);
		}
		super.addChildView(childView, adapter);
	}
	
	@Override
	protected final void onStart() {
		super.onStart();
		
		if (loader != null) {
			loader.destroy();
			loader = null;
		}
	}
}
