/*
 * Hosts a single web page whose URL and title come from the fragment arguments. The page's
 * JavaScript can trigger a return to login through an object exposed as "MPlus". onCreate checks
 * the URL, onViewCreated sets up the title bar and the WebView's settings and cache, and
 * onActivityCreated loads the page. The WebView client classes toggle the title-bar progress bar
 * through the static show and hide helpers, and onDestroyView destroys the WebView.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.Login;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class  WebPageFragment extends DualPanelFragment implements
Handler.Callback, View.OnClickListener {
    TextView titleView;
    ProgressBar progressBar;
    private WebView webView;
    String pageTitle;
    private String pageUrl;

    static final int MSG_LOGOUT = 1;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * fragment. WebAppInterface posts to it, so the logout work runs on that thread rather than on
     * the thread that calls into JavaScript.
     */
    private Handler handler;

    public WebPageFragment() {
    	handler = new Handler(this);
    }

    public static WebPageFragment newInstance(String pageTitle, String pageUrl) {
      Bundle args = new Bundle();
      args.putString("page_title", pageTitle);
      args.putString("page_url", pageUrl);
      
      WebPageFragment fragment = new WebPageFragment();
      fragment.setArguments(args);
      return fragment;
    }

    /**
     * These helpers check for null because progressBar is assigned only in onViewCreated, and the
     * client callbacks may fire before or after that.
     */
    static void hideProgress(WebPageFragment fragment) {
      if (fragment.progressBar != null) {
        fragment.progressBar.setVisibility(View.INVISIBLE);
      }
    }

    static void showProgress(WebPageFragment fragment) {
      if (fragment.progressBar != null) {
        fragment.progressBar.setVisibility(View.VISIBLE);
      }
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
          case MSG_LOGOUT: {
            getActivity().onBackPressed();
            MFBaseActivity.sendFinishBroadcast(getActivity());
            startActivity(Login.createIntent(getActivity()));
          } break;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // pageUrl was checked as non-empty in onCreate, and webView was configured in
        // onViewCreated, which runs first.
        webView.loadUrl(pageUrl);
    }
    
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.title_left_btn: {
          getActivity().onBackPressed();
        } break;
      }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Bundle arguments = getArguments();
      // Missing arguments or an empty URL finish the host activity; the early return leaves
      // pageTitle null, which onViewCreated shows as an empty title.
      if (arguments == null) {
        getActivity().finish();
        return;
      }
      
      pageUrl = arguments.getString("page_url");
      if (StringUtil.isEmpty(pageUrl)) {
        AppLogger.logWarning("WebPageFragment", "url is null.");
        getActivity().finish();
        return;
      }
      pageTitle = arguments.getString("page_title");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      return inflater.inflate(R.layout.web_page, container, false);
    }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
        if (webView != null) {
            webView.destroy();
        }
  }
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
      super.onViewCreated(rootView, savedInstanceState);
        Button back = UiUtils.setupTitleLeftBack(rootView, this);
        back.setText(R.string.back);

        titleView = UiUtils.findTitleTextView(rootView);
        titleView.setText(pageTitle == null ? "" : pageTitle);

    // The title bar's right-button slot holds the progress indicator for page loads.
    progressBar = (ProgressBar)rootView.findViewById(R.id.title_right_btn);
        webView = (WebView) rootView.findViewById(R.id.webview);
        
        Resources res = getResources();
        webView.setBackgroundDrawable(res.getDrawable(R.drawable.bg_window));
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WebPageViewClient(this));
        webView.setWebChromeClient(new WebPageChromeClient(this));
        // The page reaches this object as window.MPlus, so a script calling MPlus.actionLogin()
        // triggers the logout sequence.
        webView.addJavascriptInterface(new WebPageFragment.WebAppInterface(handler), "MPlus");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);

        Bundle arguments = getArguments();
        // The two optional flags default to false; newInstance never sets them, so only callers
        // that add them to the arguments change this behaviour.
        boolean disableCache = false;
        if (arguments != null) {
          if (arguments.getBoolean("disable_long_click", false)) {
            webView.setLongClickable(false);
          }
          disableCache = arguments.getBoolean("disable_cache", false);
        }
        if (disableCache) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            // app cache of at most 4 MB
            settings.setAppCacheMaxSize(4194304);
            // getDir creates the "cache" directory, private to the app, when it does not already
            // exist, and the app cache is stored there.
            settings.setAppCachePath(getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    public static class WebAppInterface {
        private Handler mHandler;

        public WebAppInterface(Handler mHandler) {
            this.mHandler = mHandler;
        }

        // called from the page's JavaScript
        public void actionLogin() {
            // Only an empty message is queued here; the real work waits for handleMessage on the
            // handler's thread.
            mHandler.sendEmptyMessage(MSG_LOGOUT);
        }
    }
}
