/*
 * Sorts each message in a loaded list into a section key: history, finished or not finished. The
 * first getKey call builds the list of contact ids still unanswered. It takes the messages whose
 * summary equals the current user id and whose media type is not "7", and asks CategoryResolver
 * about them. Each call parses the message's time through the date cache held on the owning
 * AppMsgListAdapter3, which AppMsgTextProvider shares. It compares that time with an instant fixed
 * at the first call and maps the chosen category name through the owner's category map. It can
 * also rewrite a message's media type to "answered", and AppMsgTextProvider reads that value
 * afterwards.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.CategoryResolver;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ContactInfo2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

final class AppMsgCategoryProvider2 extends CategoryKeyResolver2 {
	/**
	 * Filled on the first getKey call and reused from then on, so later changes to the message
	 * list are not seen.
	 */
	private ArrayList<String> unansweredIds;
	final AppMsgListAdapter3 owner;
	private Context context;
	private String parentId;
	private String userId;
	/**
	 * The whole list being grouped; it is scanned only while unansweredIds is being built.
	 */
	private ArrayList<ChatMessage> messages;
	
	public AppMsgCategoryProvider2(AppMsgListAdapter3 owner1, final WidgetEnvironment env,
            ArrayList messages) {
		super(owner1);
		owner = owner1;
        context = env.getContext();
        parentId = env.getAppId();
        userId = UserInfo.getInstance().getUserId();
        this.messages = messages;
	}
	/**
	 * Set on the first getKey call, so every message in one grouping pass is compared with the
	 * same instant.
	 */
	private Date now;
	@Override
    public final String getKey(cn.rallatra.mforce.logic.loader.ChatMessage msg) {
        if (unansweredIds == null) {
        	ArrayList<String> sendIds = new ArrayList<String>();
            for (ChatMessage m : messages) {
                // Only messages with a media type other than "7" and a summary equal to the
                // current user id add their contact id to the unanswered lookup.
                if (!"7".equals(m.getMediaType())
                		&& StringUtil.equalsNonNull(m.getSummary(), userId)) {
                	sendIds.add(m.getContactId());
                }
            }
            ArrayList<String> s = ContactManager.getUserIds(context, userId);
            ArrayList<String> result = CategoryResolver.queryByNames(sendIds,
            		context, parentId, userId, s);
            if (s != null)
                s.clear();
            unansweredIds = result;
            sendIds.clear();
        }
        if (now == null) now = new Date();
        String lastId = msg.getContactId();
        String utc = msg.getAttachment();
        Date te = null;
        AppMsgListAdapter3 app = owner;
        Context context = this.context;
        // parsed times are cached on the owner, keyed by contact id and time string
        if (!StringUtil.isEmpty(utc)) {
            if (app.dateCache == null)
            	app.dateCache = new HashMap<String, Date>();
            String key = lastId + utc;
            if (app.dateCache.containsKey(key))
                te = app.dateCache.get(key);
            else {
                te = TimeFormatUtil.parseGmtTime(utc);
                app.dateCache.put(key, te);
            }
        }
        String cType = null;
        // Order matters: a parsed time before now wins over every other check, so such a message
        // is history even with media type "7". When no time was parsed (empty string or null
        // result), the later checks decide.
        if (null != te && te.before(now)) {
        	cType = "itemCategoryHistory";
        } else if ("7".equals(msg.getMediaType())) {
        	cType = "finishedItemCategory";
        } else if (StringUtil.equalsNonNull(msg.getSummary(), userId)) {
            if (unansweredIds != null && unansweredIds.contains(msg.getContactId())) {
            	cType = "itemCategoryNoFinished";
            } else {
            	cType = "finishedItemCategory";
            	// Marking the message "answered" makes AppMsgTextProvider.getSummary show its
            	// extra text, or nothing, instead of the no-answer string.
            	msg.setMediaType("answered");
            }
        } else {
        	cType = "itemCategoryNoFinished";
        }
        HashMap<String, ContactInfo2> map = app.getCategoryMap();
        // If the owner's category map has an entry for the category name, that entry's getPhone
        // value is the key; otherwise the name itself is the key.
        return map.containsKey(cType) ? map.get(cType).getPhone() : cType;
    }
}
