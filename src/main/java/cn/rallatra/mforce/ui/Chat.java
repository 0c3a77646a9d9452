/*
 * Opens a chat with one contact. Intents carry a contact_id and an optional title; onCreate
 * finishes at once when the id is missing, and otherwise puts a ChatFragment into content_frame.
 * Intents built by createLaunchIntent carry a StatusNotifier delete flag, which makes onCreate
 * send a delete broadcast before the layout is set. The first time the window gains focus with the
 * chat fragment attached, the fragment's adapter is refreshed once.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.logic.StatusNotifier;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.ChatFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class Chat extends MFBaseFragmentActivity {
    /**
     * Stays true until a focus gain finds a ChatFragment in the container; after that,
     * onWindowFocusChanged no longer refreshes.
     */
    private boolean focusPending = true;

    public static Intent createIntent(Context context, String id) {
        return new Intent(context, Chat.class).putExtra("contact_id", id);
    }

    public static Intent createIntentWithTitle(Context context, String id, String title) {
        Intent intent = createIntent(context, id);
        intent.putExtra("title", title);
        return intent;
    }

    public static ChatFragment createFragment(Intent intent) {
        return ChatFragment.newInstance(intent.getStringExtra("contact_id"),
                intent.getStringExtra("title"));
    }

    /**
     * Adds StatusNotifier's delete flag on top of createIntent; onCreate checks for it with
     * isDeleteFlag.
     */
    public static Intent createLaunchIntent(Context context, String id) {
        Intent intent = createIntent(context, id);
        StatusNotifier.setDeleteFlag(intent);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // The content gets the back press first; the activity only handles it when UiUtils reports
        // it unhandled.
        if (!UiUtils.isContentBackHandled(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent data = getIntent();
        String id = data.getStringExtra("contact_id");
        if (id == null) {
            // Without an id there is no chat to show, so no layout or fragment is set up.
            finish();
        }
        else {
            if (StatusNotifier.isDeleteFlag(data)) {
                StatusNotifier.sendDeleteBroadcast(this);
            }

            setContentView(R.layout.content_frame);
            ChatFragment fm = createFragment(data);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, fm).commit();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && focusPending) {
            Fragment fragment = getSupportFragmentManager()
                    .findFragmentById(R.id.content_frame);
            // If focus arrives before the fragment is attached, the flag stays set and a later
            // focus gain tries again.
            if (fragment instanceof ChatFragment) {
                ((ChatFragment) fragment).refreshAdapter();
                focusPending = false;
            }
        }
    }

}
