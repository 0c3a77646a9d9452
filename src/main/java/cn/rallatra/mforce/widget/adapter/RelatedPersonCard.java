/*
 * Shows the message's related people in a grid and opens the member screen when the area around it
 * is tapped. loadView reads the editing and display flags and the optional titles from the widget
 * property. onSelect stores the size the grid reports and reloads, and deactivate reloads with the
 * last stored size. selectRecipients sorts the supplement list by id and picks up to a limit of
 * "to" then "cc" members whose status is not d, 0 or h. onClick builds the list of categories the
 * member screen should offer.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.MsgMember;
import cn.rallatra.mforce.widget.base.card.CardRelatedPersonView;
import cn.rallatra.mforce.widget.base.card.OnCardItemSelectListener;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 相关人card
 * 
 */
public final class RelatedPersonCard extends Widget implements OnClickListener, OnCardItemSelectListener {

    /**
     * From the editAble property. When true, an empty grid is not hidden, and a tap can request
     * add categories if the message is not closed.
     */
    protected boolean editable;
    
    /**
     * From disabledEditTo. When true, none of the to variants is added to the edit request.
     */
    protected boolean disabledEditTo;
    
    /**
     * From toNotNull. Requests "to_not_null" instead of "to" when notDisplayTo is off.
     */
    protected boolean toNotNull;

    /**
     * From notDisplayTo. Makes selectRecipients skip "to" members and makes onClick request
     * "not_display_to".
     */
    private boolean notDisplayTo;
    
    /**
     * Last size reported through onSelect. It stays 0 until then, which makes loadRelated do
     * nothing.
     */
    protected int state;
    
    private CardRelatedPersonView personGrid;
    
    /**
     * Optional titles passed to the member screen. They stay null when the property lacks the key.
     */
    private String creatorTitle;
    
    private String toTitle;
    
    private String ccTitle;
    
    /**
     * From showCreator. Adds "creator" to the request even when editing is off.
     */
    private boolean showCreator;
    
    /**
     * 从移动支持列表中提取并限制收件人和抄送列表. 传入的列表会先按id升序排序.
     * 
     * @param supplementList 待提取的列表
     * @param limit 返回列表最大个数
     * @param skipTo 是否跳过to列表(不返回to列表元素)
     * @return 收件人 + 抄送列表, 没有时为null
     */
    public static ArrayList<ContactUser> selectRecipients(List<ContactUser> supplementList, 
            int limit, boolean skipTo) {
        ArrayList<ContactUser> recipients = null;
        // Null and empty input both return null, not an empty list.
        if (supplementList == null || supplementList.isEmpty()) {
            return recipients;
        }
        
        // 此处需要的是按id正序排列的支持列表
        Collections.sort(supplementList, new MemberIdComparator());
        // The sort above works in place, so the caller's list is left reordered by id. The "to"
        // and "cc" members are collected separately below.
        ArrayList<ContactUser> toRecipients = null;
        ArrayList<ContactUser> ccMembers = null;
        
        try {
            for (ContactUser recipient : supplementList) {
                if (toRecipients != null && toRecipients.size() > limit) {
                    break;
                }
                
                String recipientType = recipient.getType();
                if (!"to".equals(recipientType) 
                        && !"cc".equals(recipientType)) {
                    // 移动支持提取时只考虑收件/抄送类型
                    continue;
                }
                
                String status = recipient.getStatus();                
                // Entries with status d, 0 or h are dropped for both types.
                if ("d".equals(status)
                    || "0".equals(status)
                    || "h".equals(status)) {
                    continue;
                }
                
                if ("to".equals(recipientType) && skipTo) {
                    // 跳过to列表
                    continue;
                }
                
                ArrayList<ContactUser> accumulateList = null; 
                if ("to".equals(recipientType)) {
                    if (toRecipients == null) {
                        toRecipients = new ArrayList<ContactUser>();
                    }
                    
                    accumulateList = toRecipients;
                } else if ("cc".equals(recipientType)) {
                    if (ccMembers == null) {
                        // 首次赋值ccs列表时不需要一个个遍历验证userId是否有重复
                        ccMembers = new ArrayList<ContactUser>();
                    } else if (ccMembers.size() < limit) {
                        // 在cc列表还没有满时检测cc id是否重复
                        boolean duplicated = false;                                        
                        // Duplicate cc user ids are skipped only while the cc list is below the
                        // limit. The first cc entry is accepted without a check, and "to" entries
                        // are never checked for duplicates.
                        final String userId = recipient.getUserId(); 
                        for (ContactUser ccUser : ccMembers) {
                            String ccUserId = ccUser.getUserId();
                            // A null userId never matches, so cc members without a user id are all
                            // kept.
                            if (userId != null && userId.equals(ccUserId)) {
                                duplicated = true;
                                break;
                            }
                        }                                        
                        if (duplicated) {
                            continue;
                        }
                    }
                    
                    accumulateList = ccMembers;
                }
                
                // Each list is capped at limit entries. With a limit of 3, at most 3 "to" and 3
                // "cc" members are gathered.
                if (accumulateList != null && accumulateList.size() < limit) {
                    accumulateList.add(recipient);                            
                }
            }
        
            // Puts the "to" members first, then fills the remaining slots with "cc" members. For
            // example, a limit of 5 with 2 to and 4 cc members yields the 2 to members plus the
            // first 3 cc members. With 5 to members, no cc member is added.
            if ((toRecipients != null && !toRecipients.isEmpty())
                 || (ccMembers != null && !ccMembers.isEmpty())) {
                recipients = new ArrayList<ContactUser>();
                if (toRecipients != null && !toRecipients.isEmpty()) {
                    recipients.addAll(toRecipients);
                }
                
                if (ccMembers != null && !ccMembers.isEmpty()) {
                    int ccNumber = limit - recipients.size();
                    if (ccNumber > 0) {
                        for (ContactUser ccMember : ccMembers) {
                            recipients.add(ccMember);
                            if (--ccNumber <= 0) {
                                break;
                            }
                        }
                    }
                }
            }
        } finally {
            // Clears only the temporary lists. The returned list holds its own references, so it
            // is not emptied.
            if (toRecipients != null) {
                toRecipients.clear();
            }
            if (ccMembers != null) {
                ccMembers.clear();
            }
        }
        return recipients;
    }

