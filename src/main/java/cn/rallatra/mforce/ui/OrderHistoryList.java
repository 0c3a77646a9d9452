/*
 * Shows a new OrderHistoryFragment in the content frame, replacing whatever the frame holds each
 * time onCreate runs, including after recreation.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class OrderHistoryList extends MFBaseFragmentActivity {

    public static OrderHistoryFragment newFragment() {
        return new OrderHistoryFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Intent intent = getIntent();
        Fragment fragment = OrderHistoryList.newFragment();
        ft.replace(R.id.content_frame, fragment).commit();
    }
}
