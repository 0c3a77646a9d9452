package cn.rallatra.mforce.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Title-bar and focus helpers under the name some fragments use; the work is done by UiUtils.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void setTitleTextOf(View titleLayout, CharSequence title) {
        UiUtils.setTitleTextOf(titleLayout, title);
    }

    public static Button setupTitleLeftBack(View view, View.OnClickListener listener) {
        return UiUtils.setupTitleLeftBack(view, listener);
    }

    public static ImageButton setupTitleRightImageButton(View titleLayout,
            View.OnClickListener listener, int imageId) {
        return UiUtils.setupTitleRightImageButton(titleLayout, listener, imageId);
    }

    public static AlertDialog createDialog(Context context) {
        return UiUtils.createDialog(context);
    }

    public static void focusEditTextDelayed(Fragment fragment, EditText editText) {
        UiUtils.focusEditTextDelayed(fragment, editText);
    }

    public static void requestFocusInScrollView(View v) {
        UiUtils.requestFocusInScrollView(v);
    }
}
