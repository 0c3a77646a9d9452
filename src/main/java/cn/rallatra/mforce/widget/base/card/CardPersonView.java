/*
 * Header row showing a card's recipients: one 'to' avatar and up to two 'cc' avatars with their
 * labels, filled from a list of contact users. Child views are looked up in onFinishInflate, so
 * the view must come from a layout containing those ids before bind is called. Each avatar goes
 * through bindIcon, which uses the group's contact cache and falls back to default images.
 */
package cn.rallatra.mforce.widget.base.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送至人员显示
 */
public class CardPersonView extends RelativeLayout {
    private TextView toText;
    private ContactIcon toIcon;

    private TextView ccText;
    private ContactIcon ccIcon;
    private ContactIcon ccTwoIcon;

    public CardPersonView(Context context) {
        super(context);
    }

    public CardPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardPersonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Makes the icon visible and picks its image. A null user gets a generic person image. A user
     * whose id equals the group id gets the current user's signature drawn with type -1. Any other
     * user gets the cached contact's avatar by user type after that id is preloaded, or the
     * default person image when the cache has no entry.
     */
    private void bindIcon(String groupId, ContactUser user, ContactIcon icon) {
        icon.setVisibility(View.VISIBLE);
        if (user == null) {
            icon.setImageResource(R.drawable.ic_person);
        } else {
            String userId = user.getUserId();
            if (StringUtil.equalsNonNull(userId, groupId)) {
                icon.setIconByType(-1, groupId, UserInfo.getInstance().getSignature());
            } else {
                ContactCache strategy = ContactCache.getInstance(getContext(), groupId);
                strategy.preload(new String[]{
                        userId
                });
                ContactInfo2 c = strategy.getContact(userId);
                if (c != null) {
                    icon.setIconByType(ContactManager.parseIntOrOne(
                            user.getUserType()), userId, c.getAvatar());
                } else {
                    UiUtils.setDefaultPersonImage(icon);
                }
            }
        }
    }

    public final void setOnCardClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * With no users, hides the to row and all icons and shows a prompt in the cc label, leaving
     * the whole view's visibility as it was. Otherwise each 'to' user rebinds the same toIcon, so
     * the last one wins, and 'cc' users are collected in order; users of any other type are
     * ignored. If no user is 'to' or 'cc', the whole view is hidden.
     */
    public final void bind(String groupId, List<ContactUser> user) {
        if (user == null || user.isEmpty()) {
            toText.setVisibility(GONE);
            String receiver = "";
            if (StringUtil.isEmpty(receiver)) {
                receiver = getContext().getString(R.string.msg_member_re_add_person);
            }
            ccText.setText(receiver);
            ccText.setVisibility(VISIBLE);
            toIcon.setVisibility(GONE);
            ccIcon.setVisibility(GONE);
            ccTwoIcon.setVisibility(GONE);
        } else {
            List<ContactUser> ccList = null;
            boolean show = false;
            // Reset before the loop so a previous bind's to row does not linger when this list has
            // no 'to' user.
            toText.setVisibility(GONE);
            toIcon.setVisibility(GONE);
            for (ContactUser u : user) {
                String recpType = u.getType();
                if ("to".equals(recpType)) {
                    toText.setVisibility(VISIBLE);
                    toIcon.setVisibility(VISIBLE);
                    bindIcon(groupId, u, toIcon);
                    show = true;
                } else if ("cc".equals(recpType)) {
                    if (ccList == null) {
                        ccList = new ArrayList<ContactUser>();
                    }
                    ccList.add(u);
                    show = true;
                }
            }

            if (ccList != null && !ccList.isEmpty()) {
                ccText.setVisibility(VISIBLE);
                ccIcon.setVisibility(VISIBLE);

                ContactUser u = ccList.get(0);
                bindIcon(groupId, u, ccIcon);
                // Only the first two cc users can be shown; for example, three cc users bind the
                // first two and drop the third.
                if (ccList.size() >= 2) {
                    u = ccList.get(1);
                    bindIcon(groupId, u, ccTwoIcon);
                } else {
                    ccTwoIcon.setVisibility(GONE);
                }
            } else {
                ccText.setVisibility(GONE);
                ccIcon.setVisibility(GONE);
                ccTwoIcon.setVisibility(GONE);
            }
            // When a to avatar is shown the second cc slot is hidden, so one 'to' plus two 'cc'
            // users shows only the 'to' avatar and the first 'cc' avatar.
            if (toIcon.getVisibility() == VISIBLE) {
                ccTwoIcon.setVisibility(GONE);
            }
            if (!show) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Child views are found here, after inflation; calling bind before this would hit unset
     * fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        toText = (TextView) findViewById(R.id.widget_to_text);
        toIcon = (ContactIcon) findViewById(R.id.widget_to);
        ccText = (TextView) findViewById(R.id.widget_cc_text);
        ccIcon = (ContactIcon) findViewById(R.id.widget_cc);
        ccTwoIcon = (ContactIcon) findViewById(R.id.widget_cc_two);
    }
}
