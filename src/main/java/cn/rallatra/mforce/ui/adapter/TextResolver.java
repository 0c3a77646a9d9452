/*
 * Supplies an image URL for each item by reading its avatar, so every item handed in must be a
 * ContactUser.
 */
package cn.rallatra.mforce.ui.adapter;

import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.ui.view.ImageUrlProvider;

final class TextResolver implements ImageUrlProvider {
    final FootAdapter owner;

    TextResolver(FootAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final String getImageUrl(Object item) {
        // An item of any other type throws ClassCastException here.
        return ((ContactUser) item).getAvatar();
    }
}
