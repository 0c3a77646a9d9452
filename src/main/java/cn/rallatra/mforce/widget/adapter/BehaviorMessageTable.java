package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * Table of the behavior messages of one person ("gradeStudentItemList"): a first row naming the
 * person (getBehaviorDescription), then one row per message of the app's group rule sent by the
 * person whose id getBehaviorTitle gives, newest first, labelled by getItemLabel. When showsDetail
 * is true a row opens the message with the property's behavior. Rows are rebuilt on every pass
 * over the widget tree.
 */
public class BehaviorMessageTable extends Widget implements View.OnClickListener {

    private LinearLayout container;

    @Override
    protected View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // The container is found only on first inflation; a recycled view keeps the one found
        // then.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_view_list_in_card, parent, false);
            container = (LinearLayout) convertView.findViewById(R.id.widget_container);
        }
        return convertView;
    }

    /**
     * Id of the person whose messages are listed.
     */
    protected String getBehaviorTitle() {
        return UserInfo.getInstance().getUserId();
    }

    /**
     * Text of the first row; no first row when empty.
     */
    protected String getBehaviorDescription() {
        return WidgetHelper.getTitle(getProperty());
    }

    protected boolean showsDetail() {
        return true;
    }

    /**
     * Label of one message row: its summary, or "" without one.
     */
    protected String getItemLabel(AppMsg item) {
        String summary = item.getSummary();
        return summary != null ? summary : "";
    }

    @Override
    protected void deactivate() {
        // Nothing to fill before loadView has run.
        if (container == null) {
            return;
        }
        // Rows are rebuilt on every pass, so old rows must go first or they would repeat.
        container.removeAllViews();
        WidgetEnvironment host = getHost();
        LayoutInflater inflater = host.getInflater();
        String description = getBehaviorDescription();
        if (!StringUtil.isEmpty(description)) {
            View row = inflater.inflate(R.layout.table_text_arrow_item, container, false);
            ((TextView) row.findViewById(R.id.text)).setText(description);
            // The name row opens nothing, so its arrow is hidden.
            hideArrow(row);
            container.addView(row);
        }
        String fromUserId = getBehaviorTitle();
        // Without a person id no messages are listed, but the name row, if any, stays.
        if (StringUtil.isEmpty(fromUserId)) {
            return;
        }
        WidgetNode node = getProperty();
        // Without a groupRule key, the app id serves as the group rule.
        String groupRule = node.hasKey("groupRule") ? node.getString("groupRule") : host.getAppId();
        ArrayList<AppMsg> messages = AppMsg.listByGroupRule(host.getContext(), host.getAppId(),
                UserInfo.getInstance().getUserId(), groupRule, fromUserId);
        // A null list leaves only the name row.
        if (messages == null) {
            return;
        }
        boolean clickable = showsDetail();
        for (AppMsg msg : messages) {
            View row = inflater.inflate(R.layout.table_text_arrow_item, container, false);
            ((TextView) row.findViewById(R.id.text)).setText(getItemLabel(msg));
            if (clickable) {
                // The message id is kept on the row tag so onClick knows which message to open.
                row.setTag(msg.getMsgId());
                row.setOnClickListener(this);
            } else {
                hideArrow(row);
            }
            container.addView(row);
        }
    }

    private static void hideArrow(View row) {
        View arrow = row.findViewById(R.id.arrow);
        if (arrow != null) {
            arrow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // With no behavior configured, a tap does nothing.
        String behaviorId = WidgetHelper.getBehaviorId(getProperty());
        if (!StringUtil.isEmpty(behaviorId)) {
            WidgetEnvironment host = getHost();
            WidgetHelper.openBehavior(host, host.getAppId(), (String) v.getTag(), behaviorId);
        }
    }
}
