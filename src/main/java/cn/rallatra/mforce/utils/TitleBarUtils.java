package cn.rallatra.mforce.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import cn.soldalix.mforce.R;

/**
 * Title bar of a plain activity: text buttons on both sides.
 */
public final class TitleBarUtils {

    private TitleBarUtils() {
    }

    /**
     * Starts from an empty bar: both left buttons and the right buttons hidden.
     */
    public static void initTitleBar(Activity activity) {
        // The image buttons are hidden as well, so only the buttons set up later will show.
        int[] ids = {R.id.title_left_btn, R.id.title_left_img_btn, R.id.title_right_btn,
                R.id.title_right_img_btn};
        for (int id : ids) {
            View v = activity.findViewById(id);
            // A layout that lacks one of these buttons is skipped rather than failing.
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    public static Button getRightButton(Activity activity) {
        return (Button) activity.findViewById(R.id.title_right_btn);
    }

    public static Button setupLeftButton(Activity activity, View.OnClickListener listener) {
        // There is no null check here as in initTitleBar, so the layout must contain
        // title_left_btn.
        Button button = (Button) activity.findViewById(R.id.title_left_btn);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
        return button;
    }

    public static Button setupRightButton(Activity activity, View.OnClickListener listener) {
        return UiUtils.setupTitleRightButton(activity, listener);
    }
}
