/*
 * Shows a contact's avatar full screen using ViewImagesFragment: onCreate builds a one-image list
 * plus an argument bundle and hands both to the fragment. startWithAnimation stores the exit
 * animation in the intent, and finish reads it back so that the closing transition uses it.
 */
package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ViewImagesFragment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class ContactIconDisplay extends MFBaseFragmentActivity {
    public static Intent createIntent(Context context, String avatar, int contactType) {
        return new Intent(context, ContactIconDisplay.class).
                putExtra("avatar", avatar).
                putExtra("user_type", contactType);
    }

    /**
     * The enter animation is applied at once; the exit animation travels in the intent under
     * animation_exit because finish runs later, in the new activity.
     */
    public static void startWithAnimation(Activity activity, Intent intent, int enter, int exit) {
        intent.putExtra("animation_exit", exit);
        activity.startActivity(intent);
        activity.overridePendingTransition(enter, 0);
    }

    @Override
    public void finish() {
        super.finish();
        // Intents not started through startWithAnimation have no animation_exit, so 0 is passed,
        // which overridePendingTransition treats as no animation.
        int exit = getIntent().getIntExtra("animation_exit", 0);
        overridePendingTransition(0, exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Intent data = getIntent();
        String avatar = data.getStringExtra("avatar");
        // A missing user_type defaults to 1, which falls through to the person placeholder unless
        // an avatar is set.
        int contactType = data.getIntExtra("user_type", 1);
        Bundle args = new Bundle();
        args.putBoolean("exit_on_click", true);
        int titleStrategy = 1;
        args.putInt("title_bar_strategy", titleStrategy);
        ViewImagesFragment.Image image = new ViewImagesFragment.Image();
        // A non-empty avatar URL wins; otherwise contact types 2, 7, 6 and 11 get the group icon
        // and every other type gets the person icon, e.g. type 5 with no avatar shows
        // ic_person_normal.
        if (!StringUtil.isEmpty(avatar)) {
            image.setRemoteUri(avatar);
        } else if (contactType == 2 || contactType == 7 || contactType == 6 || contactType == 11) {
            image.setStatus(R.drawable.ic_group_normal);
        } else {
            image.setStatus(R.drawable.ic_person_normal);
        }
        ArrayList<ViewImagesFragment.Image> images = new ArrayList<ViewImagesFragment.Image>();
        images.add(image);
        args.putParcelableArrayList("images", images);

        transaction.replace(R.id.content_frame, ViewImagesFragment.newInstance(args)).commit();
    }
}
