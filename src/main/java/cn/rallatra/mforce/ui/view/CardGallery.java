/*
 * Shows a card's images in a horizontal list and opens the full image viewer when one is tapped.
 * The list view is looked up in onFinishInflate, so setItems only works on an instance inflated
 * from a layout that contains it. Tapping an item turns every item into a viewer image by its
 * remote URI and starts the viewer at the tapped position.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.rallatra.mforce.extend.school.data.ImageInfo;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.fragment.ViewImagesFragment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片中横向显示图片库
 */
public class CardGallery extends LinearLayout implements AdapterView.OnItemClickListener {

    private HorizontalListView listView;

    /**
     * Created on the first non-empty setItems and reused afterwards.
     */
    private GalleryAdapter adapter;

    private Context context;

    private List<ImageInfo> items;

    public CardGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CardGallery(Context context) {
        super(context);
        this.context = context;
    }

    public final void setItems(List<ImageInfo> images) {
        this.items = images;
        // A null or empty list only hides the list view; the adapter keeps its previous items.
        if (this.items == null || this.items.isEmpty()) {
            listView.setVisibility(GONE);
        } else {
            if (adapter == null) {
                adapter = new GalleryAdapter(this, context);
            }
            listView.setVisibility(VISIBLE);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            // With more than two images, the second one is selected at the start.
            if (items.size() > 2) {
                listView.setSelection(1);
            }
            listView.attachAdapter(adapter);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (HorizontalListView) findViewById(R.id.horizon_listview);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (items != null && !items.isEmpty()) {
            // Each item carries only its remote URI. The tapped position indexes this list, which
            // has the same order as items.
            ArrayList<ViewImagesFragment.Image> images = new ArrayList<ViewImagesFragment.Image>();
            for (ImageInfo imageInfo : items) {
                ViewImagesFragment.Image image = new ViewImagesFragment.Image();
                image.setRemoteUri(imageInfo.getUri());
                images.add(image);
            }
            Intent intent = ViewImages.createImagesIntent(context, images, position);
            // The viewer is opened with title bar strategy 9 and with saving enabled.
            intent = ViewImages.setTitleBarStrategy(intent, 9);
            intent = ViewImages.enableSave(intent);
            context.startActivity(intent);
        }
    }
}
