/*
 * Shows a single-line card whose key text is the copy-to title and, when tapped, opens the message
 * member screen for a chosen set of roles. loadView reads the widget's flags and titles from its
 * property node only when it inflates a new view. getRecipients turns those flags, plus the
 * message's closed status, into the role list, and onClick passes that list and the titles into
 * the member intent.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.MsgMember;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class CardMember extends SingleLineFormItem implements OnClickListener {

    protected boolean editable;
    /**
     * 收件人不允许编辑
     */
    protected boolean disabledEditTo;

    protected boolean toNotNull;

    /**
     * 收件人非显示
     */
    private boolean notDisplayTo;

    /**
     * 显示发起人
     */
    private boolean showCreator;

    private String ccTitle;

    private String creatorTitle;

    private String toTitle;

    @Override
    protected View loadView(View convertView, LayoutInflater inflater,
            ViewGroup parent) {
        View view;
        // Properties are read only on first inflation; a reused view keeps the values read then.
        if (convertView == null) {
            view = super.loadView(convertView, inflater, parent);

            WidgetNode property = getProperty();
            editable = WidgetHelper.isTrueProperty(property, "editAble");
            disabledEditTo = WidgetHelper.isTrueProperty(property,
                    "disabledEditTo");
            toNotNull = WidgetHelper.isTrueProperty(property, "toNotNull");
            notDisplayTo = WidgetHelper
                    .isTrueProperty(property, "notDisplayTo");

            // The key text uses the ccTitle property when it is present and non-empty, otherwise
            // the built-in copy-to string.
            String title = null;
            if (property.hasKey("ccTitle")) {
                title = property.getString("ccTitle");
            }
            if (StringUtil.isEmpty(title)) {
                title = getHost().getContext().getString(R.string.widget_cc);
            }
            setKeyText(title == null ? "" : title);

            // Unlike the key text, these fields stay null when a key is absent and are passed to
            // the member screen as they are.
            if (property.hasKey("creatorTitle")) {
                creatorTitle = property.getString("creatorTitle");
            }
            if (property.hasKey("toTitle")) {
                toTitle = property.getString("toTitle");
            }
            if (property.hasKey("ccTitle")) {
                ccTitle = property.getString("ccTitle");
            }
            showCreator = WidgetHelper.isTrueProperty(property, "showCreator");
        } else {
            view = convertView;
        }

        return view;
    }

    /**
     * Returns null when the card is not editable or the message is closed, and showCreator is off.
     * Otherwise the list holds at most one to-role (checked in the order notDisplayTo, toNotNull,
     * plain), then cc, then creator. Example: editable, open, toNotNull and showCreator set gives
     * [to_not_null, cc, creator]; not editable with showCreator gives [creator].
     */
    protected ArrayList<String> getRecipients(WidgetEnvironment host) {
        ArrayList<String> roles = null;
        boolean closed = !editable;
        if (!closed) {
            // The closed-status check is made only for editable cards.
            closed = QuestionUtils.isClosedStatus(host);
        }
        if (!closed) {
            roles = new ArrayList<String>();
            if (!disabledEditTo) {
                if (notDisplayTo) {
                    roles.add("not_display_to");
                } else if (toNotNull) {
                    roles.add("to_not_null");
                } else {
                    roles.add("to");
                }
            }
            roles.add("cc");
        }
        if (showCreator) {
            if (roles == null) {
                roles = new ArrayList<String>();
            }
            roles.add("creator");
        }
        
        return roles;
    }

    @Override
    protected final int getExtraIconRes() {
        return R.drawable.ic_card_persons;
    }

    protected final boolean isNotDisplayTo() {
        return notDisplayTo;
    }

    @Override
    public void onClick(View v) {
        WidgetEnvironment host = getHost();
        WidgetHelper.startIntentFromWidget(host, MsgMember.createTitledIntent(
                host.getContext(), host.getAppId(), host.getMsgId(),
                getRecipients(host), creatorTitle, toTitle, ccTitle));
    }

}
