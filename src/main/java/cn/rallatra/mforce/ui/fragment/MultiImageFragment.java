package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

import cn.rallatra.mforce.logic.db.MsgFile;

import java.util.ArrayList;

/**
 * Image viewer of MultiImageDisplay: the stored attachments with the given ids, or the given local
 * images, starting at position; the activity pages it with showPrevious and showNext. A display
 * type is the viewer's title-bar strategy (bit 1 hides the title bar).
 */
public final class MultiImageFragment extends ViewImagesFragment {

    public static MultiImageFragment newInstance(int position, long[] ids) {
        Bundle args = new Bundle();
        args.putInt("curr_index", position);
        args.putLongArray("image_ids", ids);
        MultiImageFragment fragment = new MultiImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static MultiImageFragment newInstance(int position, long[] ids, int displayType) {
        MultiImageFragment fragment = newInstance(position, ids);
        // This adds to the Bundle the other factory just set, before the fragment is attached.
        fragment.getArguments().putInt("title_bar_strategy", displayType);
        return fragment;
    }

    public static MultiImageFragment newInstance(int position, ArrayList<String> uris) {
        ArrayList<Image> images = new ArrayList<Image>();
        if (uris != null) {
            for (String uri : uris) {
                // Local images have no remote uri and no name, and their id is 0.
                images.add(Image.fromUris(uri, null, null, 0));
            }
        }
        Bundle args = new Bundle();
        args.putInt("curr_index", position);
        args.putParcelableArrayList("images", images);
        MultiImageFragment fragment = new MultiImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public final void showPrevious() {
        movePage(-1);
    }

    public final void showNext() {
        movePage(1);
    }

    /**
     * Attachment ids become the viewer's image list here, before the viewer reads its arguments;
     * ids without a stored attachment are left out.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle args = getArguments();
        long[] ids = args.getLongArray("image_ids");
        // This is skipped once "images" exists, whether it came from the uri factory or from an
        // earlier run after the fragment was recreated. That way the store is read only once.
        if (ids != null && !args.containsKey("images")) {
            ArrayList<Image> images = new ArrayList<Image>();
            for (long id : ids) {
                MsgFile file = MsgFile.findById(getActivity(), id);
                // An id without a stored file is dropped, so the list can be shorter than ids.
                if (file != null) {
                    images.add(Image.fromUris(file.getLocalUri(), file.getRemoteUri(), file.getFileName(), id));
                }
            }
            args.putParcelableArrayList("images", images);
        }
        super.onActivityCreated(savedInstanceState);
    }
}
