package cn.rallatra.mforce.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.FileTransferManager;
import cn.rallatra.mforce.logic.transport.data.FileInfo;
import cn.rallatra.mforce.logic.transport.data.FileResponse;
import cn.rallatra.mforce.utils.FilePathUtil;
import cn.rallatra.mforce.utils.ImageUtils;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.io.File;

/**
 * Avatar editor area (layout ids user_icon, student_icon_view). A click offers camera or gallery;
 * the picked image is cropped square and uploaded, and the callback gets onConfirm when the upload
 * starts and onIconChanged with the uploaded file id (empty on failure) when it ends.
 * The hosting fragment starts the pickers, so it must hand the results of request codes base,
 * base + 1 and base + 2 back through handleActivityResult / onActivityResult: the base is 4097
 * for init and bindUser, 4007 for bindContact.
 */
public class EditIconView extends FrameLayout implements View.OnClickListener,
        DialogInterface.OnClickListener, ResultCallback {

    /**
     * Each base reserves three request codes: gallery, camera and crop.
     */
    private static final int USER_REQUEST_BASE = 4097;
    private static final int CONTACT_REQUEST_BASE = 4007;

    private String ownerId;
    private Fragment fragment;
    private EditIconCallback callback;
    /**
     * Default before bind. bindContact switches it to the contact base.
     */
    private int requestBase = USER_REQUEST_BASE;
    /**
     * The intent of the picker or crop screen now open; its output extra names the file written.
     */
    private Intent pendingIntent;
    private AlertDialog dialog;

    public EditIconView(Context context) {
        super(context);
    }

    public EditIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void init(String userId, Fragment fragment, EditIconCallback callback) {
        bind(userId, fragment, callback, USER_REQUEST_BASE);
    }

    public final void bindUser(String userId, Fragment fragment, EditIconCallback callback) {
        bind(userId, fragment, callback, USER_REQUEST_BASE);
    }

    public final void bindContact(String contactId, Fragment fragment, EditIconCallback callback) {
        bind(contactId, fragment, callback, CONTACT_REQUEST_BASE);
    }

    private void bind(String id, Fragment fragment, EditIconCallback callback, int requestBase) {
        this.ownerId = id;
        this.fragment = fragment;
        this.callback = callback;
        this.requestBase = requestBase;
        // Clicks do nothing until bound, because the listener is set only here.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Null before bind and after release.
        if (fragment == null) {
            return;
        }
        // Built once and reused, so repeated clicks never stack dialogs.
        if (dialog == null) {
            dialog = UiUtils.createAlertDialogBuilder(getContext())
                    .setItems(R.array.get_picture, this)
                    .create();
            dialog.setCanceledOnTouchOutside(true);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Item 0 takes a photo, item 1 picks one from the gallery.
     */
    @Override
    public void onClick(DialogInterface d, int which) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        // Any item other than 0 opens the gallery.
        if (which == 0) {
            pendingIntent = ImageUtils.createCameraIntent(null);
            fragment.startActivityForResult(pendingIntent, requestBase + 1);
        } else {
            pendingIntent = ImageUtils.createImagePickerIntent();
            fragment.startActivityForResult(pendingIntent, requestBase);
        }
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * A picked or taken image goes to the crop screen; the cropped file is uploaded.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker gives no callback at all, and neither does a detached or released
        // host.
        if (resultCode != Activity.RESULT_OK || fragment == null || !fragment.isAdded()) {
            return;
        }
        // Resolved before the request code is checked. Camera results are located through
        // pendingIntent, so the order of these steps matters.
        String path = FilePathUtil.getFilePath(getContext(), pendingIntent, data);
        if (requestCode == requestBase || requestCode == requestBase + 1) {
            if (StringUtil.isEmpty(path)) {
                // A failure here reports null without a prior onConfirm.
                notifyIconChanged(null);
                return;
            }
            pendingIntent = ImageUtils.createCropIntent(getContext(), Uri.fromFile(new File(path)),
                    1, 1, 0, 0, null);
            // pendingIntent now names the crop screen, so the crop result resolves against it.
            fragment.startActivityForResult(pendingIntent, requestBase + 2);
        } else if (requestCode == requestBase + 2) {
            // Cleared after path was read from it.
            pendingIntent = null;
            upload(path);
        }
    }

    private void upload(String path) {
        if (StringUtil.isEmpty(path) || !new File(path).exists()) {
            notifyIconChanged(null);
            return;
        }
        if (callback != null) {
            // onConfirm comes only for an existing file and before sending. A refused send is then
            // followed by onIconChanged(null).
            callback.onConfirm();
        }
        if (!FileTransferManager.getInstance(getContext()).sendLocalFile(path, ownerId, this)) {
            notifyIconChanged(null);
        }
    }

    /**
     * Upload answer: status 2 with response code 1 carries the new file id.
     */
    @Override
    public void onResult(Result result) {
        String fileId = null;
        if (result != null && result.getStatus() == 2 && result.getData() instanceof FileResponse) {
            FileResponse response = (FileResponse) result.getData();
            FileInfo info = response.getCode() == 1 ? response.getFile() : null;
            if (info != null) {
                fileId = info.getId();
            }
        }
        final String id = fileId;
        // Posted to the main looper so the callback runs on the UI thread, whichever thread
        // delivers the result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The callback is read when this runs, so after release nothing is reported.
                notifyIconChanged(id);
            }
        });
    }

    void notifyIconChanged(String fileId) {
        if (callback != null) {
            callback.onIconChanged(this, fileId);
        }
    }

    /**
     * Drops the dialog and the host references; results that arrive later are ignored.
     */
    public final void release() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        pendingIntent = null;
        callback = null;
        fragment = null;
    }
}
