/*
 * Shows the name of the organization node chosen in the message's "node" question as a read-only
 * card value. On first inflation loadView makes the value view hold up to two lines, ellipsized at
 * the end, with no arrow; deactivate resolves the node and sets the text.
 */
package cn.rallatra.mforce.widget.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.ContactNode;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class CardNetworkName extends SingleLineFormItem {

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater,
            ViewGroup parent) {
        View view;
        // The view setup below runs only on first inflation; a reused view keeps these settings.
        if (convertView == null) {
            view = super.loadView(convertView, inflater, parent);

            setArrowVisible(false);

            TextView value = getValueView();
            value.setSingleLine(false);
            value.setMaxLines(2);
            value.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            view = super.loadView(convertView, inflater, parent);
        }
        return view;
    }

    @Override
    protected final int getExtraIconRes() {
        return R.drawable.ic_card_network_name;
    }

    @Override
    protected final void deactivate() {
        WidgetEnvironment host = getHost();
        ContactUser area = QuestionUtils.findQuestionByKey(host, "node");
        // Each missing step (no answer, no id, no node) returns early and leaves the previous
        // value text in place.
        if (area == null) {
            return;
        }

        // The user id of the "node" answer is used as the organization node id.
        String nodeId = area.getUserId();
        if (nodeId == null) {
            return;
        }

        ContactNode node = ContactNode.findOrg(host.getContext(), nodeId,
                UserInfo.getInstance().getUserId());
        if (node == null) {
            return;
        }

        String name = node.getName();
        setValueText(name == null ? "" : name);
    }

}
