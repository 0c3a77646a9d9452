/*
 * Activity that shows a ranking fragment in its content frame; the fragment takes no arguments, so
 * the intent carries no extras.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.select.ActivatedRankFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class ActivatedRank extends MFBaseFragmentActivity {

    /**
     * Returns an explicit intent with no extras, since the rank fragment is created without any.
     */
    static public Intent createIntent(Context context) {
        Intent intent = new Intent(context, ActivatedRank.class);
        return intent;
    }

    public static ActivatedRankFragment getRankFragment(){
        return ActivatedRankFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // Using replace means a recreated activity swaps any restored fragment in the frame for a
        // new one instead of stacking a second.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Intent intent = getIntent();
        transaction.replace(R.id.content_frame, ActivatedRankFragment.newInstance()).commit();
    }
}
