/*
 * Opens an image viewer for an explicit image list, the images of an app message, or a contact's
 * images. Factories build the intent, and static helpers add optional flags to it. onCreate passes
 * the whole extras bundle to ImagePagerFragment when the view-type extra is 1, and to
 * ViewImagesFragment otherwise.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ViewImagesFragment;
import cn.rallatra.mforce.ui.fragment.ImagePagerFragment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class ViewImages extends MFBaseFragmentActivity {
    
    /**
     * Not final, so onCreate reads whatever key this field holds at that time.
     */
    public static String viewTypeExtraKey = "view_image_type";
    
    public static Intent createImagesIntent(Context context, ArrayList<ViewImagesFragment.Image> images, int currIndex) {
        return new Intent(context, ViewImages.class).putParcelableArrayListExtra("images", images)
                .putExtra("curr_index", currIndex);
    }
    
    public static Intent createAppImagesIntent(Context context, String appId, String msgId, long currId) {
        // type 2 carries app and message ids, and type 1 below carries a contact id. curr_id is a
        // long here, while the list form uses an int curr_index.
        return new Intent(context, ViewImages.class).putExtra("type", 2)
                .putExtra("app_id", appId)
                .putExtra("msg_id", msgId).putExtra("curr_id", currId);
    }
    
    public static Intent createContactImagesIntent(Context context, String contactId, long currId) {
        return new Intent(context, ViewImages.class).putExtra("type", 1)
                .putExtra("im_contact_id", contactId)
                .putExtra("curr_id", currId);
    }
    
    /**
     * The only factory that sets the view type to 1, so only these intents open
     * ImagePagerFragment. It also sets exit_on_click and save_enabled.
     */
    public static Intent createExitOnClickIntent(Context context, ArrayList<ViewImagesFragment.Image> images, int currIndex) {
        Intent intent = createImagesIntent(context, images, currIndex).putExtra(viewTypeExtraKey, 1);
        intent.putExtra("exit_on_click", true);
        enableSave(intent);
        return intent;
    }
    
    /**
     * These helpers change and return the same intent so they can be chained on a factory result;
     * onCreate forwards the flags inside the extras bundle.
     */
    public static Intent enableDelete(Intent i) {
        return i.putExtra("deleted_enabled", true);
    }
    
    public static Intent enableSave(Intent i) {
        return i.putExtra("save_enabled", true);
    }
    
    public static Intent setTitleBarStrategy(Intent i, int titleBarStrategy) {
        return i.putExtra("title_bar_strategy", titleBarStrategy);
    }
    
    public static Intent finishOnDownloadOk(Intent i) {
        return i.putExtra("finish_on_download_ok", true);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // The layout is set before this return so a fragment restored after recreation has its
        // container; only a fresh start adds a new fragment.
        if (savedInstanceState != null) return;
        
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        Intent args = getIntent();
        Fragment fragment;
        // A missing view type reads as 0 and selects ViewImagesFragment.
        if (args.getIntExtra(viewTypeExtraKey, 0) == 1) {
            fragment = ImagePagerFragment.newInstance(args.getExtras());
        } else {
            fragment = ViewImagesFragment.newInstance(args.getExtras());
        }
        tr.add(R.id.content_frame, fragment).commit();
    }
}
