/*
 * Chooses one of three fragments from the flag extra and shows it in the content frame.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class ProductTable extends MFBaseFragmentActivity {

    public static Fragment createFragment(Intent intent) {
        Fragment fragment;
        // A missing flag defaults to 1, and like any value other than 2 or 3 it shows
        // ProductTableFragment with appId and the datas string list; 2 passes appId and msgId, and
        // 3 passes only msgId.
        switch (intent.getIntExtra("flag", 1)) {
            case 2:
                fragment = OrderDetailFragment2.newInstance(intent.getStringExtra("appId"), intent.getStringExtra("msgId"));
                break;
            case 3:
                fragment = OrderDetailFragment.newInstance(intent.getStringExtra("msgId"));
                break;
            default:
                fragment = ProductTableFragment.newInstance(
                        intent.getStringExtra("appId"),
                        intent.getStringArrayListExtra("datas"));
                break;
        }
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        Fragment fragment = ProductTable.createFragment(getIntent());

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                .commit();
    }
}
