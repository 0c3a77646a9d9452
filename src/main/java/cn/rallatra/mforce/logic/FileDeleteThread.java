/*
 * Background thread that deletes each path in a list of strings through FileUtil and then empties
 * the list; a null or empty list makes run do nothing.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.util.FileUtil;

import java.util.ArrayList;

final class FileDeleteThread extends Thread
{
    final ArrayList pathsToDelete;

    FileDeleteThread(ArrayList pathsToDelete)
    {
        this.pathsToDelete = pathsToDelete;
    }

    @Override
    public final void run()
    {
        if (pathsToDelete != null && !pathsToDelete.isEmpty())
        {
            for (String filePath : (ArrayList<String>) pathsToDelete)
            {
                FileUtil.deleteFile(filePath);
            }

            // Clearing changes the caller's own list, so whoever built it sees it empty once run
            // finishes.
            pathsToDelete.clear();
        }
    }
}
