/*
 * Opens OrderHistoryList from the given fragment with request code 3007, so the picked order comes
 * back to that fragment's onActivityResult.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.view.View;

/**
 * 点击头部记录
 * 
 */
final class OrderHistoryClickListener implements View.OnClickListener {

    final ProductTableFragment fragment;

    OrderHistoryClickListener(ProductTableFragment f) {
	this.fragment = f;
    }

    @Override
    public final void onClick(View v) {
	Intent i = new Intent(this.fragment.getActivity(),
		OrderHistoryList.class);
	this.fragment
		.startActivityForResult(i, 3007);
    }

}
