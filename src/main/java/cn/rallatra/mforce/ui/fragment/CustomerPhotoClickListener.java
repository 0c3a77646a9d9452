/*
 * Opens a full-screen image viewer when a photo in the customer detail grid is tapped. It collects
 * every picture-type item from the owner's photoAdapter into a list and starts ViewImages at the
 * tapped picture, with saving enabled. It returns false, meaning not handled, when offline, when
 * the grid is empty or when it holds no pictures.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.base.grid.MediaItem;
import cn.rallatra.mforce.widget.base.grid.MediaListAdapter;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

import java.util.ArrayList;

final class CustomerPhotoClickListener implements MemberGridListener {

    final CustomerDetailFragment owner;

    CustomerPhotoClickListener(CustomerDetailFragment owner){
        this.owner = owner;
    }

    @Override
    public boolean onMemberClick(MemberGridView parent, int index, View view, Object tag) {
        // Without a network connection the tap is left unhandled and no viewer opens.
        boolean isNetwork = NetworkUtils2.isNetworkAvailable(owner.getActivity());
        if (!isNetwork) {
            return false;
        }

        // The owner creates photoAdapter before attaching this listener, so it is set by the time
        // a tap arrives.
        MediaListAdapter adapter = owner.photoAdapter;
        MediaItem[] mediaItems = adapter.getAllItems();
        if (mediaItems == null || mediaItems.length <= 0) {
            return false;
        }

        ArrayList<ViewImagesFragment.Image> images = new ArrayList<ViewImagesFragment.Image>();
        // Index among pictures only. For example, with items [video, picture A, picture B], a tap
        // on B gives 1 because the video is not counted.
        int newIndex = 0;
        int currentIndex = 0;
        for (MediaItem item : mediaItems) {
            if (item.getType() == MediaItem.TYPE_PICTURE) {
                ViewImagesFragment.Image image = ViewImagesFragment.Image.fromGridItem(item);
                images.add(image);

                // Matched by reference against the tapped item's tag; if nothing matches, the
                // viewer starts at the first picture.
                if (item == tag) {
                    newIndex = currentIndex;
                }

                currentIndex++;
            }
        }

        if (images.isEmpty()) {
            return false;
        }

        Intent intent = ViewImages.createImagesIntent(owner.getActivity(), images, newIndex);
        intent = ViewImages.enableSave(intent);
        intent = ViewImages.setTitleBarStrategy(intent, 9);

        owner.startActivity(intent);
        // True marks the tap as handled.
        return true;
    }
}
