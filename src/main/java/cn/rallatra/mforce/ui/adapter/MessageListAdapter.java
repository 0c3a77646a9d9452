/*
 * Renders a list of SchoolInfo records as rows of fourteen kinds, chosen from each record's group
 * name. getItemViewType maps that name to a type number. getView inflates the matching layout only
 * when no view is recycled, keeps a holder in the view's tag and fills it from the record. Image,
 * audio and file rows look up the first reply attachment for the record's group id in the map
 * given to setRepliesByMsgId. They wrap it with the record into an Attachment before binding their
 * view. The list shows nothing until setItemList is called, and release drops the caches and
 * shared lists.
 */
package cn.rallatra.mforce.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.ApplicationInfo;
import cn.rallatra.mforce.extend.school.data.Publisher;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.db.MsgAttachment;
import cn.rallatra.mforce.logic.message.Attachment;
import cn.rallatra.mforce.logic.message.SchoolInfo;
import cn.rallatra.mforce.ui.fragment.ImageClickListener;
import cn.rallatra.mforce.ui.view.CardInfoView;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.rallatra.mforce.ui.view.ProgressBarView;
import cn.rallatra.mforce.ui.view.ProgressTextView;
import cn.rallatra.mforce.ui.view.ReplyAudioView;
import cn.rallatra.mforce.ui.view.ReplyFileView;
import cn.rallatra.mforce.ui.view.ReplyImageView;
import cn.rallatra.mforce.utils.BitmapCache;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MessageListAdapter extends BaseListAdapter2 {
    private LayoutInflater inflater;
    private Context context;

    /**
     * This id is handed to every audio row as its selected id.
     */
    private String sourceId;
    /**
     * This is set as the user id of every Attachment built for reply rows.
     */
    private String ownerId;
    private View.OnClickListener clickListener;
    /**
     * The field is boxed so that null means setShowFlag has not run yet.
     */
    private Boolean showFlag;
    /**
     * This bitmap cache is handed to image rows. It is created from the application context and
     * dropped by release.
     */
    private BitmapCache mediaHelper;

    /**
     * These progress lists are shared by all file rows and all image rows respectively. Each is
     * created on first use and handed to every bound view.
     */
    private ArrayList<WeakReference<ProgressBarView>> progressBars;
    private ArrayList<WeakReference<ProgressTextView>> progressTexts;
    /**
     * Holds attachment ids already bound by image or audio rows. The first bind of an id passes
     * true for resend binding, and later binds pass false.
     */
    private ArrayList<String> seenKeys;
    private ImageClickListener fragment;

    /**
     * Reply attachments are keyed by message id, and only the first entry of each list is ever
     * used.
     */
    private HashMap<String, ArrayList<MsgAttachment>> repliesByMsgId;
    private List<? extends SchoolInfo> items;

    public MessageListAdapter(Context context, String ownerId) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.mediaHelper = new BitmapCache(context.getApplicationContext());
        this.ownerId = ownerId;
    }

    /**
     * Returns the record's publisher. When none is set, it parses one from a non-empty remark, and
     * gives null if neither yields a publisher.
     */
    private static Publisher extractSchoolInfo(SchoolInfo info) {
        Publisher manager = info.getManager();
        if (manager == null) {
            String remark = info.getRemark();
            if (!StringUtil.isEmpty(remark)) {
                manager = Publisher.parsePublisher(remark);
            }
        }

        return manager;
    }

    /**
     * Combines a record and its optional first reply into an Attachment for the reply views.
     * Sender id, type and avatar come from the publisher, and without one the sender type defaults
     * to 1. With no reply attachment only the record fields are set, so the attachment id, type,
     * file and status stay unset.
     */
    private Attachment buildMessage(MsgAttachment attachment, SchoolInfo info) {
        Attachment msg = new Attachment();
        msg.setUserId(ownerId);
        boolean typeSet = false;
        Publisher manager = extractSchoolInfo(info);
        if (manager != null) {
            msg.setFromUserId(manager.getId());
            typeSet = true;
            msg.setFromUserType(ContactManager.parseIntOrOne(manager.getType()));
            msg.setAvatar(manager.getAvatar());
        }
        if (!typeSet) {
            msg.setFromUserType(1);
        }

        // A missing or unparsable creation time leaves the show time unset.
        String ts = info.getCreateTime();

        if (!StringUtil.isEmpty(ts)) {
            Date d = TimeFormatUtil.parseGmtTime(ts);
            if (d != null) {
                msg.setShowTime(TimeFormatUtil.formatRelativeTime(context, d.getTime()));
            }
        }
        msg.setTitle(info.getOrgId());

        msg.setMsgId(info.getGroupId());
        if (attachment != null) {
            msg.setAttachmentId(attachment.getAId());
            msg.setType(attachment.getType());
            msg.setFileName(attachment.getFileName());
            msg.setLength(attachment.getLength());
            msg.setLocalUri(attachment.getLocalUri());
            msg.setRemoteUri(attachment.getRemoteUri());
            msg.setStatus(attachment.getStatus());
            msg.setViewStatus(attachment.getViewStatus());
            msg.setThumbStatus(attachment.getThumbStatus());
        }

        return msg;
    }

    /**
     * Fills the title, relative time and avatar shared by plain title rows and text reply rows.
     * The time is written only when a creation time is present, and an unparsable one blanks it.
     */
    private void bindTitleItem(int position, BaseMessageHolder holder, Context context) {
        SchoolInfo info = (SchoolInfo) getItem(position);
        String title = info.getOrgId();
        holder.titleText.setText(title);

        String ts = info.getCreateTime();
        String timeShow = null;
        if (!StringUtil.isEmpty(ts)) {
            Date d = TimeFormatUtil.parseGmtTime(ts);
            if (d != null) {
                timeShow = TimeFormatUtil.formatRelativeTime(context, d.getTime());
                holder.timeText.setText(timeShow != null ? timeShow : "");
            } else {
                holder.timeText.setText("");
            }
        }

        Publisher manager = extractSchoolInfo(info);
        ImageDisplay.displayContact(holder.avatar, manager);
    }

    /**
     * Returns null when the id is empty, no map is set, the map is empty, or the id has no
     * non-empty list.
     */
    private MsgAttachment findFirstReply(String msgId) {
        MsgAttachment attachment = null;
        if (!StringUtil.isEmpty(msgId) && repliesByMsgId != null && !repliesByMsgId.isEmpty()) {
            ArrayList<MsgAttachment> replies = repliesByMsgId.get(msgId);
            if (replies != null && !replies.isEmpty()) {
                attachment = replies.get(0);
            }
        }

        return attachment;
    }

    @SuppressLint("CutPasteId")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent, int type) {
        // The row type is derived here from the record's group name through getItemViewType.
        int viewType = getItemViewType(position);
        switch (viewType) {
        // TITLE_ITEM without content, TITLE_TIME_ITEM
        case 2:
        // The holder for plain title rows never looks up a send-status view, so that field stays
        // null.
        case 8: {
            // A holder is built only for a freshly inflated view, because recycled views already
            // carry one in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.msg_list_item_normal, parent, false);

                BaseMessageHolder tag = new BaseMessageHolder();
                tag.avatar = (ContactIcon) convertView.findViewById(R.id.icon);
                tag.titleText = (TextView) convertView.findViewById(R.id.title);
                tag.timeText = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(tag);
            }
            BaseMessageHolder tag = (BaseMessageHolder) convertView.getTag();
            bindTitleItem(position, tag, context);
            break;
        }
        // title/content/badge variants
        case 3:
        case 4:
        case 5:
        case 6:
        // Content rows with a badge and an activity line share one layout. Types 3 and 4 differ
        // from the rest only in hiding the time further down.
        case 7: {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_msg_item_normal, parent, false);
                MessageNumberHolder tag = new MessageNumberHolder();
                tag.avatar = (ContactIcon) convertView.findViewById(R.id.icon);
                tag.titleText = (TextView) convertView.findViewById(R.id.title);
                tag.timeText = (TextView) convertView.findViewById(R.id.time);
                tag.contentText = (TextView) convertView.findViewById(R.id.content);
                tag.activityText = (TextView) convertView.findViewById(R.id.activity);
                tag.notifyNumber = (NotifyNumberView) convertView.findViewById(R.id.notify_num);
                tag.sendStatus = (ImageView) convertView.findViewById(R.id.send_status);
                convertView.setTag(tag);
            }

            MessageNumberHolder tag = (MessageNumberHolder) convertView.getTag();
            Context context = this.context;
            SchoolInfo info = (SchoolInfo) getItem(position);
            String title = info.getOrgId();
            tag.titleText.setText(title);

            String code = info.getCode();
            if (!StringUtil.isEmpty(code)) {
                // The content goes through the media-preview helper, with the localized image
                // label, before it is shown.
                code = NetworkUtils2.buildMediaPreview(code, context.getString(R.string.media_image));
                tag.contentText.setText(code);
            } else {
                tag.contentText.setText("");
            }

            String ts = info.getCreateTime();
            if (!StringUtil.isEmpty(ts)) {
                Date d = TimeFormatUtil.parseGmtTime(ts);
                if (d != null) {
                    String timeShow = TimeFormatUtil.formatRelativeTime(context, d.getTime());
                    tag.timeText.setText(timeShow != null ? timeShow : "");
                } else {
                    tag.timeText.setText("");
                }
            }

            // The record's type value is shown as the badge count.
            tag.notifyNumber.setCount(info.getType());

            Publisher manager = extractSchoolInfo(info);
            ImageDisplay.displayContact(tag.avatar, manager);

            // The activity line names the owner, taken from the record or parsed from its
            // update-time string. Owners of type APP are drawn in the link color and others in the
            // secondary color.
            Publisher owner = info.getOwner();
            if (owner == null) {
                ts = info.getUpdateTime();
                if (!StringUtil.isEmpty(ts)) {
                    owner = Publisher.parsePublisher(ts);
                }
            }

            if (owner != null) {
                title = owner.getName();
                tag.activityText.setText(title != null ? title : "");
                tag.activityText.setVisibility(View.VISIBLE);
                if ("APP".equals(owner.getType())) {
                    tag.activityText.setTextColor(context.getResources().getColor(R.color.link_text_color));
                } else {
                    tag.activityText.setTextColor(context.getResources().getColor(R.color.second_text_color));
                }
            } else {
                tag.activityText.setVisibility(View.GONE);
            }

            // A level of -14 marks the row as failed and shows the failure icon.
            if (-14 == info.getLevel()) {
                tag.sendStatus.setImageResource(R.drawable.ico_fail);
                tag.sendStatus.setVisibility(View.VISIBLE);
            } else {
                tag.sendStatus.setVisibility(View.GONE);
            }

            // The time is hidden for types 3 and 4 and never set visible again here. This relies
            // on views being recycled per view type.
            if (viewType == 3 || viewType == 4) {
                tag.timeText.setVisibility(View.GONE);
            }

            break;
        }
        // GROUP_ITEM
        case 9: {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                SectionTitleHolder tag = new SectionTitleHolder();
                tag.titleText = (TextView) convertView.findViewById(R.id.section_title);
                convertView.setTag(tag);
            }

            SectionTitleHolder tag = (SectionTitleHolder) convertView.getTag();
            SchoolInfo info = (SchoolInfo) getItem(position);
            // A null record still gives an empty title instead of failing.
            String title = info != null ? info.getOrgId() : null;
            tag.titleText.setText(title != null ? title : "");
            break;
        }
        // APP
        case 10: {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.app_info_card, parent, false);
                CardInfoHolder tag = new CardInfoHolder();
                tag.cardInfo = (CardInfoView) convertView.findViewById(R.id.card_info_view);
                convertView.setTag(tag);
            }
            CardInfoHolder tag = (CardInfoHolder) convertView.getTag();
            // The card is hidden when the code is empty or cannot be parsed into app info.
            // Otherwise it shows the installed state from setShowFlag and binds the shared click
            // listener.
            String code = ((SchoolInfo) getItem(position)).getCode();
            if (StringUtil.isEmpty(code)) {
                tag.cardInfo.setVisibility(View.GONE);
            } else {
                ApplicationInfo info = ApplicationInfo.parse(code);

                if (info == null) {
                    tag.cardInfo.setVisibility(View.GONE);
                } else {
                    tag.cardInfo.setVisibility(View.VISIBLE);
                    tag.cardInfo.setInstalled(showFlag);
                    tag.cardInfo.bind(info, clickListener);
                }
            }
            break;
        }
        // TITLE_BAGE_ITEM
        case 11: {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.form_item_single, parent, false);

                FormItemHolder tag = new FormItemHolder();

                tag.keyText = (TextView) convertView.findViewById(R.id.key);
                tag.valueText = (TextView) convertView.findViewById(R.id.value);
                tag.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(tag);
            }

            FormItemHolder tag = (FormItemHolder) convertView.getTag();
            SchoolInfo info = (SchoolInfo) getItem(position);
            // A form row shows the org id as its key and the numeric type as its value, and the
            // arrow is always shown.
            String title = info.getOrgId();
            tag.keyText.setText(title);

            String code = String.valueOf(info.getType());
            tag.valueText.setText(code);

            tag.arrowIcon.setVisibility(View.VISIBLE);
            break;
        }
        // IMAGE
        case 12: {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.app_msg_reply_list_item_image, parent, false);

                ReplyImageHolder tag = new ReplyImageHolder();
                tag.imageView = (ReplyImageView) convertView.findViewById(R.id.widget_container);
                convertView.setTag(tag);
            }
            ReplyImageHolder tag = (ReplyImageHolder) convertView.getTag();
            SchoolInfo info = (SchoolInfo) getItem(position);
            MsgAttachment attachment = findFirstReply(info.getGroupId());
            Attachment message = buildMessage(attachment, info);

            // This list is created by the first image row and then shared by all image rows until
            // release.
            if (progressTexts == null) {
                progressTexts = new ArrayList<WeakReference<ProgressTextView>>();
            }

            if (seenKeys == null) {
                seenKeys = new ArrayList<String>();
            }
            // Resend binding is passed only the first time an attachment id is seen. A missing
            // reply gives a null id, which is tracked like any other, so only the first such row
            // gets true.
            boolean bindResend = true;
            String key = message.getAttachmentId();

            if (seenKeys.contains(key)) {
                bindResend = false;
            } else {
                seenKeys.add(key);
            }

            tag.imageView.bindMessage(message, progressTexts, fragment, info.getLevel(),
                    mediaHelper, bindResend);

            break;
        }
        // AUDIO
        case 13: {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.app_msg_reply_list_item_audio, parent, false);

                ReplyAudioHolder tag = new ReplyAudioHolder();
                tag.audioView = (ReplyAudioView) convertView.findViewById(R.id.widget_container);
                convertView.setTag(tag);
            }
            ReplyAudioHolder holder = (ReplyAudioHolder) convertView.getTag();
            SchoolInfo info = (SchoolInfo) getItem(position);
            MsgAttachment attachment = findFirstReply(info.getGroupId());
            Attachment message = buildMessage(attachment, info);

            // 当前选中音频View
            holder.audioView.setSelectedId(sourceId);

            // Audio rows use the same seen-id list as image rows, so an id already bound as an
            // image counts as seen here too.
            String key = message.getAttachmentId();

            if (seenKeys == null) {
                seenKeys = new ArrayList<String>();
            }

            boolean bindResend = true;
            if (seenKeys.contains(key)) {
                bindResend = false;
            } else {
                seenKeys.add(key);
            }
            holder.audioView.bindMessage(message, fragment, bindResend);
            break;
        }
        // FILE
        case 14: {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.app_msg_reply_list_item_file, parent, false);

                ReplyFileHolder tag = new ReplyFileHolder();
                tag.fileView = (ReplyFileView) convertView.findViewById(R.id.widget_container);
                convertView.setTag(tag);
            }
            ReplyFileHolder tag = (ReplyFileHolder) convertView.getTag();
            SchoolInfo info = (SchoolInfo) getItem(position);
            MsgAttachment attachment = findFirstReply(info.getGroupId());
            Attachment message = buildMessage(attachment, info);
            // A single progress list is shared by all file rows.
            if (progressBars == null) {
                progressBars = new ArrayList<WeakReference<ProgressBarView>>();
            }

            tag.fileView.bindMessage(message, progressBars);
            break;
        }
        // TEXT
        case 15:
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.app_msg_reply_list_item_normal, parent, false);

                ReplyMessageHolder tag = new ReplyMessageHolder();
                tag.avatar = (ContactIcon) convertView.findViewById(R.id.icon);
                tag.timeText = (TextView) convertView.findViewById(R.id.time);
                tag.titleText = (TextView) convertView.findViewById(R.id.title);
                tag.contentText = (TextView) convertView.findViewById(R.id.content);
                tag.sendStatus = (ImageView) convertView.findViewById(R.id.send_status);

                convertView.setTag(tag);
            }
            ReplyMessageHolder tag = (ReplyMessageHolder) convertView.getTag();
            Context context = this.context;
            // Title, time and avatar are filled as for plain title rows, and then the content and
            // the failure icon are added.
            bindTitleItem(position, tag, context);

            SchoolInfo info = (SchoolInfo) getItem(position);
            String code = info.getCode();

            // 显示内容
            if (!StringUtil.isEmpty(code)) {
                code = NetworkUtils2.buildMediaPreview(code, context.getString(R.string.media_image));
                // Unlike content rows, the preview is applied through setMediaPreview, which also
                // receives the context.
                NetworkUtils2.setMediaPreview(context, tag.contentText, code);
            } else {
                tag.contentText.setText("");
            }

            if (-14 == info.getLevel()) {
                tag.sendStatus.setImageResource(R.drawable.ico_fail);
                tag.sendStatus.setVisibility(View.VISIBLE);
            } else {
                tag.sendStatus.setVisibility(View.GONE);
            }

            break;
        }

        return convertView;
    }

    /**
     * Clears the static bitmap cache, then empties and drops the progress lists, the reply map and
     * the item list. The setters store the map and the list directly, so the caller's own objects
     * are emptied. Afterwards the adapter reports zero rows.
     */
    public final void release() {
        if (mediaHelper != null) {
            BitmapCache.clearCache();
            mediaHelper = null;
        }

        if (progressBars != null) {
            progressBars.clear();
            progressBars = null;
        }

        if (progressTexts != null) {
            progressTexts.clear();
            progressTexts = null;
        }

        if (repliesByMsgId != null) {
            repliesByMsgId.clear();
            repliesByMsgId = null;
        }

        if (items != null) {
            items.clear();
            items = null;
        }
    }

    public final void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public final void setFragment(ImageClickListener fragment) {
        this.fragment = fragment;
    }

    public final void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public final void setRepliesByMsgId(HashMap<String, ArrayList<MsgAttachment>> repliesByMsgId) {
        this.repliesByMsgId = repliesByMsgId;
    }

    public void setItemList(List<? extends SchoolInfo> items) {
        this.items = items;
    }

    /**
     * Only the first call takes effect, because once the flag is non-null later calls are ignored.
     */
    public final void setShowFlag(boolean flag) {
        if (showFlag == null) {
            showFlag = flag;
        }
    }

    /**
     * Group rows, type 9, are the header type.
     */
    @Override
    protected final boolean isHeaderType(int type) {
        return type == 9;
    }

    /**
     * App card rows are never selectable, on top of whatever the base rule decides.
     */
    @Override
    protected final boolean isSelectable(int position, int type) {
        return super.isSelectable(position, type) && type != 10;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows.
        if (items != null && !items.isEmpty()) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (items != null && !items.isEmpty()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types run from 2 up to 15, so this count must stay above the largest value
        // getItemViewType returns.
        return 16;
    }

    /**
     * Maps the record's group name to a row type. TITLE_ITEM becomes 2 without code and 3 with it,
     * and any unknown name falls back to 3. For example, a record named AUDIO gets 13 and is drawn
     * with the audio reply layout.
     */
    @Override
    public int getItemViewType(int position) {
        SchoolInfo info = (SchoolInfo) getItem(position);
        String name = info.getGroupName();
        int type = 3;
        if ("TITLE_ITEM".equals(name)) {
            if (StringUtil.isEmpty(info.getCode())) {
                type = 2;
            } else {
                type = 3;
            }
        } else if ("TITLE_CONTENT_ITEM".equals(name)) {
            type = 4;
        } else if ("TITLE_CONTENT_TIME_ITEM".equals(name)) {
            type = 5;
        } else if ("TITLE_CONTENT_BAGE_COMMENT_TIME_ITEM".equals(name)) {
            type = 7;
        } else if ("TITLE_CONTENT_BAGE_ITEM".equals(name)) {
            type = 6;
        } else if ("TITLE_TIME_ITEM".equals(name)) {
            type = 8;
        } else if ("GROUP_ITEM".equals(name)) {
            type = 9;

        } else if ("APP".equals(name)) {
            type = 10;
        } else if ("TITLE_BAGE_ITEM".equals(name)) {
            type = 11;
        } else if ("IMAGE".equals(name)) {
            type = 12;
        } else if ("AUDIO".equals(name)) {
            type = 13;
        } else if ("FILE".equals(name)) {
            type = 14;
        } else if ("TEXT".equals(name)) {
            type = 15;
        } else {
            type = 3;
        }

        return type;
    }

}
