/*
 * Button widget whose visibility comes from its property node. It is shown when a "display" key is
 * present and true; otherwise it is shown only when the host arguments carry a contact_id equal to
 * the signed-in user's id. A click opens the behavior named in the node, if there is one.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;

/**
 * Action button - Only for current user
 */
public class ContactActionButton extends BaseButtonItem {

    private Button button;
    private String contactId;

    @Override
	protected final void onViewBound(View view) {
        super.onViewBound(view);
        this.button = (Button)view;
        WidgetNode node = getProperty();
        bindButton(button, node);

        WidgetEnvironment host = this.getHost();
        boolean canbeShow;
        // A missing display key counts as false, so visibility then falls back to the contact
        // check.
        if(node.hasKey("display")) {
			canbeShow = WidgetHelper.isTrueProperty(node, "display");
        } else {
        	canbeShow = false;
        }
        button.setOnClickListener(this);
        Bundle args = host.getArguments();
        if(canbeShow) {
        	this.button.setVisibility(View.VISIBLE);
        } else {
        	// contactId is read only on this path; when display is true it stays unset.
        	contactId = args.getString("contact_id");
        	if(StringUtil.equalsNonNull(contactId, UserInfo.getInstance().getUserId())) {
        		this.button.setVisibility(View.VISIBLE);
        	} else {
        		this.button.setVisibility(View.GONE);
        	}
        }
    }

    @Override
    public void onClick(View view) {
    	WidgetEnvironment host = getHost();
    	String behaviorId = WidgetHelper.getBehaviorId(getProperty());
    	// An empty behavior id makes the click do nothing.
    	if(!StringUtil.isEmpty(behaviorId)) {
    		WidgetHelper.openBehavior(host, host.getAppId(), null, behaviorId);
    	}
    }
}
