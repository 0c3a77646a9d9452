/*
 * Opens the card-type picker. createIntent builds an explicit intent with no extras, and onCreate
 * fills the content_frame container with a fresh CardPickFragment, which takes no arguments. This
 * activity sets no result itself.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.select.CardPickFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

/**
 * 选择卡类型界面
 */
public class SelectCardType extends MFBaseFragmentActivity {

    /**
     * 创建选择卡类型界面的intent请求
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SelectCardType.class);
        return intent;
    }

    /**
     * @return 创建卡类型选择界面
     */
    public static Fragment createFragment() {
        return CardPickFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.content_frame);

        Intent intent = getIntent();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment f = createFragment();
        // The replace commits on every creation, also after recreation with saved state, so the
        // picker shown is always a new instance.
        ft.replace(R.id.content_frame, f).commit();
    }
}
