package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.MultiImageFragment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class MultiImageDisplay extends MFBaseFragmentActivity {
    public static Intent newIntentWithUris(Context context, ArrayList<String> uriList, int position) {
        return new Intent(context, MultiImageDisplay.class).
                putStringArrayListExtra("localUriList", uriList).
                putExtra("position", position);
    }

    /**
     * Type 257 sends onCreate down the id branch that passes the type on to the fragment; the list
     * always opens at the first image.
     */
    public static Intent newIntentWithIds(Context context, long[] imageIds) {
        return new Intent(context, MultiImageDisplay.class).
                putExtra("imageList", imageIds).
                putExtra("position", 0).putExtra("type", 257);
    }

    public static Intent newIntentWithIdsAt(Context context, long[] imageIds, int pos) {
        return new Intent(context, MultiImageDisplay.class).
                putExtra("imageList", imageIds).
                putExtra("position", pos);
    }

    /**
     * No-op unless the content frame holds a MultiImageFragment, for example before onCreate has
     * committed it.
     */
    public final void showPrevious() {
        FragmentManager mgr = getSupportFragmentManager();
        Fragment fragment = mgr.findFragmentById(R.id.content_frame);
        if (fragment instanceof MultiImageFragment) {
            ((MultiImageFragment)fragment).showPrevious();
        }
    }

    public final void showNext() {
        FragmentManager mgr = getSupportFragmentManager();
        Fragment fragment = mgr.findFragmentById(R.id.content_frame);
        if (fragment instanceof MultiImageFragment) {
            ((MultiImageFragment)fragment).showNext();
        }
    }

    private int displayType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.content_frame);
        long[] ids = intent.getLongArrayExtra("imageList");
        int position = intent.getIntExtra("position", 0);
        ArrayList<String> uris = intent.getStringArrayListExtra("localUriList");
        displayType = intent.getIntExtra("type",0);
        MultiImageFragment fragment = null;
        // Image ids take precedence over local URIs. Ids with any type other than 0 or 257 fall
        // through to the URI branch, where uris may be null.
        if (ids != null && displayType == 0) {
            fragment = MultiImageFragment.newInstance(position, ids);
        } else if (ids != null && displayType == 257) {
            fragment = MultiImageFragment.newInstance(position, ids,displayType);
        } else {
            fragment = MultiImageFragment.newInstance(position, uris);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
