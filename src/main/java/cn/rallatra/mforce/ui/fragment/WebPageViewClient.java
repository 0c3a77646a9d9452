/*
 * Keeps the fragment's progress indicator in step with WebView loads. It is shown when a page with
 * a non-file URL starts and hidden when any page finishes or a load fails. A failed load also
 * navigates to a blank page.
 */
package cn.rallatra.mforce.ui.fragment;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebPageViewClient extends WebViewClient {

    final WebPageFragment fragment;

    public WebPageViewClient(WebPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebPageFragment.hideProgress(fragment);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Local file pages load without the indicator, though onPageFinished still hides it.
        if (!url.startsWith("file://")) {
            WebPageFragment.showProgress(fragment);
        }
    }

    @Override
    public final void onReceivedError(WebView view,
            int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        WebPageFragment.hideProgress(fragment);
        // Replaces whatever the WebView would show for the failed URL with an empty page.
        view.loadUrl("about:blank");
    }
}
