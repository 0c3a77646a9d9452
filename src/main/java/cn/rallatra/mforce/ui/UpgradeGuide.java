/*
 * Shows an upgrade guide made of two bitmaps. onCreate loads both images, keeps weak references to
 * them under keys 0 and 1, posts a FinishActivityRunnable with a 3000 ms delay and resets the
 * stored upgrade-guide version. onDestroy recycles whichever bitmaps are still reachable.
 */
package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.widget.ImageView;

import cn.rallatra.android.framework.util.ImageUtil;
import cn.rallatra.mforce.logic.AppPreferences;
import cn.soldalix.mforce.R;

import java.lang.ref.WeakReference;

public class UpgradeGuide extends Activity {
    
    /**
     * Weak references keep this array from holding the bitmaps alive on its own; the ImageViews
     * hold the strong references.
     */
    private SparseArray<WeakReference<Bitmap>> weakBitmaps = new SparseArray<WeakReference<Bitmap>>(2);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_guide);
        
        Resources res = getResources();
        Bitmap bitmap = ImageUtil.loadBitmap(res, R.drawable.bg_version_update);
        weakBitmaps.put(0, new WeakReference<Bitmap>(bitmap));
        ImageView bg = (ImageView) findViewById(R.id.upgrade_guide_bg);
        bg.setImageBitmap(bitmap);
        
        bitmap = ImageUtil.loadBitmap(res, R.drawable.version_update);
        weakBitmaps.put(1, new WeakReference<Bitmap>(bitmap));
        ImageView icon = (ImageView) findViewById(R.id.upgrade_guide_icon);
        icon.setImageBitmap(bitmap);
        
        // The Handler is created on the thread running onCreate and uses its looper; the runnable
        // receives this activity.
        new Handler().postDelayed(new FinishActivityRunnable(this), 3000);
        AppPreferences prefs = new AppPreferences(this);
        prefs.resetUpgradeGuideVersion();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only bitmaps whose reference still resolves and that are not yet recycled get recycled.
        // Clearing and nulling the array makes a second pass a no-op.
        if (weakBitmaps != null) {
            Bitmap bitmap = null;
            WeakReference<Bitmap> wBitmap;
            int size = weakBitmaps.size();
            for (int i = 0; i < size; i++) {
                wBitmap = this.weakBitmaps.valueAt(i);
                if (wBitmap == null) {
                    continue;
                }
                bitmap = wBitmap.get();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            weakBitmaps.clear();
            weakBitmaps = null;
        }
    }
}
