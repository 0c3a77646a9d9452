/*
 * An activity that hosts one WidgetFragment in its content frame and passes its intent extras
 * through as the fragment's arguments. The createIntent helpers put the app, message and behavior
 * ids under fixed extra keys. Back presses go to the content first, while release closes the
 * screen without that check.
 */
package cn.rallatra.mforce.widget.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.Releasable;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class WidgetActivity extends MFBaseFragmentActivity implements Releasable {

    public static Intent createIntent(Context context, String appId, String msgId, String behaviorId) {
        return new Intent(context, WidgetActivity.class)
                .putExtra("app_id", appId)
                .putExtra("app_msg_id", msgId)
                .putExtra("app_behavior_id", behaviorId);
    }

    /**
     * The given bundle is filled in and reused, so the caller's bundle also gains the id entries;
     * null starts a new one.
     */
    public static Intent createIntent(Context context, String appId, String msgId, String behaviorId, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString("app_id", appId);
        extras.putString("app_msg_id", msgId);
        extras.putString("app_behavior_id", behaviorId);

        return new Intent(context, WidgetActivity.class).putExtras(extras);
    }

    /**
     * Like the previous overload, plus the referring behavior id stored under
     * "app_behavior_id_from".
     */
    public static Intent createIntent(Context context, String appId, String msgId, String behaviorId,
                                      String refBehaviorId, Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString("app_id", appId);
        extras.putString("app_msg_id", msgId);
        extras.putString("app_behavior_id", behaviorId);
        extras.putString("app_behavior_id_from", refBehaviorId);

        return new Intent(context, WidgetActivity.class).putExtras(extras);
    }

    @Override
    public final void release() {
        // Calls the superclass directly, skipping the content check in onBackPressed below.
        super.onBackPressed();
    }

    /**
     * Builds a new fragment from the given intent's extras; the intent must not be null.
     */
    public static WidgetFragment getFragment(Intent data) {
        return WidgetFragment.newInstance(data.getExtras());
    }

    @Override
    public void onBackPressed() {
        // The default back behavior runs only when the content did not handle the press.
        if (!UiUtils.isContentBackHandled(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the fragment manager has already restored the fragment under this
        // tag. A new one is added only on first creation, so two fragments never stack.
        WidgetFragment frag = (WidgetFragment) fm.findFragmentByTag("widget_fragment");
        if (frag == null) {
            frag = WidgetFragment.newInstance(getIntent().getExtras());
            fm.beginTransaction()
                    .add(R.id.content_frame, frag, "widget_fragment").commit();
        }
    }
}
