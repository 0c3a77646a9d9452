/*
 * Button widget that shows itself only to the user named by the latest "to" value and opens the
 * approval screen when clicked. deactivate decides its visibility. The click handler builds the
 * approval intent from the host's app id, message id, widget title and account level.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.Approval;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;

public class ApprovalButton extends BaseButtonItem implements View.OnClickListener {
	private Button button;
    @Override
    protected final void onViewBound(View view) {
    	button = (Button) view;
    	bindButton(button, getProperty());
    	button.setOnClickListener(this);
    }
    
    @Override
    protected final void deactivate(){
    	WidgetEnvironment env = getHost();
    	String toId = QuestionUtils.findLatestValue(env, "to");
    	String userId = UserInfo.getInstance().getUserId();
    	// Any user other than the one named by "to" gets a hidden button, and the app-info check
    	// below is skipped.
    	if (!StringUtil.equalsNonNull(toId, userId)) {
    		button.setVisibility(View.GONE);
    		return;
    	}
    	MqttMessage msg = env.getAppInfo();
    	// Also hidden when the app info has status "7"; when there is no app info, the button
    	// stays visible.
    	if (msg != null && "7".equals(msg.getStatus())) {
    		button.setVisibility(View.GONE);
    	} else {
    		button.setVisibility(View.VISIBLE);
    	}
    }
    
    @Override
	public void onClick(View v) {
    	super.onClick(v);
    	WidgetNode property = getProperty();
    	// When isAllowed returns true, the click stops here and no intent is sent.
    	if (isAllowed(property)) return;
    	WidgetEnvironment env = getHost();
		if (env.getAppInfo() == null) {
			return;
		}
		String title = WidgetHelper.getTitle(property);
		String level = env.getAccount().getLevel();
		// An empty account level is passed on as "0".
		if  (StringUtil.isEmpty(level)) {
			level = "0";
		}
    	Intent intent = Approval.createIntent(env.getContext(), env.getAppId(), env.getMsgId(), title, level);
    	WidgetHelper.startIntentFromWidget(env, intent);
	}
}
