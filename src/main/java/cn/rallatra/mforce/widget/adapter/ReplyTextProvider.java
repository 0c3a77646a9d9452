/*
 * Supplies the sender name and text for each row of the reply list. Names are resolved through the
 * contact cache of the user given at construction.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.view.ItemTextProvider;
import cn.rallatra.mforce.utils.ContentTypeUtil;

final class ReplyTextProvider implements ItemTextProvider {
    
    public ReplyTextProvider(EventListAdapter owner, String username, Context context) {
        this.owner = owner;
        this.context = context;
        userResolver = ContactCache.getInstance(context, username);
    }
    
    /**
     * Uses the message preview. Only when the preview is empty does it fall back to a label
     * resolved from the content type, and if the content type is empty too, the original preview
     * value is returned unchanged.
     */
    @Override
    public final String getContent(Object item) {
        AppMsg msg = (AppMsg)item;
        String text = msg.getPreview();
        if (StringUtil.isEmpty(text)) {
            String contentType = msg.getContentType();
            if (!StringUtil.isEmpty(contentType)) {
                text = ContentTypeUtil.resolveContentType(context, contentType);
            }
        }
        return text;
    }

    /**
     * Prefers the cached contact's name for the sender id, and otherwise uses getFun from the
     * message. Both branches turn null into an empty string, so the result is never null.
     */
    @Override
    public final String getName(Object item) {
        AppMsg msg = (AppMsg)item;
        String userId = msg.getFromUserId();
        ContactInfo2 contact = userResolver.getContact(userId);
        String name;
        if(contact != null) {
            name = contact.getName();
            name = (name != null ? name : "");
        } else {
            name = msg.getFun();
            name = (name != null ? name : "");
        }
        return name;
    }
    
    private ContactCache userResolver;
	private Context context;
    final EventListAdapter owner;
}
