/*
 * Opens local files in another app and classifies names by extension. getMimeType derives a MIME
 * type from the extension through Android's MimeTypeMap; openFile uses it to build a VIEW intent
 * via openFileWithType, which checks that some activity can handle the intent before starting it
 * and optionally shows toasts when the file is missing or cannot be opened. isDocument matches the
 * extension against a fixed list of office and text formats.
 */
package cn.rallatra.mforce.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cn.rallatra.android.framework.util.StringUtil;
import cn.soldalix.mforce.R;

import java.io.File;

public final class FileUtils {
    private static final String[] DOC_EXTENSIONS = {"doc", "docx", "pdf", "txt", "log", "dot", "dotx", "xls", "xlsx", "csv", "xlt", "xltx", "ppt", "pptx", "pps", "ppsx", "pot", "potx"};
    public static MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

    public static String getMimeType(String fileName) {
        // The fallback "*" is returned for an empty name, no dot, a leading dot such as ".profile"
        // or a trailing dot such as "report.".
        String type = "*";
        if (StringUtil.isEmpty(fileName) || !fileName.contains(".")) {
            return type;
        }
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex <= 0) {
            return type;
        }
        // The extension is lowercased, so "Report.PDF" looks up "pdf".
        String ext = fileName.substring(dotIndex + 1).toLowerCase();
        if ("".equals(ext)) {
            return type;
        }
        String type2 = mimeTypeMap.getMimeTypeFromExtension(ext);
        if (StringUtil.isEmpty(type2) && "flv".equalsIgnoreCase(ext)) {
            return "flv-application/octet-stream";
        }
        return type2;
    }

    public static boolean openFile(Context context, File file) {
        if (file == null || !file.exists()) {
            UiUtils.makeToast(context, R.string.file_not_found, Toast.LENGTH_LONG).show();
            // A missing file yields a toast and true, not false.
            return true;
        }
        return openFileWithType(context, file, getMimeType(file.getName()), true);
    }

    public static boolean openFileWithType(Context context, File file, String type, boolean showHint) {
        if (file == null || !file.exists()) {
            if (showHint) {
                UiUtils.makeToast(context, R.string.file_not_found, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), type);
        // Returns false without starting anything when no activity matches the file URI and type.
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            if (showHint) {
                UiUtils.makeToast(context, R.string.file_can_not_open, Toast.LENGTH_LONG).show();
            }
            return false;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (showHint) {
                UiUtils.makeToast(context, R.string.file_can_not_open, Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    public static boolean isDocument(String url) {
        if (StringUtil.isEmpty(url) || !url.contains(".")) {
            return false;
        }
        // Only the text after the last dot counts, so "a.tar.gz" gives "gz" and "x.pdf?v=1" gives
        // "pdf?v=1", neither of which matches.
        String suffix = url.substring(url.lastIndexOf('.') + 1);
        for (String docExtension : DOC_EXTENSIONS) {
            if (docExtension.equalsIgnoreCase(suffix)) {
                return true;
            }
        }
        return false;
    }
}
