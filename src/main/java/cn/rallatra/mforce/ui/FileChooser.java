/*
 * Hosts the file chooser fragment in content_frame and lets it consume back presses. onCreate
 * reads a mode, which defaults to 1. For mode 2 it passes a file name and length to the matching
 * FileChooserFragment constructor; otherwise it passes an optional filter type.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.FileChooserFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

/**
 * 文件选择。<br/>
 * 
 */
public class FileChooser extends MFBaseFragmentActivity {

    /**
     * 创建Intent。
     * 
     * @param context 上下文
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, FileChooser.class)
                .putExtra("mode", 1)
                ;
    }
    
    /**
     * 创建Intent，带文件过滤器。
     * 
     * @param context 上下文
     */
    public static Intent createFilteredIntent(Context context) {
        return new Intent(context, FileChooser.class)
                .putExtra("mode", 1)
                .putExtra("file_filter_type", 1)
                ;
    }

    @Override
    public void onBackPressed() {
        // Back reaches the default handling only if the content leaves it unhandled.
        if (!UiUtils.isContentBackHandled(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Intent intent = getIntent();
        // Both factories here set mode 1, so mode 2 needs an Intent carrying file_name and
        // file_length. A missing length reads as 0.
        int mode = intent.getIntExtra("mode", 1);
        Fragment fragment;
        if (mode == 2) {
            fragment = FileChooserFragment.newInstance(mode, intent.getStringExtra("file_name"), intent.getLongExtra("file_length", 0L));
        } else {
            // -1 表示不过滤文件
            int fileFilterType = intent.hasExtra("file_filter_type") ? 
                    intent.getIntExtra("file_filter_type", -1) : -1;
            // createIntent gives -1 and the one-argument constructor, while createFilteredIntent
            // gives 1 and newInstance(1, 1). A stored -1 also selects the unfiltered form.
            fragment = fileFilterType == -1 ? 
                    FileChooserFragment.newInstance(mode) : 
                        FileChooserFragment.newInstance(mode, fileFilterType);
        }
        ft.replace(R.id.content_frame, fragment).commit();
    }

}
