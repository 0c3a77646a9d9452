/*
 * Add button whose click opens the behavior named in the widget property. It is shown only when
 * the user's role is not 13, the user has a related contact matching code 1 or 2, and
 * ContactRelation.hasInfoParent is true with the user id given for both ids.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

/**
 * 添加按钮，按用户角色与联系人关系决定是否显示
 */
public class VcAddButton extends BaseButtonItem {

	private Button button;

	@Override
	protected final void onViewBound(View view) {
		super.onViewBound(view);
		button = (Button) view;
		inflateItem(button, getProperty(), R.drawable.ic_add);
		button.setOnClickListener(this);

		WidgetEnvironment env = getHost();
		Context context = env.getContext();
		UserInfo.getInstance().getUserId();
		// The checks run in order and the first one that fails hides the view, so the later
		// database lookups run only when the earlier ones pass.
		if(13 == UserManager.getUserRole()) {
			view.setVisibility(View.GONE);
		} else {
			if(!Contact.hasRelatedContact(context, UserInfo.getInstance().getUserId(), new String[] { "1", "2" })) {
				view.setVisibility(View.GONE);
			} else {
				if(!ContactRelation.hasInfoParent(context, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId())) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		WidgetHelper.openBehaviorFromProperty(getProperty(), getHost());
	}
	
}
