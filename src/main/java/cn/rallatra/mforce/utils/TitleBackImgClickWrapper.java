/*
 * Click wrapper for the title back image button that shows the wrapped listener a view with the
 * title_left_btn id.
 */
package cn.rallatra.mforce.utils;

import android.view.View;

import cn.soldalix.mforce.R;

final class TitleBackImgClickWrapper implements View.OnClickListener {
    final View.OnClickListener listener;
    TitleBackImgClickWrapper(View.OnClickListener listener) {
        this.listener = listener;
    }
    
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // The original id is restored right after the listener returns, so the view keeps its own
        // id everywhere else.
        v.setId(R.id.title_left_btn);
        listener.onClick(v);
        v.setId(id);
    }
}
