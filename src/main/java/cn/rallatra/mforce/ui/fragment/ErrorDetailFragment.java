/*
 * Page that shows a bundled HTML tip in a WebView under a title bar with a back button. The
 * WebView is looked up in onViewCreated and destroyed in onDestroyView. The back button is the
 * only click it handles.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class ErrorDetailFragment extends cn.rallatra.mforce.ui.base.DualPanelFragment
        implements View.OnClickListener {

    public static ErrorDetailFragment newInstance() {
        ErrorDetailFragment fragment = new ErrorDetailFragment();
        return fragment;
    }

    private WebView mWebView;

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        switch (id) {

        case R.id.title_left_btn:
            // The back button hands control to the activity's back handling rather than removing
            // the fragment itself.
            getActivity().onBackPressed();
            break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.error_detail, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Destroying the WebView releases it together with the view; the null check skips this
        // when onViewCreated never assigned it.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);

        UiUtils.setTextViewRes(view, R.string.error_detail_internet_error);

        mWebView = (WebView) view.findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(false);
        // File access is switched on before the page is loaded, since the page is read through a
        // file URL from the app's assets.
        settings.setAllowFileAccess(true);
        mWebView.loadUrl("file:///android_asset/error_tip.html");
    }

}
