/*
 * Supplies the text and the name shown for each AppMsg item. getContent prefers the message
 * preview and falls back to a label looked up from the content type. getName prefers the sender's
 * name from the contact cache and falls back to the message's fun value. A null from either of
 * those two sources becomes an empty string.
 */
package cn.rallatra.mforce.ui.adapter;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.view.ItemTextProvider;
import cn.rallatra.mforce.utils.NetworkUtils2;

final class TitleResolver implements ItemTextProvider {
    final FootAdapter owner;
    private ContactCache nameResolver;
    private Context context;

    public TitleResolver(FootAdapter owner, String appKey, Context context) {
        this.owner = owner;
        this.context = context;
        // The contact cache for this app key is fetched once, here in the constructor, and getName
        // reuses it on every call.
        this.nameResolver = ContactCache.getInstance(this.context, appKey);
    }

    @Override
    public final String getContent(Object item) {
        // Every item must be an AppMsg, or the cast throws.
        AppMsg msg = (AppMsg) item;
        String title = msg.getPreview();
        // Example: an empty preview with content type set yields the label for that type. If the
        // content type is empty too, the preview comes back unchanged.
        if (StringUtil.isEmpty(title)) {
            String contentType = msg.getContentType();
            if (!StringUtil.isEmpty(contentType)) {
                title = NetworkUtils2.getContentTypeLabel(this.context, contentType);
            }
        }

        return title;
    }

    @Override
    public final String getName(Object item) {
        AppMsg msg = (AppMsg) item;
        String fromUserId = msg.getFromUserId();
        ContactInfo2 contact;
        String subtitle;
        // A cached contact wins even when its name is null; the result is then an empty string and
        // fun is not consulted.
        if ((contact = this.nameResolver.getContact(fromUserId)) != null) {
            String name = contact.getName();
            subtitle = name != null ? name : "";
        } else {
            // Used only when the sender is not in the cache.
            String fun = msg.getFun();
            subtitle = fun != null ? fun : "";
        }

        return subtitle;
    }
}
