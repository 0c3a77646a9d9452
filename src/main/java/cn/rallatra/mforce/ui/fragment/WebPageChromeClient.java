/*
 * Puts the title reported by the WebView into the fragment's title view, unless the fragment
 * already has its own pageTitle.
 */
package cn.rallatra.mforce.ui.fragment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.rallatra.android.framework.util.StringUtil;

final class WebPageChromeClient extends WebChromeClient {

    final WebPageFragment fragment;

    public WebPageChromeClient(WebPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Skipped when titleView is null. A non-empty pageTitle always wins over the document
        // title.
        if (fragment.titleView != null
                && StringUtil.isEmpty(fragment.pageTitle)) {
            fragment.titleView.setText(title);
        }
    }
}
