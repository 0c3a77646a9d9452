/*
 * Shows a row of tag buttons and records the chosen tag and grouping in the message. The list
 * always starts with a local share tag whose id is cleared, followed by tags parsed from JSON. In
 * loadView these come from the event_tag argument; in onPrepare they come from the same JSON, but
 * only when the message's grouping names a stored message with an extension type. renderTags
 * rebuilds the buttons and selects the first tag, onClick moves the selection, and submitData
 * writes the grouping and the selected tag's id.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.message.Behavior;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

public class TagSelectorFragment extends Widget implements View.OnClickListener {
    /**
     * JSON list of Behavior tags taken from the event_tag argument in loadView and parsed again by
     * onPrepare.
     */
    private String eventTagsJson;
    private LinearLayout tagContainer;
    private ArrayList<Behavior> tags;
    private LinearLayout.LayoutParams buttonParams;
    /**
     * Reset to the first tag by every renderTags call with a non-empty list and changed by
     * onClick; its id goes into the message as the extension type.
     */
    private Behavior selectedTag;
    private String grouping;

    /**
     * Replaces the current list and buttons; with a null or empty list the container stays empty
     * and selectedTag keeps its old value.
     */
    private void renderTags(ArrayList<Behavior> tags2, Context context) {
        tags = tags2;
        tagContainer.removeAllViews();
        Resources res = context.getResources();
        if (!(tags == null || tags.isEmpty())) {
            // One LayoutParams object is built on first use and passed to every button added
            // afterwards.
            if (buttonParams == null) {
                buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonParams.leftMargin = res.getDimensionPixelOffset(R.dimen.usual_padding_left);
                buttonParams.weight = 1.0f;
                buttonParams.gravity = Gravity.CENTER_VERTICAL;
            }
            int i = 0;
            for (Behavior item : tags) {
                Button tagButton = new Button(context);
                tagButton.setBackgroundResource(R.drawable.bg_new_event_tag);
                tagButton.setText(item.getName());
                // Each button carries its 1-based position as both id and tag; onClick subtracts
                // 1, e.g. the third button has tag 3 and selects tags.get(2).
                tagButton.setId(i + 1);
                tagButton.setTag(i + 1);
                tagButton.setGravity(Gravity.CENTER);
                tagButton.setOnClickListener(this);
                if (i == 0) {
                    tagButton.setSelected(true);
                    selectedTag = item;
                    tagButton.setTextColor(res.getColor(R.color.white_color));
                } else {
                    tagButton.setTextColor(res.getColor(R.color.event_new_tag_text_color));
                }
                // The last button also gets the right padding margin; earlier buttons get no right
                // margin.
                if (i == tags.size() - 1) {
                    buttonParams.rightMargin = res.getDimensionPixelOffset(R.dimen.usual_padding_right);
                    buttonParams.leftMargin = res.getDimensionPixelOffset(R.dimen.usual_padding_left);
                } else {
                    buttonParams.rightMargin = 0;
                }
                i++;
                tagContainer.addView(tagButton, buttonParams);
            }

        }
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            WidgetEnvironment environment = getHost();
            Context context = environment.getContext();
            view = inflater.inflate(R.layout.new_event_tag_selector, container, false);
            tagContainer = (LinearLayout) view.findViewById(R.id.widget_children);
            Bundle arg = environment.getArguments();
            // The grouping from the arguments is kept for submitData until onPrepare replaces it
            // with the message's grouping.
            if (arg.containsKey("grouping")) {
                grouping = arg.getString("grouping");
            }
            tags = new ArrayList<>();
            Behavior share = new Behavior();
            share.clearId();
            share.setName(context.getString(R.string.widget_share));
            // The share tag is first, so renderTags selects it by default.
            tags.add(share);
            if (arg.containsKey("event_tag")) {
                eventTagsJson = arg.getString("event_tag");
            }
            if (!StringUtil.isEmpty(eventTagsJson)) {
                Type type = new InitialTagTypeToken(this).getType();
                LinkedList<Behavior> tags3 = GsonHolder.getGsonExcludeStatic().fromJson(eventTagsJson, type);
                // JSON that parses to null or an empty list hides the whole selector, though the
                // share tag is still rendered inside it.
                if (tags3 == null || tags3.isEmpty()) {
                    view.setVisibility(View.GONE);
                } else {
                    tags.addAll(tags3);
                }
            }
            renderTags(tags, context);
        }
        return view;
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        super.onPrepare(state);
        MqttMessage msg = state.getMessageContent();
        WidgetEnvironment environment = getHost();
        Context context = environment.getContext();
        // The message's grouping replaces any value from the arguments, even when it is empty.
        grouping = msg.getGrouping();
        tags = new ArrayList<>();
        Behavior share = new Behavior();
        share.clearId();
        share.setName(context.getString(R.string.widget_share));
        tags.add(share);


        // Every path starts over with only the share tag, so any earlier selection goes back to
        // it.
        if (StringUtil.isEmpty(grouping)) {
            renderTags(tags, context);
        } else {
            // When there is no stored message for the grouping, or its extension type is empty,
            // only the share tag is shown.
            AppMsg am = AppMsg.findByMsgId(context, environment.getAppId(), grouping, UserInfo.getInstance().getUserId());
            if (am == null) {
                renderTags(tags, context);
            } else if (StringUtil.isEmpty(am.getExtensionType())) {
                renderTags(tags, context);
            } else {
                Type type = new LoadedTagTypeToken(this).getType();
                // The extra tags come from eventTagsJson as set in loadView, not from the stored
                // message.
                LinkedList<Behavior> tempTags = GsonHolder.getGsonExcludeStatic().fromJson(eventTagsJson, type);

                if (tempTags == null || tempTags.isEmpty()) {
                    renderTags(tags, context);
                } else {
                    tags.addAll(tempTags);
                    if (!(tags == null || tags.isEmpty())) {
                        renderTags(tags, getHost().getContext());
                    }
                }
            }
        }

    }

    @Override
    protected final boolean submitData(WidgetState state, boolean required) {
        // Submission fails only when there is neither a selected tag nor a grouping.
        if (selectedTag == null && StringUtil.isEmpty(grouping)) {
            return false;
        }
        MqttMessage msg = state.getMessageContent();
        if (!StringUtil.isEmpty(grouping)) {
            msg.setGrouping(grouping);
        }
        if (selectedTag != null) {
            // For the share tag, this is the id left by clearId.
            msg.setExtensionType(selectedTag.getId());
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (!(tags == null || tags.isEmpty() || tagContainer == null)) {
            int len = tags.size();
            // The button's 1-based tag gives the list index; indexes past the end of the list are
            // ignored.
            int selectedIndex = ((Integer) v.getTag()) - 1;
            if (selectedIndex < len) {
                selectedTag = tags.get(selectedIndex);
                int childCount = tagContainer.getChildCount();
                if (selectedIndex <= childCount) {
                    Resources res = getHost().getContext().getResources();
                    // Every button is restyled: the chosen one is selected with white text, and
                    // the rest are unselected.
                    for (int i = 0; i < childCount; i++) {
                        Button b = (Button) tagContainer.getChildAt(i);
                        if (i == selectedIndex) {
                            b.setSelected(true);
                            b.setTextColor(res.getColor(R.color.white_color));
                        } else {
                            b.setSelected(false);
                            b.setTextColor(res.getColor(R.color.second_text_color));
                        }
                    }
                }
            }
        }

    }
}
