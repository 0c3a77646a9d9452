/*
 * Caches page metadata (title, description, icon, code) per URL as JSON files under URLInfos in
 * the app's files directory. A lookup normalizes the URL, hashes it to a file name and reads that
 * file. When no file exists it may start an HtmlJsonTask, record the URL in pendingUrls to avoid
 * duplicate fetches, and return a pending marker. onResult, called from the background task,
 * clears the pending entry and writes the server's html object with a code field, which later
 * lookups read back as UrlInfo.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.os.SystemClock;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.LogUtil;
import cn.rallatra.android.framework.util.SecurityUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.logic.transport.data.HtmlResponse;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Passed as the callback of each fetch it starts, alone or paired with the caller's callback in a
 * ChainedResultCallback.
 */
public class URLInfoManager extends ContextHolder implements ResultCallback {
    private static URLInfoManager instance;
    
    private URLInfoManager(Context context) {
        super(context);
    }
    
    /**
     * The first caller's context is the one kept; later calls return the same instance whatever
     * context they pass.
     */
    public static URLInfoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (URLInfoManager.class) {
                if (instance == null) {
                    instance = new URLInfoManager(context);
                }
            }
        }
        
        return instance;
    }
    
    /**
     * Returns the parsed info only when its code is 1; any other code, a null parse or an error
     * gives null. A JSON syntax error also deletes the file, or schedules deletion at exit, so
     * that a later fetch can replace it. Other errors leave the file in place.
     */
    private static UrlInfo readUrlInfoFromFile(File urlInfoFile) {
        FileInputStream fins = null;
        
        try {
            fins = new FileInputStream(urlInfoFile);
            Gson gson = GsonHolder.getGsonExcludeStatic();
            UrlInfo urlInfo = gson.fromJson(new InputStreamReader(fins), UrlInfo.class);
            if (urlInfo != null) {
                if (urlInfo.getCode() == 1) {
                    return urlInfo;
                }
            }
            
            return null;
            
        } catch (JsonSyntaxException e) {
            AppLogger.logError("URLInfoManager", "fromFile error", e);
            FileUtil.closeQuietly(fins);
            fins = null;
            
            // the cached file is unreadable, so it is removed
            try {
                if (urlInfoFile != null && urlInfoFile.exists() && !urlInfoFile.delete()) {
                    urlInfoFile.deleteOnExit();
                }
            } catch (Exception deleteError) {
                LogUtil.error("FileUtil", "deleteFile error", deleteError);
            }
            return null;
            
        } catch (Exception e) {
            AppLogger.logError("URLInfoManager", "fromFile error", e);
            return null;
            
        } finally {
            FileUtil.closeQuietly(fins);
        }
    }
    
    private static File getUrlInfoFile(Context ctx, String normalizedUrl) {
        // The MD5 of the normalized URL is the file name, so the same URL always maps to the same
        // cache file. onResult can find it again from the UrlRequest's url.
        String md5 = SecurityUtil.md5(normalizedUrl.getBytes());
        String urlInfoFilePath = String.format("URLInfos/%s", md5);
        
        File urlInfoFile = new File(ctx.getFilesDir(), urlInfoFilePath);
        return urlInfoFile;
    }
    
    public static String normalizeUrl(String url) {
        if (!url.startsWith("http")) {
            return String.format("http://%s", url);
        } else {
            return url;
        }
    }
    
    /**
     * Starts the background fetch and makes sure URLInfos exists so onResult can write the file.
     * It then records the URL as pending until onResult removes it.
     */
    private void fetchUrlInfo(File urlInfoFile, String normalizedUrl, String label, ResultCallback callback) {
        Request httpReq = new Request();
        httpReq.setId(4352);
        
        UrlRequest urlReq = new UrlRequest();
        urlReq.setUrl(normalizedUrl);
        urlReq.setLabel(label);
        httpReq.setData(urlReq);
        
        if (callback != null) {
            httpReq.setCallback(new ChainedResultCallback(this, callback));
        } else {
            httpReq.setCallback(this);
        }
        
        HtmlJsonTask task = new HtmlJsonTask();       
        task.runParallel(new Request[]{httpReq});
        
        File parentFolder = urlInfoFile.getParentFile();
        if (!parentFolder.exists()) {
            parentFolder.mkdirs();
        }
        
        if (pendingUrls == null) {
            pendingUrls = new ArrayList<String>();
        }
        
        pendingUrls.add(normalizedUrl);
    }
    
    /**
     * A cached file with code 1 gives (info, false). A non-empty file that fails to parse or has
     * another code gives null without refetching. If there is no usable file, waitForDownload is
     * set and the URL is not pending, a fetch starts and the result is (null, true). Anything else
     * gives null.
     */
    public final UrlLookupResult loadUrlInfo(String url, String label, boolean waitForDownload, ResultCallback callback) {
        UrlLookupResult result = null;
        String normalizedUrl = normalizeUrl(url);
        SystemClock.uptimeMillis();
        File urlInfoFile = getUrlInfoFile(getContext(), normalizedUrl);
        
        if (urlInfoFile.exists() && urlInfoFile.length() > 0) {            
            UrlInfo urlInfo = readUrlInfoFromFile(urlInfoFile);
            if (urlInfo != null) {
                result = new UrlLookupResult(urlInfo, false);
            }            
        } else if (waitForDownload && (pendingUrls == null || !pendingUrls.contains(normalizedUrl))) {
            fetchUrlInfo(urlInfoFile, normalizedUrl, label, callback);
            result = new UrlLookupResult(null, true);
        }
        
        return result;
    }
    
    /**
     * Returns null while the download is pending, and also when the cache holds no usable entry.
     */
    public final UrlInfo getUrlInfo(String url, String label) {
        UrlLookupResult lookupResult = loadUrlInfo(url, label, true, null);
        if (lookupResult != null) {
            return lookupResult.getUrlInfo();
        } else {
            return null;
        }
    }
    
    /**
     * Reads the cache only and never starts a fetch.
     */
    public final UrlInfo getCachedUrlInfo(String url, String label) {
        UrlLookupResult lookupResult = loadUrlInfo(url, label, false, null);
        if (lookupResult != null) {
            return lookupResult.getUrlInfo();
        } else {
            return null;
        }
    }
    
    /**
     * Starts a fetch with no caller callback, using the same missing-file and pending checks as
     * loadUrlInfo.
     */
    public final void prefetchUrlInfo(String url, String label) {
        String normalizedUrl = normalizeUrl(url);
        File urlInfoFile = getUrlInfoFile(getContext(), normalizedUrl);
        if (!urlInfoFile.exists() || urlInfoFile.length() <= 0) {
            if (pendingUrls == null || !pendingUrls.contains(normalizedUrl)) {
                fetchUrlInfo(urlInfoFile, normalizedUrl, label, null);
            }
        }
    }

    /**
     * Normalized URLs with a fetch in flight; the list is created lazily, read by lookups and
     * shrunk by onResult.
     */
    private ArrayList<String> pendingUrls;
    
    @Override
    public final synchronized void onResult(Result apiCallResult) {
        Request httpReq = apiCallResult.getRequest();
        UrlRequest urlReq = (UrlRequest)httpReq.getData();
        // The pending entry is removed before the status check, so a later lookup can retry a
        // failed fetch.
        if (pendingUrls != null) {
            pendingUrls.remove(urlReq.getUrl());
        }
        
        // Only status 2 results are stored; other results leave no file, so the URL stays
        // fetchable.
        if (apiCallResult.getStatus() != 2) {
            return;
        }
        
        HtmlResponse response = (HtmlResponse) apiCallResult.getData();
        if (response != null) {
            int code = response.getCode();
            // A missing html object, or one with neither a non-empty title nor a non-empty
            // description, is stored with code 0. readUrlInfoFromFile rejects that file, and
            // because it exists and is non-empty, loadUrlInfo returns null without fetching again.
            // Example: title "" and description "News" keeps code 1.
            if (1 == code) {
                JsonObject json = response.getHtml();
                if (json == null) {
                    json = new JsonObject();
                    json.addProperty("code", (Number)0);
                } else {
                    String title = null;
                    if (json.has("title")) {
                        JsonElement titleElement = json.get("title");
                        if (titleElement.isJsonPrimitive()) {
                            title = titleElement.getAsJsonPrimitive().getAsString();
                        }
                    }
                    
                    String description = null;
                    if ((title == null || title.length() <= 0) && json.has("description")) {
                        JsonElement descElement = json.get("description");
                        if (descElement.isJsonPrimitive()) {
                            description = descElement.getAsJsonPrimitive().getAsString();
                        }
                    }
                    
                    if ((title == null || title.length() <= 0) && (description == null || description.length() <= 0)) {
                        json.addProperty("code", (Number)0);
                    } else {
                        json.addProperty("code", (Number)response.getCode());
                    }
                }
                
                File urlInfoFile = getUrlInfoFile(getContext(), urlReq.getUrl());
                JsonWriter writer = null;
                try {
                    writer = new JsonWriter(new FileWriter(urlInfoFile, false));
                    Gson gson = GsonHolder.getGsonExcludeStatic();
                    gson.toJson(json, writer);
                    
                } catch (Exception e) {
                    AppLogger.logError("URLInfoManager", "toJson error", e);
                } finally {
                    FileUtil.closeQuietly(writer);
                }
            }
        }
    }
}
