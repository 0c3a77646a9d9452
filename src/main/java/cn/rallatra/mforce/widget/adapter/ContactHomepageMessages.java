/*
 * Message list for one contact's home page. loadView reads the contact id and name from the host
 * arguments and, when the contact is not the signed-in user, sends message 1005 with a title to
 * the host. Queries are limited to top-level messages of this app and user sent by that contact.
 * Paged requests are tagged with content "homepage" and the contact id, and pull to refresh is
 * off.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

/**
 * Home page message list
 */
public class ContactHomepageMessages extends SocialMessageBase {

    private String contactId;

    private String contactName;

    @Override
	public final String buildSelection() {
        // Four placeholders here, for app id, user id, group rule and sender; buildSelectionArgs
        // must supply them in that order.
        String selection = "AppMsg.appId=? AND AppMsg.userId=? AND "
				+ "AppMsg.type NOT IN ('9','8','717171_1','717171_2')" + " AND "
				+ "AppMsg.status NOT IN ('0','d')" + " AND "
				+ "AppMsg.parentMsgId IS NULL AND AppMsg.groupRule=? AND fromUserId=?";
        // The start timestamp is appended as a literal, so it adds no placeholder.
        if(hasTimeRange()) {
        	selection = selection + " " + "AND AppMsg.createTimestamp>="
					+ getTimeRange().getStartTimestamp();
        }
        // This test is the same as the one in buildSelectionArgs, so the two extra LIKE
        // placeholders always get values.
        if(hasKeyword() && !StringUtil.isEmpty(getKeyword())) {
        	selection = selection + " " + "AND" + " " + "(" +
					" AppMsg.summary LIKE ?" + " OR" +" AppMsg.preview LIKE ?" + ")";
        }
        return selection;
    }

    @Override
	public final String[] buildSelectionArgs() {
    	WidgetEnvironment host = getHost();
    	if(!hasKeyword() || StringUtil.isEmpty(getKeyword())) {
    		// The group rule value is the app id, which is what dismissProgress returns in
    		// SocialMessageBase.
    		return new String[] { host.getAppId(), UserInfo.getInstance().getUserId(),
    				dismissProgress(), contactId };
    	}
        // With keyword "abc" the last two args are "%abc%", which matches it anywhere in the
        // summary or the preview.
        return new String[] { host.getAppId(), UserInfo.getInstance().getUserId(),
        		dismissProgress(), contactId,
				"%" + getKeyword() + "%", "%" + getKeyword() + "%" };
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
    	// Arguments are read only when the view is first built; a reused view keeps the earlier
    	// contactId.
    	if(view != null) {
    		return view;
    	}
        WidgetEnvironment host = getHost();
        Bundle args = host.getArguments();
        if(args.containsKey("contact_id")) {
        	contactId = args.getString("contact_id");
        }
        if(args.containsKey("contact_name")) {
        	contactName = args.getString("contact_name");
        }
        if(!StringUtil.equalsNonNull(contactId, UserInfo.getInstance().getUserId())) {
            host.sendMessage(this, 1005,
            		StringUtil.isEmpty(contactName) ? (host.getContext().getString(R.string.widget_social_tip_title))
                    : (host.getContext().getString(R.string.widget_my_social_title_fmt, contactName)));
        }
        return super.loadView(view, inflater, container);
    }

    @Override
    protected final boolean isPullToRefreshEnabled() {
        return false;
    }

    @Override
    protected final void fillFirstPageTime(MqttMessage param) {
        super.fillFirstPageTime(param);

        param.setContent("homepage");
        param.setCategoryId(contactId);
    }

    @Override
    protected final void fillNextPageTime(MqttMessage param) {
        super.fillNextPageTime(param);

        param.setContent("homepage");
        param.setCategoryId(contactId);
    }
}
