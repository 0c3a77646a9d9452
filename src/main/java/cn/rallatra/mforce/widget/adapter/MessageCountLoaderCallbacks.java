/*
 * Loads a message count for the host's app and message and for the current user, using a
 * MessageCountLoader under loader id 20001. The result is posted to the callback widget as message
 * 1004. startLoading and stopLoading create and destroy that loader through WidgetHelper.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.MessageCountLoader;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

final class MessageCountLoaderCallbacks implements LoaderManager.LoaderCallbacks<Integer> {

    private WidgetEnvironment host;
    private Widget callback;

    public MessageCountLoaderCallbacks(WidgetEnvironment env, Widget callback){
        this.host = env;
        this.callback = callback;
    }

    public final void startLoading(){
        WidgetHelper.initLoader(host, 20001, this);
    }

    public final void stopLoading(){
        WidgetHelper.destroyLoader(host,20001);
    }

    @Override
    public final Loader<Integer> onCreateLoader(int id, Bundle args) {
        Context context = host.getContext();
        String appId = host.getAppId();
        String msgId = host.getMsgId();
        return new MessageCountLoader(context, appId, msgId, UserInfo.getInstance().getUserId());
    }

    @Override
    public final void onLoadFinished(Loader<Integer> loader, Integer data) {
        final int loaderId = loader.getId();
        switch (loaderId) {
            // Only the 20001 loader is handled, and results from any other id are dropped.
            case 20001:
                host.sendMessage(callback, 1004, data);
                break;
        }
    }

    /**
     * The class keeps no data from the loader, so a reset needs no cleanup.
     */
    @Override
    public final void onLoaderReset(Loader<Integer> loader) {

    }
}