    /** 
     * 加载to/ccs移动支持并刷新到选择view中
     * 
     * @param personLimit 集合大小限制(0 or less 忽略)
     */
    private void loadRelated(int personLimit) {
        // A limit of 0 or less leaves the grid untouched, so nothing loads until onSelect reports
        // a positive size.
        if (personLimit > 0) {
            WidgetEnvironment env = getHost();
            String appId = env.getAppId();
            String msgId = env.getMsgId();
            String userId = UserInfo.getInstance().getUserId();
            Context context = env.getContext();
            final MqttMessage appInfo = getHost().getAppInfo();
            List<ContactUser> supplementList = appInfo != null ? appInfo.getSupplementList() : null;
            ArrayList<ContactUser> members = selectRecipients(supplementList, personLimit, notDisplayTo);
            // With no members, only a non-editable card hides the grid. An editable card leaves
            // its visibility as it is.
            if ((members == null || members.isEmpty()) && !editable) {
                personGrid.setVisibility(View.GONE);
            }
            // 用view类显示在grid中
            String icon = UserInfo.getInstance().getUserId();
            // members may be null here. The current user id is passed as the second argument.
            personGrid.setMembers(members, icon);
        }
    }
    
    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        final View rootView;
        // Properties are read only on a fresh inflate. A recycled view keeps the flags and titles
        // read earlier.
        if (convertView != null) {
            rootView = convertView;
        } else {
            rootView = inflater.inflate(R.layout.widget_card_related_person, parent, false);
            WidgetNode property = getProperty();
            editable = WidgetHelper.isTrueProperty(property, "editAble");
            disabledEditTo = WidgetHelper.isTrueProperty(property, "disabledEditTo");
            toNotNull = WidgetHelper.isTrueProperty(property, "toNotNull");
            notDisplayTo = WidgetHelper.isTrueProperty(property, "notDisplayTo");            
            personGrid = (CardRelatedPersonView) rootView.findViewById(R.id.grid_wrapper);
            View wrapper = (View) personGrid.getParent();
            // Taps on the grid's parent go to onClick, while the grid reports size changes through
            // onSelect.
            wrapper.setOnClickListener(this);
            personGrid.setListener(this);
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
        }
        return rootView;
    }

    @Override
    public final void onSelect(int size) {
        // Storing the size lets later deactivate calls reload with the same limit.
        state = size;
        loadRelated(state);
    }

    @Override
    protected final void deactivate() {
        loadRelated(state);
    }

    @Override
    public final void onClick(View v) {
        WidgetEnvironment env = getHost();
        Context context = env.getContext();
        String appId = env.getAppId();
        String msgId = env.getMsgId();
        
        // Edit categories are requested only for an editable card on a message that ContactUtils
        // does not report as closed.
        boolean needAddPerson = editable 
                && !ContactUtils.isClosedStatus(env);
        ArrayList<String> recipients = null;
        if (needAddPerson) {
            recipients = new ArrayList<String>();
            // At most one to variant is added, with notDisplayTo taking precedence over toNotNull.
            // "cc" is always added when editing.
            if (!disabledEditTo) {
                if (notDisplayTo) {
                    recipients.add("not_display_to");
                } else if (toNotNull) {
                    recipients.add("to_not_null");
                } else {
                    recipients.add("to");
                }
            }
            recipients.add("cc");
        }
        
        // For example, a non-editable card with showCreator requests just "creator", and with
        // neither flag recipients stays null.
        if (showCreator) {
            if (recipients == null) {
                recipients = new ArrayList<String>();
            }
            recipients.add("creator");
        }
        
        Intent i = MsgMember.createTitledIntent(context, appId, msgId, recipients
                , creatorTitle, toTitle, ccTitle);        
        WidgetHelper.startIntentFromWidget(env, i);        
    }

    @Override
    protected final View getDividerTarget() {
        return getWidgetRootView();
    }

}
