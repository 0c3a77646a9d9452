/*
 * Thread that passes its two strings to processSyncReadMessages on the application-wide
 * AppMsgManager, so that work runs off the caller's thread.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.AppMsgManager;

final class BackgroundUpdateThread extends Thread
{
    final UserAppListFragment fragment;
    final String name;
    final String value;
    BackgroundUpdateThread(UserAppListFragment fragment, String str, String str1)
    {
        this.fragment = fragment;
        this.name = str;
        this.value = str1;
    }

    @Override
    public final void run()
    {
        AppMsgManager.getInstance(MForceApp.getInstance()).processSyncReadMessages(name, value);
    }
}
