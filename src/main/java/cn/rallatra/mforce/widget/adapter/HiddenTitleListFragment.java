package cn.rallatra.mforce.widget.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Variant of ReplyListFragment2 with fixed settings. It reports no footer but keeps the footer
 * view visible, shows the header, skips the placeholder row, adds only child headers and refreshes
 * by sending a plain reply.
 */
public class HiddenTitleListFragment extends ReplyListFragment2 {

    @Override
    protected final boolean hasFooter() {
        return false;
    }

    @Override
    protected final void updateFooterVisibility() {
        // Always VISIBLE, regardless of the list's state.
        getFooter().setVisibility(View.VISIBLE);
    }

    @Override
    protected final boolean shouldShowHeader() {
        return true;
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // The footer mode and gravity are set only when the view is first created; a reused view
        // keeps the settings from its first setup.
        if (convertView == null) {
            convertView = super.loadView(convertView, inflater, parent);

            getFooter().setMode(3);
            getFooter().setGravity(Gravity.CENTER_HORIZONTAL);
        }
        return convertView;
    }

    @Override
    protected final boolean showPlaceholderRow() {
        return false;
    }

    @Override
    protected final void initHeaders(ViewGroup container) {
        addChildHeaders(container);
    }

    @Override
    protected final boolean refreshReplies() {
        // Returns the result of sendPlainReply() as the refresh result.
        return sendPlainReply();
    }

}
