/*
 * Renders a card header with a sender's avatar, name and relative time, and lays out child widgets
 * indented past the avatar. loadView inflates once and, if the host has no app info yet, sends a
 * request through a lazily created MessageSender. deactivate later fills the header from the
 * host's app info and ContactCache, once per instance. onStart destroys the sender, so the next
 * loadContact builds a fresh one. The package-level static helpers set drawables, arrows and right
 * padding on arbitrary views.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.ChildrenWidget;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class ContactCard extends ChildrenWidget implements ResultListener2 {
    /**
     * Created on the first loadContact and reused after that; destroyed and cleared in onStart.
     */
    private MessageSender contactLoader;
    /**
     * One instance shared by every ordinary child view, built on first use in addChildView.
     */
    private LinearLayout.LayoutParams iconLayoutParams;
    /**
     * Shared by all question-detail children and built lazily, like iconLayoutParams.
     */
    private LinearLayout.LayoutParams avatarLayoutParams;
    private ContactIcon icon;
    private TextView titleView;
    private TextView timeView;
    /**
     * Sender id taken from the host's app info in deactivate; null until deactivate has run.
     */
    private String userId;
    /**
     * Guards deactivate so the header is filled only once per instance.
     */
    protected boolean isExpanded;

    /**
     * Bounds are set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
     * draws with whatever bounds the drawable has, and without them the image does not show.
     * Passing null for the other three sides clears any top, right or bottom drawable.
     */
    static void setLeftDrawable(Context context, TextView view, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        view.setCompoundDrawables(drawable, null, null, null);
        view.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.drawable_padding));
    }

    /**
     * Adds the arrow as the last child of a LinearLayout, vertically centred, with a left margin
     * equal to the card's right padding. For any other view type the image is created and then
     * dropped.
     */
    static void appendArrow(View view) {
        Context context = view.getContext();
        ImageView arrow = new ImageView(context);
        arrow.setImageResource(R.drawable.ic_arrow_normal);
        if (view instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) view;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.widget_card_item_padding_right);
            params.gravity = Gravity.CENTER_VERTICAL;
            layout.addView(arrow, params);
        }
    }

    @Override
    protected View loadView(View view, LayoutInflater inflater,
            ViewGroup parent) {
        // Fields are bound only on first inflation. A recycled view is returned unchanged, and
        // icon, titleView and timeView keep pointing at the first inflated view.
        if (view == null) {
            view = inflater.inflate(R.layout.widget_card, parent, false);
            icon = (ContactIcon) view.findViewById(R.id.widget_icon);
            // isIconClickable is consulted only here, at inflation, so an override takes effect
            // only for views inflated afterwards.
            if (isIconClickable()) {
                icon.setOnClickListener(new IconClickListener(this));
            }
            titleView = (TextView) view.findViewById(R.id.widget_title_text);
            timeView = (TextView) view.findViewById(R.id.widget_time);
            final WidgetEnvironment host = getHost();
            // With no app info on the host, a request is built from the host's app, behavior and
            // message ids, typed "3005", and sent without forcing. onResult is empty, so this
            // class does nothing with the reply itself.
            if (host.getAppInfo() == null) {
                MqttMessage msg = new MqttMessage();
                msg.setAppId(host.getAppId());
                msg.setBehaviorId(host.getBehaviorId());
                msg.setId(host.getMsgId());
                msg.setType("3005");
                NetworkUtils2.prepareMessage(msg);
                loadContact(msg, false);
            }
            bindChildrenContainer(view);
        }
        return view;
    }

    protected final void setIconResource(int resId) {
        icon.setImageResource(resId);
    }

    @Override
    protected final void addChildView(View view, final Widget widget) {
        // Left margin = icon size + icon right margin. For example, a 48px icon with a 12px margin
        // indents every ordinary child by 60px.
        if (iconLayoutParams == null) {
            iconLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            final Resources res = getHost().getContext().getResources();
            iconLayoutParams.leftMargin = res
                    .getDimensionPixelSize(R.dimen.user_icon_normal_size)
                    + res.getDimensionPixelSize(R.dimen.widget_card_icon_margin_right);
        }
        // Right padding is applied to every child except these five widget types.
        if (!(widget instanceof CardKindEt) && !(widget instanceof QuestionDetailFragment)
                && !(widget instanceof CardKindZn) && !(widget instanceof CardKindVg)
                && !(widget instanceof CardListWidget)) {
            setRightPadding(view, view.getContext());
        }
        // Question-detail widgets are indented by half the icon size, e.g. 24px for a 48px icon.
        // Because one params object is set on many views, changing it affects all of them.
        if (widget instanceof QuestionDetailFragment || widget instanceof QuestionDetailCard) {
            if (avatarLayoutParams == null) {
                avatarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                final Resources resources = getHost().getContext().getResources();
                avatarLayoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.user_icon_normal_size) / 2;
            }
            view.setLayoutParams(avatarLayoutParams);
        } else {
            view.setLayoutParams(iconLayoutParams);
        }
        super.addChildView(view, widget);
    }

    static void setRightPadding(View view, Context context) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                context.getResources().getDimensionPixelSize(
                        R.dimen.widget_card_item_padding_right),
                view.getPaddingBottom());
    }

    /**
     * Gives the value box of an editable card row the card's right padding, keeping the other
     * three sides.
     */
    static void setEditPadding(View view) {
        setRightPadding(view, view.getContext());
    }

    /**
     * forceLoad is passed straight to sendAndNotify. The progress dialog and this card as result
     * listener are fixed when the sender is first created.
     */
    protected final void loadContact(MqttMessage msg, boolean forceLoad) {
        if (contactLoader == null) {
            WidgetEnvironment host = getHost();
            Context context = host.getContext();
            contactLoader = new MessageSender(host, new ProgressDialogCallback(
                    context), this);
        }
        contactLoader.sendAndNotify(msg, forceLoad);
    }

    @Override
    public final void onResult(MessageSender sender, String type, String json) {
    }

    protected final void setTitle(String title) {
        if (titleView != null) {
            if (title == null) {
                title = "";
            }
            titleView.setText(title);
        }
    }

    /**
     * The sender is destroyed before super.onStart runs, so a later loadContact creates a new one.
     */
    @Override
    protected final void onStart() {
        if (contactLoader != null) {
            contactLoader.destroy();
            contactLoader = null;
        }
        super.onStart();
    }

    protected boolean isIconClickable() {
        return true;
    }

    protected final String getUserId() {
        return this.userId;
    }

    @Override
    protected final boolean isCacheable() {
        return false;
    }

    @Override
    protected void deactivate() {
        // The body runs once: isExpanded stays true afterwards, so later calls do nothing.
        if (!isExpanded) {
            isExpanded = true;
            final WidgetEnvironment host = getHost();
            final Context context = host.getContext();
            final MqttMessage msg = host.getAppInfo();
            final String lastUserId = msg.getFromUserId();
            final String currUserId = UserInfo.getInstance().getUserId();
            final ContactCache cache = ContactCache.getInstance(context, currUserId);
            // The one sender id is preloaded before it is read back from the cache. If no contact
            // is found, the header falls back to an empty name and the default person image.
            cache.preload(new String[]{lastUserId});
            final ContactInfo2 contactInfo = cache.getContact(lastUserId);
            if (contactInfo != null) {
                String name = contactInfo.getName();
                titleView.setText(name != null ? name : "");
                // Icon type -1 is used when the sender is the signed-in user; otherwise the cached
                // contact's type is used.
                icon.setIconByType(StringUtil.equalsNonNull(lastUserId, currUserId) ? -1
                        : contactInfo.getType(), lastUserId, contactInfo.getAvatar());
            } else {
                titleView.setText("");
                UiUtils.setDefaultPersonImage(icon);
            }
            // Recorded even when the contact lookup failed, so getUserId reflects the sender
            // regardless.
            userId = lastUserId;
            String createTime = msg.getCreateTime();
            // An empty create time blanks the time view instead of being parsed.
            if (!StringUtil.isEmpty(createTime)) {
                timeView.setText(TimeFormatUtil.formatRelativeDateTime(context,
                        TimeFormatUtil.parseGmtTime(createTime).getTime()));
            } else {
                timeView.setText("");
            }
            /**
             * 描述信息
             * 1：语音；2：作品；3：读后感；4：怎么做
             */
            String extensionType = msg.getExtensionType();
            // Only extension types "1" to "4" produce a title. Any other value, including null,
            // sends nothing to the host.
            String title = null;
            if ("1".equals(extensionType)) {
                title = context
                        .getString(R.string.widget_detail_title_fmt, context
                                .getString(R.string.widget_grow_speech));
            } else if ("2".equals(extensionType)) {
                title = context
                        .getString(R.string.widget_detail_title_fmt, context
                                .getString(R.string.widget_grow_works));
            } else if ("3".equals(extensionType)) {
                title = context
                        .getString(R.string.widget_detail_title_fmt, context
                                .getString(R.string.widget_grow_book_report));
            } else if ("4".equals(extensionType)) {
                title = context
                        .getString(R.string.widget_detail_title_fmt, context
                                .getString(R.string.widget_grow_how));
            }
            if (title != null) {
                // The title reaches the host as event 1005, with this card as the sender.
                getHost().sendMessage(this,
                        1005, title);
            }
        }
    }
}
