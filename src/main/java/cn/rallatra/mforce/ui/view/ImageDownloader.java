package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.transport.DefaultRequestParams;
import cn.rallatra.mforce.logic.transport.OperationTransport;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.utils.DisplayNameUtils;

/**
 * Downloads a remote image (by file id or address) into the local image folder (file request 257)
 * and shows it in the ImageTouchView once it is there; a failed download only hides the spinner.
 */
final class ImageDownloader implements ResultCallback {

    private final ImageTouchView view;
    private final Context context;
    /**
     * Set by download and read by onResult. A second download before the first result arrives
     * changes the file that result shows.
     */
    private String localPath;

    ImageDownloader(ImageTouchView view, Context context) {
        this.view = view;
        this.context = context;
    }

    void download(String fileId) {
        // The target file is named after the last path segment of the id.
        localPath = DisplayNameUtils.getLocalPath(fileId);
        DefaultRequestParams params = new DefaultRequestParams();
        params.setUrl(ServerUrls.resolveUrl(fileId));
        params.setFilePath(localPath);
        Request request = new Request();
        request.setId(257);
        request.setData(params);
        request.setCallback(this);
        view.progressBar.setVisibility(View.VISIBLE);
        // A negative return hides the spinner at once.
        if (new OperationTransport().executeAsyncForId(request) < 0) {
            view.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResult(final Result result) {
        // The view is updated only on the main looper, whatever thread delivers the result.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only status 2 shows the file. A null result or any other status just hides the
                // spinner.
                if (result != null && result.getStatus() == 2) {
                    view.showImageAlt(localPath, false);
                } else {
                    view.progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
