/*
 * Activity that shows a WebPageFragment for a title and URL passed as extras; it is login-exempt
 * and asks its base for a finish receiver. disableLongClick and disableCache mark the launch
 * intent, and createFragment copies those flags into the fragment arguments.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.WebPageFragment;
import cn.soldalix.mforce.R;

public class ViewWebPage extends MFBaseFragmentActivity {

    @Override
    protected final boolean isLoginExempt() {
        return true;
    }

    public static Intent newIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, ViewWebPage.class);
        intent.putExtra("page_title", title);
        intent.putExtra("page_url", url);

        return intent;
    }

    public static WebPageFragment createFragment(Intent intent) {
        WebPageFragment fragment = WebPageFragment.newInstance(intent.getStringExtra("page_title"), intent.getStringExtra("page_url"));
        // Each flag is copied only when its extra exists, so unmarked intents leave the fragment's
        // own defaults in place. Both helpers must run on the intent before it is started.
        if (intent.hasExtra("disable_long_click")) {
            fragment.getArguments().putBoolean("disable_long_click", intent.getBooleanExtra("disable_long_click", false));
        }
        if (intent.hasExtra("disable_cache")) {
            fragment.getArguments().putBoolean("disable_cache", intent.getBooleanExtra("disable_cache", false));
        }

        return fragment;
    }

    public static Intent disableLongClick(Intent intent) {
        intent.putExtra("disable_long_click", true);

        return intent;
    }

    public static Intent disableCache(Intent intent) {
        intent.putExtra("disable_cache", true);

        return intent;
    }

    @Override
    protected final boolean needsFinishReceiver() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        // Replaces any fragment restored during recreation with one built from the current intent.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createFragment(getIntent())).commit();
    }
}
