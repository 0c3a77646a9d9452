/*
 * Collects device build, telephony and storage details plus the app version into text, writes it
 * to the private file clientinfo, then uploads that file through an UploadRequest whose name
 * combines the user id and real name. Runs as a Runnable; any exception is logged and the output
 * stream is closed in finally.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.CrashHandler;
import cn.rallatra.mforce.logic.transport.FileUploadParams;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.utils.AppLogger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 上传客户端信息
 */
final class ClientInfoUploader implements Runnable {
    final UpdateManager owner;
    private Context appContext;

    public ClientInfoUploader(UpdateManager manager, Context c) {
        this.owner = manager;
        this.appContext = c;
    }

    @Override
    public final void run() {
        FileOutputStream stream = null;
        try {
            Context context = appContext;
            // One separator passed to every CrashHandler helper so all sections use the same line
            // break.
            String newLine = "\n";
            StringBuilder info = new StringBuilder();
            CrashHandler.appendBuildInfo(context, info, newLine);
            info.append(newLine);
            CrashHandler.appendTelephonyInfo(context, info, newLine);
            info.append(newLine);
            CrashHandler.appendStorageInfo(context, info, newLine);
            try {
                // A missing package entry only leaves out the AppVersion line; the rest is still
                // written and uploaded.
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                info.append(newLine).append("AppVersion=").append(pi.versionName).append("_")
                        .append(pi.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                // ignore this exception
            }

            String filename = "clientinfo";
            // MODE_PRIVATE replaces any earlier file, so each run uploads only this run's text.
            stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            byte[] bytes = info.toString().getBytes("UTF-8");
            stream.write(bytes, 0, bytes.length);

            File file = new File(context.getFilesDir(), filename);
            // An empty or absent file returns before any upload; the finally block still closes
            // the stream.
            if (!file.exists() || file.length() < 1) {
                return;
            }

            FileUploadParams param = new FileUploadParams();
            param.setUrl(ServerUrls.getUploadUrl());
            param.setFilePath(file.getPath());
            // The file length travels in the timestamp field.
            param.setTimestamp(file.length());
            param.setFileName(String.format(
                    "%s_clientinfo_%s.log",
                    UserInfo.getInstance().getUserId(),
                    UserInfo.getInstance().getRealName()));
            // Built with request id -1 and null as the last argument; the upload's outcome is not
            // read here.
            Request request = UpdateManager.buildRequest(-1, param, null);
            new UploadRequest().execute(request);
        } catch (Exception e) {
            AppLogger.logError("CommonFuncManager", "uploadClientInfo error", e);
        } finally {
            FileUtil.closeQuietly(stream);
        }
    }
}
