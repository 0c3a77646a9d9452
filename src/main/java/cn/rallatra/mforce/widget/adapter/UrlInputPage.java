/*
 * A button that checks the URL in the menu's message content before opening it. A click marks the
 * host loading and asks the URL info manager about the URL. Info available at once opens the page
 * directly, while a pending lookup shows a progress dialog and ends in onResult. Both paths post
 * MSG_URL_VALID or MSG_URL_INVALID to a handler, whose handleMessage either opens the URL in place
 * of the current page or shows the widget_input_legal_url message.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.URLInfoManager;
import cn.rallatra.mforce.logic.UrlLookupResult;
import cn.rallatra.mforce.logic.UrlRequest;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

public class UrlInputPage extends BaseButtonItem implements Handler.Callback, ResultCallback {

    /**
     * Created without a looper argument, so messages are handled on the looper of the thread that
     * constructs the widget.
     */
    private Handler handler = new Handler(this);
    private URLInfoManager logicService;
    private static final int MSG_URL_VALID = 0;
    private static final int MSG_URL_INVALID = 1;
    private Button submitButton;
    private ProgressDialog progressDialog;
    /**
     * URL from the last click that passed the empty check; handleMessage opens this value.
     */
    private String url;

    @Override
    protected final void onViewBound(View view) {
        super.onViewBound(view);
        submitButton = (Button) view;
        final WidgetNode node = getProperty();
        bindButton(submitButton, node);
        submitButton.setOnClickListener(this);
    }

    private URLInfoManager getLogicService() {
        // The manager is fetched lazily from the host context on first use.
        if (logicService == null) {
            logicService = URLInfoManager.getInstance(getHost()
                    .getContext());
        }
        return logicService;
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public final void onResult(final Result result) {
        dismissProgress();
        final Request request = result.getRequest();
        // A result without a request is treated as an invalid URL.
        if (request == null) {
            handler.sendEmptyMessage(MSG_URL_INVALID);
            return;
        }

        switch (request.getId()) {
        // URL info lookup finished
        case 4352:
            final UrlRequest param = (UrlRequest) request.getData();
            if (param != null) {
                // The lookup counts as valid only if the manager now returns info for the
                // request's URL and label.
                final Object info = getLogicService()
                        .getUrlInfo(param.getUrl(),
                            param.getLabel());
                if (info != null) {
                    handler.sendEmptyMessage(MSG_URL_VALID);
                } else {
                    handler.sendEmptyMessage(MSG_URL_INVALID);
                }
            } else {
                handler.sendEmptyMessage(MSG_URL_INVALID);
            }
            break;
        default:
            break;
        }
    }

    protected void openUrl(String url) {
        final WidgetEnvironment host = getHost();
        final Bundle extra = new Bundle();
        extra.putString("extra_url", url);
        // Host message 1042 with false is sent before the current page is replaced.
        host.sendMessage(this, 1042, Boolean.FALSE);
        WidgetHelper.openPageReplacingCurrent(getHost(), getProperty(), extra);
    }

    @Override
    public boolean handleMessage(Message msg) {
        final WidgetEnvironment host = getHost();
        switch (msg.what) {
        case MSG_URL_VALID:
            dismissProgress();
            openUrl(url);
            break;
        case MSG_URL_INVALID:
            final String message = host.getContext().getString(
                R.string.widget_input_legal_url);
            WidgetHelper.showMessage(host, message);
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * Reuses one dialog, creating it on first use; it can be cancelled with back but not by
     * touching outside it.
     */
    private synchronized void showProgress(final CharSequence text) {
        if (progressDialog == null) {
            progressDialog = UiUtils.createProgressDialog(getHost()
                    .getContext());
        }
        final ProgressDialog dialog = progressDialog;
        progressDialog.setMessage(text);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(null);
        dialog.show();
    }


    @Override
    public void onClick(View view) {
        final WidgetEnvironment host = getHost();
        final boolean loading = host.setLoading(true);
        // When setLoading returns false the click stops here, so no lookup starts.
        if (!loading) {
            return;
        }

        final String url = host.getMenuHelper().getMessageContent().getContent();

        // An empty URL ends the click without showing any message.
        if(StringUtil.isEmpty(url)) {
            return;
        }

        this.url = url;

        final UrlLookupResult result = getLogicService().loadUrlInfo(url,
            UserInfo.getInstance().getUserId(),
            true, this);
        Object info = null;
        if (result != null) {
            info = result.getUrlInfo();
        }

        if (info != null) {
            handler.sendEmptyMessage(MSG_URL_VALID);
            return;
        }

        // When neither info nor a pending lookup comes back, the click ends with no message and no
        // progress dialog.
        if (result != null && result.isPending()) {
            showProgress(getHost().getContext().getString(
                R.string.submitting));
        }
    }
}
