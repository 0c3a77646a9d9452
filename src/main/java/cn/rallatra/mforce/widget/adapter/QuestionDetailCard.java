/*
 * Lists the message's media attachments as numbered question items under a title row, and opens an
 * attachment when its row is tapped. createView gives every view it creates this card as click
 * listener and adds a copy context menu. deactivate clears the rows and rebuilds them from the
 * message media on each refresh, tagging each item row with its Media. onClick reads that tag
 * back, finds the matching stored file and opens it either as a file or in the image viewer,
 * depending on its type.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.data.AppMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.utils.FileOpener;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.List;

public class QuestionDetailCard extends ChildViewRecycler implements View.OnClickListener {

    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * The inflated root itself, used as the parent for every row.
     */
    private ViewGroup container;

    public QuestionDetailCard() {
        super();
    }

    @Override
    protected final View createView(int layoutId) {
        View convertView = super.createView(layoutId);
        convertView.setOnClickListener(this);
        UiUtils.enableCopyContextMenu(convertView);
        return convertView;
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_view_list_in_card, parent, false);
            container = (ViewGroup) convertView;
            super.setContainer(container);
        }
        return convertView;
    }

    @Override
    protected final void deactivate() {
        // Rows are recycled before the message check, so a missing message or an empty media list
        // leaves the card empty.
        recycleChildren();
        WidgetEnvironment env = getHost();
        MqttMessage msg = env.getAppInfo();
        if (msg != null) {
            List<AppMessage.Media> list = msg.getMedias();
            if (list == null || list.isEmpty()) {
                return;
            }
            Context context = env.getContext();
            View itemView = obtainView(R.layout.widget_question_detail_title);
            TextView topicTitle = (TextView) itemView.findViewById(R.id.widget_title_text);
            String title = WidgetHelper.getTitle(getProperty());
            // Falls back to the chapter label when the property has no title.
            topicTitle.setText(StringUtil.isEmpty(title) ? context.getString(R.string.widget_chapter) :
                    title);
            // The layout params for the title row are built once and then reused. Their height and
            // left margin come from dimension resources.
            if (itemLayoutParams == null) {
                int height = context.getResources().getDimensionPixelOffset(R.dimen.warn_height);
                itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        height);
                itemLayoutParams.leftMargin = context.getResources().
                        getDimensionPixelOffset(R.dimen.question_title_padding_left);
            }
            container.addView(itemView, itemLayoutParams);
            String status;
            String fileName;
            int index = 0;
            for (AppMessage.Media m : list) {
                // The index counts every media entry, including skipped ones, so each number keeps
                // its list position: if the first entry is deleted, the next shown item is
                // numbered 2.
                ++index;
                status = m.getStatus();
                if (AppManager.isZeroValue(status) || AppManager.isDeleteValue(status)) {
                    continue;
                }
                itemView = obtainView(R.layout.widget_question_detail_list_item);
                fileName = m.getFileName();
                // Only an extension after a non-leading dot is removed: notes.pdf becomes notes,
                // while .profile stays unchanged.
                if (fileName != null && fileName.lastIndexOf('.') > 0) {
                    fileName = fileName.substring(0, fileName.lastIndexOf('.'));
                }
                if (fileName == null) {
                    fileName = "";
                }
                TextView th = (TextView) itemView.findViewById(R.id.widget_form_item_key);
                th.setText(context.getString(R.string.widget_question_item_describe, index, fileName == null ? "" : fileName));
                // onClick reads this Media tag back, and a tap on a row without it does nothing.
                itemView.setTag(m);
                UiUtils.setTextToCopy(itemView, fileName);
                container.addView(itemView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        final AppMessage.Media media = (AppMessage.Media) v.getTag();
        if (media == null) {
            return;
        }
        final String fileUri = media.getFileUri();
        if (StringUtil.isEmpty(fileUri)) {
            return;
        }
        WidgetEnvironment env = getHost();
        Context context = env.getContext();
        // Nothing happens without a network connection, and likewise when the media has no file
        // uri.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }
        String userId = UserInfo.getInstance().getUserId();
        MsgFile mf = MsgFile.findByMsgAndUri(context, env.getAppId(),
                env.getMsgId(), userId, fileUri);
        // Only stored files of type 3 or 0 open; other types and a missing record do nothing.
        if (mf != null) {
            int t = mf.getType();
            if (t == 3) {
                FileOpener.openFile(env, mf.getLocalUri(), mf.getRemoteUri(),
                        mf.getFileName(), mf.getLength(), mf.getType(),
                        3017);
            } else if (t == 0) {
                // The image viewer opens on the images of this app message, filtered by the file's
                // type, with saving enabled.
                Intent intent = ViewImages.createAppImagesIntent(context, env.getAppId(),
                        env.getMsgId(),
                        mf.getType());
                intent = ViewImages.enableSave(intent);
                intent = ViewImages.setTitleBarStrategy(intent, 9);

                WidgetHelper.startIntentFromWidget(env, intent);
            }
        }
    }
}
