/*
 * Hosts the rating screen: the launching Intent is passed unchanged to EvaluationFragment2, and
 * the fragment it returns fills content_frame.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.EvaluationFragment2;
import cn.soldalix.mforce.R;

public class SelectRating extends MFBaseFragmentActivity {

    /**
     * Gives callers outside this activity the same fragment from an Intent; onCreate makes the
     * identical newInstance call itself rather than going through here.
     */
    public static Fragment createFragment(Intent intent) {
        return EvaluationFragment2.newInstance(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);

        FragmentManager fm = getSupportFragmentManager();

        Intent intent = getIntent();
        Fragment evaluationFragment = EvaluationFragment2.newInstance(intent);

        fm.beginTransaction().replace(R.id.content_frame, evaluationFragment).commit();

    }
}
