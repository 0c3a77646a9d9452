/*
 * Scroll listener, installed by UiUtils.hideKeyboardOnScroll, that closes the soft keyboard
 * attached to an EditText's window once the user starts dragging the list.
 */
package cn.rallatra.mforce.utils;

import android.widget.AbsListView;
import android.widget.EditText;

import cn.rallatra.android.framework.util.UiUtil;

final class HideKeyboardOnScrollListener implements AbsListView.OnScrollListener {
    final EditText editText;
    HideKeyboardOnScrollListener(EditText editText) {
        this.editText = editText;
    }
    
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a finger-driven scroll triggers this; fling and idle transitions leave the keyboard
        // as it is.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            UiUtil.hideSoftInput(editText.getContext(), editText.getWindowToken());
        }
    }
}
