/*
 * Hosts a MonthPickerFragment in content_frame; neither the intent nor the fragment carries any
 * configuration from this class.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class SelectMonth extends MFBaseFragmentActivity {

    /**
     * Sets no extras, so nothing about the picker depends on the intent.
     */
    public static Intent buildMonthIntent(Context context) {
        Intent intent = new Intent(context, SelectMonth.class);
        return intent;
    }

    /**
     * Same construction that onCreate performs inline with MonthPickerFragment.newInstance.
     */
    public static MonthPickerFragment createMonthFragment() {
        final MonthPickerFragment fragment = MonthPickerFragment.newInstance();
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // After recreation the fragment manager has restored the earlier fragment.
        if (savedInstanceState != null) return;
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        getIntent();
        final Fragment fragment = MonthPickerFragment.newInstance();
        transaction.add(R.id.content_frame, fragment).commit();
    }
}
