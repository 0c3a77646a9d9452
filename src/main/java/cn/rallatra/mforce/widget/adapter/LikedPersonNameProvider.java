/*
 * Supplies the avatar URL of each person in the liked-person grid.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.ui.view.ImageUrlProvider;

final class LikedPersonNameProvider implements ImageUrlProvider {
    
    LikedPersonNameProvider(EventListAdapter owner) {
        this.owner = owner;
    }
    
    /**
     * Every item must be a ContactUser, because the cast throws ClassCastException otherwise; the
     * avatar is returned as it is.
     */
    @Override
    public final String getImageUrl(Object item) {
        return ((ContactUser)item).getAvatar();
    }
    final EventListAdapter owner;
}
