/*
 * Adapter that shows each ImageInfo of a list as a fixed-size ImageView in a Gallery, loading the
 * image from its URI through ImageDisplay. setItems stores the list reference as given, which may
 * be null; getCount and getItem treat a null list like an empty one.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.rallatra.mforce.extend.school.data.ImageInfo;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.soldalix.mforce.R;

import java.util.List;

final class GalleryAdapter extends BaseAdapter {
    final CardGallery gallery;

    public GalleryAdapter(CardGallery gallery, Context context) {
        this.gallery = gallery;
        this.context = context;

    }

    private Context context;
    private List<ImageInfo> items;

    public final void setItems(List<ImageInfo> list) {
        this.items = list;
    }

    @Override
    public final int getCount() {
        int ret;
        if (this.items == null || this.items.isEmpty()) {
            ret = 0;
        } else {
            ret = this.items.size();
        }

        return ret;
    }

    @Override
    public final Object getItem(int position) {
        Object o;
        if ((this.items == null) || (this.items.isEmpty()))
            o = null;
        else
            o = this.items.get(position);

        return o;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are list positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh view gets its size, padding and scale type. Recycled views keep theirs, so
        // each convertView is an ImageView made here.
        if (convertView == null) {
            ImageView imageView = new ImageView(this.context);
            imageView.setLayoutParams(new Gallery.LayoutParams(this.context.getResources().getDimensionPixelSize(R.dimen.widget_gallery_width), this.context.getResources().getDimensionPixelSize(R.dimen.widget_gallery_height)));
            // The left-padding dimension is applied to both the left and right sides.
            imageView.setPadding(this.context.getResources().getDimensionPixelSize(R.dimen.gallery_padding_left), 0, this.context.getResources().getDimensionPixelSize(R.dimen.gallery_padding_left), 0);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            convertView = imageView;
        }

        // getView is only called for positions below getCount, which is nonzero only when items is
        // non-null.
        ImageInfo imageInfo = this.items.get(position);
        if (imageInfo != null) {
            String id = imageInfo.getId();
            String uri = imageInfo.getUri();
            // The view's tag holds the image id. A null record leaves the old tag and image on a
            // recycled view.
            convertView.setTag(id);
            ImageDisplay.displayOriginal((ImageView) convertView, uri);
        }
        return convertView;
    }
}
