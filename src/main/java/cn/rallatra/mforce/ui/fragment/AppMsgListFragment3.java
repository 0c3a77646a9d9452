/*
 * Lists an app's messages for one stage, loading them through a loader and showing them with
 * AppMsgAdapter. newInstance stores title, app id and stage id as arguments. onActivityCreated
 * reads them back, builds the shared field cache, then starts loader 0, whose result goes to
 * initAdapter. queryCursor picks one of two queries from the user's account and the stage's
 * status, both with the same projection and "3001" argument. Item clicks open the message under
 * the tapped row using that cache and app id.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.ProductStage;
import cn.rallatra.mforce.widget.adapter.PickerItemAdapter;

public class AppMsgListFragment3 extends AppMsgListFragment2 {

    /**
     * Order matters: AppMsgAdapter reads index 12 as AppMsgData.data, so inserting or reordering
     * entries before it shifts that read.
     */
    protected static final String[] projection = new String[] {
        "AppMsg._id AS _id", "AppMsg.msgId", "AppMsg.summary", "AppMsg.preview", "AppMsg.localStatus",
        "AppMsg.lastModifyTimestamp", "AppMsg.behaviorId", "AppMsg.fromUserId", "AppMsg.contentType",
        "Statictics.unreadCount AS unreadCount", "Child.localStatus", "Child.fromUserId", "AppMsgData.data"
    };

    /**
     * Protected so subclasses can pass it to their own queries.
     */
    protected String appId;
    private String stageId;
    /**
     * One instance is shared by the loader, the adapter setup in onLoadFinished and openMessage on
     * click.
     */
    private CursorMessageFields dataCache;

    public static AppMsgListFragment3 newInstance(String title, String appId, String stageId) {
        final Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("app_id", appId);
        bundle.putString("stage_id", stageId);
        AppMsgListFragment3 fragment = new AppMsgListFragment3();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Cursor queryCursor(Context context, String toUserId) {
        Cursor cursor = null;
        String account = UserManager.getUserAccount(context, toUserId);
        // Without an account the stage cannot be looked up, so the plain stage query is used.
        if (StringUtil.isEmpty(account)) {
            cursor = MessageQueries.queryAppStageMsgs(context, projection, appId, stageId, toUserId,
                    "3001");
        } else {
            ProductStage stage = ProductStage.findByStageId(context, account, toUserId, stageId);

            // Only a found stage with status "2" switches to the extension-or-status query; a
            // missing stage or any other status uses the plain stage query.
            if (stage != null && "2".equals(stage.getStatus())) {
                cursor = MessageQueries.queryMsgsByExtensionOrStatus(context, projection, appId, stageId, toUserId,
                        "3001");

            } else {
                cursor = MessageQueries.queryAppStageMsgs(context, projection, appId, stageId, toUserId,
                        "3001");
            }
        }
        return cursor;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final StarredMsgAdapter createAdapter(Context context, Cursor cursor, boolean flags,
            PickerItemAdapter<Cursor> itemAdapter) {
        return new AppMsgAdapter(context, cursor, flags, itemAdapter);
    }

    @Override
    protected final boolean shouldLoadOnce() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle bundle = getArguments();
        // Expects arguments as set by newInstance; the ids are read before initLoader so the
        // loader and queryCursor see them.
        appId = bundle.getString("app_id");
        stageId = bundle.getString("stage_id");
        // Built before initLoader because onCreateLoader hands this cache to MessageLoader.
        dataCache = new CursorMessageFields();
        dataCache.setContextAndUser(getActivity(), UserInfo.getInstance().getUserId());

        setOnItemClickListener(this);
        // Id 0 is the only id onLoadFinished acts on.
        getLoaderManager().initLoader(0, savedInstanceState, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        final MessageLoader mLoader = new MessageLoader(getActivity(), appId, UserInfo
                .getInstance().getUserId(), dataCache, this, true);
        return mLoader;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Cursor cursor = (Cursor)parent.getItemAtPosition(position);
        openMessage(cursor, dataCache, appId);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 0:
                // The loader's result is a CursorBundle; it is bound together with the same cache
                // used for clicks.
                initAdapter((CursorBundle)data, dataCache, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader arg0) {
    }
}
