/*
 * Runs app update checks and file uploads. requestVersionUpdate and uploadCrashLog send Requests
 * with IDs 512 and 513, whose results are handled in onResult: a new version's info is saved, or
 * an uploaded log is deleted. uploadQueryZip sends a file with no callback. checkVersionUpdate and
 * startTaskByType only start background threads. The ResultCodeRequest transport is created on the
 * first version request and reused afterwards.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.transport.FileUploadParams;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp.VersionInfo;

import java.io.File;
import java.util.List;

/**
 * 更新.
 *
 */
public final class UpdateManager extends ContextHolder implements ResultCallback {

    private ResultCodeRequest transport;

    public UpdateManager(Context context) {
        super(context);
    }

    /**
     * Packs an ID, a payload and a callback into one Request; uploadQueryZip passes -1 and a null
     * callback.
     */
    static Request buildRequest(int requestId, Object data, ResultCallback callback) {
        Request msg = new Request();
        msg.setId(requestId);
        msg.setData(data);
        msg.setCallback(callback);
        return msg;
    }

    public static File getApkFile() {
        return new File(MForceApp.getUserDataRoot(), "apk/MForce.apk");
    }

    public static void uploadQueryZip(File file) {
        // Nothing is sent unless the SD card is mounted and the file exists with at least one
        // byte.
        if (!FileUtil.isSdCardMounted() || !file.exists() || file.length() < 1) {
            return;
        }

        FileUploadParams params = new FileUploadParams();
        params.setUrl(ServerUrls.getUploadUrl());
        params.setFilePath(file.getPath());
        // setTimestamp receives the file size in bytes.
        params.setTimestamp(file.length());
        // Names the upload after the current user; for example, user ID "u7" with real name "Li"
        // gives "u7_query_Li.zip".
        params.setFileName(String.format("%s_query_%s.zip",
                UserInfo.getInstance().getUserId(),
                UserInfo.getInstance().getRealName()));

        Request msg = buildRequest(-1, params, null);
        UploadRequest request = new UploadRequest();
        request.execute(msg);
    }

    public final boolean checkVersionUpdate() {
        // Starts a new thread on every call and returns true at once, whatever that thread later
        // does.
        new Thread(new ClientInfoUploader(this, getContext())).start();
        return true;
    }

    /**
     * Like checkVersionUpdate, this starts one new thread per call and returns true
     * unconditionally.
     */
    public final boolean startTaskByType(int type) {
        new Thread(new LogFileUploader(this, type)).start();
        return true;
    }

    @Override
    public final void onResult(Result result) {
        Request msg = result.getRequest();

        switch (msg.getId()) {
        case 512:
            // Only status 2 with a response code of 1 is acted on; any other result leaves the
            // stored preferences untouched.
            if (result.getStatus() == 2) {
                // 获得数据
                CheckVersionUpdateResp response = (CheckVersionUpdateResp) result.getData();
                if (response != null && response.getCode() == 1) {
                    List<VersionInfo> list = response.getVersions();
                    if (list != null && !list.isEmpty()) {
                        // 保存更新信息
                        VersionInfo info = list.get(0);
                        // The first version is saved only if it has a download URI, and the break
                        // then skips updateVersionCheckTime. An empty version list or an empty URI
                        // records the check time instead.
                        if (!StringUtil.isEmpty(info.getDownloadUri())) {
                            new AppPreferences(getContext()).saveVersionInfo(info);
                            break;
                        }
                    }
                    new AppPreferences(getContext()).updateVersionCheckTime();
                }
            }
            break;

        case 513:
            // 上传结果，成功则删除
            if (result.getStatus() == 2) {
                try {
                    FileUploadParams data = (FileUploadParams) msg.getData();
                    File file = new File(data.getFilePath());
                    if (file.exists() && !file.delete()) {
                        file.deleteOnExit();
                    }
                } catch (Exception e) {
                    // 忽略
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * 检查更新.
     * @return 请求执行结果
     */
    public final boolean requestVersionUpdate(ResultCallback callback) {
        // Pairs this manager, whose onResult handles ID 512, with the caller's callback.
        callback = new ChainedResultCallback(this, callback);
        if (transport == null) {
            // 用传输管理类
            transport = new ResultCodeRequest();
        }
        // Sends ID 512 with no payload; the method returns true for a non-negative task ID.
        int taskId = transport.executeAsyncForId(buildRequest(
                512, null, callback));
        return taskId >= 0;
    }

    /**
     * 上传日志.
     * @param file 文件路径
     * @return 请求执行结果
     */
    public final boolean uploadCrashLog(File file) {
        // 判断存储卡和文件可用性
        if (!FileUtil.isSdCardMounted() || !file.exists() || file.length() < 1) {
            return false;
        }
        // 初始化请求数据
        FileUploadParams params = new FileUploadParams();
        // Unlike uploadQueryZip, this uses the error-report URL and a fixed file name. It passes
        // this manager as the callback, so case 513 in onResult deletes the file after a
        // successful upload.
        params.setUrl(ServerUrls.errorReportUrl);
        params.setFilePath(file.getPath());
        params.setTimestamp(file.length());
        params.setFileName("android-crash.log");

        // 传递消息
        UploadRequest request = new UploadRequest();
        int taskId = request.executeAsyncForId(buildRequest(
                513, params, this));
        return taskId >= 0;
    }
}
