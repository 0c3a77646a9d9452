/*
 * Pages through a list of images in a GalleryViewPager, using a pool of at most five views that
 * stay in the container. instantiateItem picks a pool view by position, creates its
 * ImageViewHolder2 once and shows that page's image in it. setPrimaryItem then points the pager at
 * that holder's image view and loads the original image. Clicks on any image go to the listener
 * given at construction.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

final class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private DualPanelFragment fragment;
    
    private ArrayList<ViewImagesFragment.Image> images;
    
    /**
     * Starts at -1 so the first setPrimaryItem call always runs.
     */
    private int primaryPosition = -1;

    private LayoutInflater inflater;
    /**
     * Passed to each holder only when the holder is created, so it must be set before pages are
     * first instantiated.
     */
    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener displayListener;
    
    private View.OnClickListener clickListener;
    
    public ImagePagerAdapter(Context cx, Fragment f,
            ArrayList<ViewImagesFragment.Image> imageList, View.OnClickListener click) {
        super();

        context = cx;
        inflater = LayoutInflater.from(cx);
        images = imageList;
        
        fragment = (DualPanelFragment) f;
        clickListener = click;
    }
        
    public final void setDisplayListener(com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        displayListener = listener;
    }

    /**
     * Does nothing, so pool views stay attached and are reused.
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
    }
    
    @Override
    public final int getCount() {
        return (images != null) ? images.size() : 0;
    }

    private ArrayList<View> viewCache;
    
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // pages reuse a pool of at most five views
        int index = position % 5;
        
        // Example: positions 2 and 7 both use view 2, so only pages fewer than five apart can be
        // shown together.
        if (viewCache == null) {
            viewCache = new ArrayList<View>();
        }
        
        // The pool grows up to the needed index; a first request for position 3 inflates views 0
        // to 3.
        if (viewCache.size() <= index) {
            final int s = viewCache.size();
            for (int i = s; i <= index; i++) {
                View view = inflater.inflate(R.layout.view_images_item, container, false);
                if (clickListener != null) {
                    view.findViewById(R.id.image).setOnClickListener(clickListener);
                }
                viewCache.add(view);
            }
        }
        
        View view = viewCache.get(index);
        // A reused view may still be in the container, and adding a view that has a parent throws.
        if (view.getParent() == null) {
            container.addView(view);
        }
        ImageViewHolder2 h = (ImageViewHolder2) view.getTag();
        if (h == null) {
            h = new ImageViewHolder2(view, context, fragment);
            h.setLoadingListener(displayListener);
            view.setTag(h);
        }
        
        h.showImage(images.get(position));
        
        return view;
    }
    
    @Override
    public final boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
    
    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Runs only when the page changes, so the original image is loaded once per page switch.
        if (position != primaryPosition) {
            primaryPosition = position;
            super.setPrimaryItem(container, position, object);
            View v = (View) object;
            ImageViewHolder2 h = (ImageViewHolder2) v.getTag();
            // The container must be a GalleryViewPager; its current view is set to this page's
            // image.
            GalleryViewPager viewPager = (GalleryViewPager) container;
            viewPager.mCurrentView = h.getImageView();
            h.loadOriginal();
        }
    }
}
