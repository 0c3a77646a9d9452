/*
 * Click handler for a contact card's avatar. It asks the host to open a dialog for the sender of
 * the host's app info, and only if that resolves does it look the sender up in ContactCache and
 * launch a contact screen carrying the avatar through the widget host.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

final class IconClickListener implements View.OnClickListener {
    final ContactCard owner;

    IconClickListener(ContactCard contactCard) {
        this.owner = contactCard;
    }

    @Override
    public final void onClick(View view) {
        final WidgetEnvironment host = owner.getHost();
        final String userId = host.getAppInfo().getFromUserId();
        // The lookup and launch happen only when the dialog result reports resolved.
        if (host.openDialog(userId, 1).isResolved()) {
            final Context context = host.getContext();
            final String currUserId = UserInfo.getInstance().getUserId();
            final ContactCache contactCache = ContactCache.getInstance(context, currUserId);
            contactCache.preload(new String[]{userId});
            final ContactInfo2 contactInfo = contactCache.getContact(userId);
            // If the contact is not in the cache after preloading, the click ends silently.
            if (contactInfo != null) {
                final Intent intent = ContactInfo.createIntentWithAvatar(context, contactInfo.getType()
                        , userId, contactInfo.getName(), contactInfo.getAvatar(), true);
                WidgetHelper.startIntentFromWidget(host, intent);
            }
        }
    }
}
