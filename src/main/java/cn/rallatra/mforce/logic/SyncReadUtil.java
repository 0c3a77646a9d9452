/*
 * Keeps a plain-text file per user and app of message ids waiting for read sync, one id per line,
 * under the app's files directory. Saving appends ids, and lookups scan the file line by line for
 * an exact match. Deletions copy every line that survives into a sibling .rename file, then delete
 * the original and rename the copy into its place. No method is synchronized, and each logs and
 * swallows I/O errors, so callers get no failure signal.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.os.SystemClock;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.mforce.utils.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class SyncReadUtil {
    /**
     * Example: userId "7" and appId "a" give <filesDir>/user_7/sync_read/a, and a null id is
     * formatted as the text "null".
     */
    private static File getSyncReadFile(Context ctx, String appId, String userId) {
        String path = String.format("user_%s/sync_read/%s", userId, appId);
        File syncReadFile = new File(ctx.getFilesDir(), path);
        return syncReadFile;
    }
    
    /**
     * Appends the ids to any already stored without checking for duplicates, so the same id may
     * appear on several lines.
     */
    public static void saveWaitForSyncReadMsgIdList(Context ctx, String appId, ArrayList<String> msgIdList, String userId) {
        SystemClock.uptimeMillis();
        File syncReadFile = getSyncReadFile(ctx, appId, userId);
        
        File parentFolder = syncReadFile.getParentFile();
        // The user_<id>/sync_read folder may not exist on first save, and FileWriter would fail
        // without it.
        if (!parentFolder.exists()) {
            parentFolder.mkdirs();
        }
        
        FileWriter writer = null;
        
        try {
            // true opens the file in append mode; the file is created if it is missing.
            writer = new FileWriter(syncReadFile, true);
            for (String msgId : msgIdList) {
                // Null entries are skipped, since writing one would throw.
                if (msgId != null) {
                    writer.write(msgId);
                    writer.write((int)'\n');
                }
            }
            writer.flush();
                        
        } catch (Exception e) {
            AppLogger.logError("SyncReadUtil", String.format("saveWaitForSyncReadMsgIdList error, appId:%s", appId), e);
        } finally {
            FileUtil.closeQuietly(writer);
        }
    }
    
    /**
     * Returns true only when some line equals msgId exactly; a missing file, a read error or a
     * null msgId all give false.
     */
    public static boolean isWaitingForSyncRead(Context ctx, String appId, String msgId, String userId) {
        File syncReadFile = getSyncReadFile(ctx, appId, userId);
        boolean result = false;
        
        if (syncReadFile.exists()) {
            SystemClock.uptimeMillis();
            
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(syncReadFile)));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    if (line.equals(msgId)) {
                        result = true;
                        break;
                    }
                }
                
            } catch (Exception e) {
                AppLogger.logError("SyncReadUtil", String.format("isWaitingForSyncRead error, appId:%s", appId), e);
            } finally {
                FileUtil.closeQuietly(reader);
            }
        }
        
        return result;
    }
    
    /**
     * Temporary copy beside the real file, e.g. <filesDir>/user_7/sync_read/a.rename. FileWriter
     * truncates it on each use, so a copy left by a failed run is overwritten.
     */
    private static File getSyncReadRenameFile(Context ctx, String appId, String userId) {
        String path = String.format("user_%s/sync_read/%s.rename", userId, appId);
        File syncReadFile = new File(ctx.getFilesDir(), path);
        return syncReadFile;
    }
    
    /**
     * Removes every line equal to msgId, including duplicates, and drops empty lines as well; if
     * there is no file, nothing happens.
     */
    public static void deleteMsgId(Context ctx, String appId, String msgId, String userId) {
        File syncReadFile = getSyncReadFile(ctx, appId, userId);
        
        if (syncReadFile.exists()) {
            SystemClock.uptimeMillis();
            
            File syncReadRenameFile = getSyncReadRenameFile(ctx, appId, userId);
            BufferedReader reader = null;
            FileWriter writer = null;
            
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(syncReadFile)));
                writer = new FileWriter(syncReadRenameFile);
                
                String line = null;
                int count = 0;
                while ((line = reader.readLine()) != null) {
                    // empty lines and the matching id are skipped; every other line is kept
                    if (line.length() <= 0 || line.equals(msgId)) {
                        continue;
                    } else {
                        writer.write(line);
                        writer.write((int)'\n');
                        
                        count += 1;
                        // The counter is never reset, so this extra flush fires once, after the
                        // 200th kept line; the flush after the loop writes the rest.
                        if (count == 200) {
                            writer.flush();
                        }
                    }
                }
                
                writer.flush();
                // Both streams are closed before the file swap, and the locals are set to null so
                // the finally block does not close them again.
                FileUtil.closeQuietly(writer);
                writer = null;
                
                FileUtil.closeQuietly(reader);
                reader = null;
                
                // The swap happens only after the copy has finished; if reading or writing threw,
                // the original file is left as it was.
                syncReadFile.delete();
                syncReadRenameFile.renameTo(syncReadFile);
                
            } catch (Exception e) {
                AppLogger.logError("SyncReadUtil", String.format("deleteMsgId error, appId:%s", appId), e);
            } finally {
                FileUtil.closeQuietly(writer);
                FileUtil.closeQuietly(reader);
            }
        }
    }
    
    /**
     * Uses the same copy-and-swap as deleteMsgId, but drops a line when it is empty or contained
     * in msgIdList. ArrayList.contains makes each check linear in the list size.
     */
    public static void deleteMsgIdList(Context ctx, String appId, ArrayList<String> msgIdList, String userId) {
        File syncReadFile = getSyncReadFile(ctx, appId, userId);
        
        if (syncReadFile.exists()) {
            SystemClock.uptimeMillis();
            
            File syncReadRenameFile = getSyncReadRenameFile(ctx, appId, userId);
            BufferedReader reader = null;
            FileWriter writer = null;
            
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(syncReadFile)));
                writer = new FileWriter(syncReadRenameFile);
                
                String line = null;
                int count = 0;
                while ((line = reader.readLine()) != null) {
                    // empty lines and listed ids are skipped; every other line is kept
                    if (line.length() <= 0 || msgIdList.contains(line)) {
                        continue;
                    } else {
                        writer.write(line);
                        writer.write((int)'\n');
                        
                        count += 1;
                        if (count == 200) {
                            writer.flush();
                        }
                    }
                }
                
                writer.flush();
                FileUtil.closeQuietly(writer);
                writer = null;
                
                FileUtil.closeQuietly(reader);
                reader = null;
                
                syncReadFile.delete();
                syncReadRenameFile.renameTo(syncReadFile);                
                
            } catch (Exception e) {
                AppLogger.logError("SyncReadUtil", String.format("deleteMsgIdList error, appId:%s", appId), e);
            } finally { 
                FileUtil.closeQuietly(writer);
                FileUtil.closeQuietly(reader);
            }
        }
    }
}
