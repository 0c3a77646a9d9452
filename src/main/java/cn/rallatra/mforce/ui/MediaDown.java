package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.MediaDownFragment;
import cn.soldalix.mforce.R;

public class MediaDown extends MFBaseFragmentActivity {

    public static Intent newIntent(Context context, long attachmentId) {
        return new Intent(context, MediaDown.class).
                putExtra("attachmentId", attachmentId);
    }

    public static MediaDownFragment createFragment(Intent intent) {
        // A missing id comes through as 0, which the fragment receives unchanged.
        long attachmentId = intent.getLongExtra("attachmentId", 0);
        return MediaDownFragment.newInstance(attachmentId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        Intent intent = getIntent();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createFragment(intent)).commit();
    }
}
