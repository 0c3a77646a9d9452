/*
 * Zips one app log file, chosen by index, into the file logUpload under the user data root and
 * uploads it through an UploadRequest named after the user's real name. Nothing happens when
 * external storage is not mounted or the log is missing or empty, and a failure while zipping is
 * logged and ends the run before any upload. Runs as a Runnable so the file work can stay off the
 * caller's thread.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.data.Request;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.transport.FileUploadParams;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.utils.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 上传日志文件
 */
final class LogFileUploader implements Runnable {

    final UpdateManager owner;
    /**
     * Passed to AppLogger.logFile to pick which log file is sent.
     */
    private int logIndex;

    public LogFileUploader(UpdateManager manager, int index) {
        this.owner = manager;
        this.logIndex = index;
    }

    @Override
    @SuppressWarnings("resource")
    public final void run() {
        // 准备好待上传的日志文件
        if (FileUtil.isSdCardMounted()) {
            File logFile = AppLogger.logFile(logIndex);
            if (logFile.exists() && logFile.length() >= 1) {
                File file = new File(MForceApp.getUserDataRoot(), "logUpload");
                // Creation errors are ignored; the FileOutputStream below creates or truncates the
                // file anyway, and an error there is caught and logged.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        // ignore this exception
                    }
                }

                FileInputStream fileInput = null;
                ZipOutputStream zipOutput = null;
                try {
                    fileInput = new FileInputStream(logFile);
                    zipOutput = new ZipOutputStream(new FileOutputStream(file));
                    // Level 9 is the strongest Deflater compression, giving a smaller upload for
                    // more CPU.
                    zipOutput.setLevel(9);
                    // The entry name is the log file's name with its ISO-8859-1 bytes re-read as
                    // GB2312.
                    ZipEntry zipEntry = new ZipEntry(new String(logFile.getName().getBytes("8859_1"),
                            "GB2312"));
                    zipOutput.putNextEntry(zipEntry);
                    // Copies in 16384-byte chunks until read returns -1.
                    byte[] bytes = new byte[1024 * 16];
                    int size = 0;
                    while ((size = fileInput.read(bytes, 0, bytes.length)) != -1) {
                        zipOutput.write(bytes, 0, size);
                    }
                    // Closed and nulled here so the quiet close in finally has nothing left to do
                    // on the normal path.
                    fileInput.close();
                    fileInput = null;
                    zipOutput.flush();
                } catch (Exception e) {
                    AppLogger.logError("CommonFuncManager", "uploadLogFile error", e);
                    return;
                } finally {
                    FileUtil.closeQuietly(fileInput);
                    if (null != zipOutput) {
                        try {
                            // closeEntry runs before the stream is closed; its own errors are
                            // swallowed so the close still happens.
                            zipOutput.closeEntry();
                        } catch (Exception e) {
                            // ignore this exception
                        }
                    }
                    FileUtil.closeQuietly(zipOutput);
                }

                // 上传打包后的日志文件
                FileUploadParams param = new FileUploadParams();
                param.setUrl(ServerUrls.getUploadUrl());
                param.setFilePath(file.getPath());
                // Size of the finished zip, read after finally has closed the streams.
                param.setTimestamp(file.length());
                param.setFileName(String.format("%s.log.zip", UserInfo.getInstance().getRealName()));
                Request request = UpdateManager.buildRequest(-1, param, null);
                new UploadRequest().execute(request);
            }
        }
    }
}
