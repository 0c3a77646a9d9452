/*
 * Hosts one message-item editing fragment inside the content_frame layout and picks that fragment
 * from the launching Intent. The static factories write app_id and msg_id plus an item_type code.
 * createFragment maps that code back to a fragment, and onCreate calls createFragment with its own
 * Intent, so the keys written and the keys read must stay in step.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.AddressDateTimeFragment;
import cn.rallatra.mforce.ui.fragment.EditAppMessageFragment;
import cn.rallatra.mforce.ui.fragment.EditContentFragment;
import cn.soldalix.mforce.R;

/**
 * 编辑消息项目。<br/>
 * 
 */
public class EditAppMsgItem extends MFBaseFragmentActivity {

    /**
     * 建立一个缺省的内容消息项目
     * 
     * @param context 上下文环境信息
     * @param appId 微应用id
     * @param msgId 消息id
     */
    public static Intent createDefaultIntent(Context context, String appId, String msgId) {
        // Type 0 acts the same as no type at all, because createFragment falls back to the content
        // fragment for 0 or for a missing key.
        return createBaseIntent(context, appId, msgId)
                .putExtra("item_type", 0);
    }

    /**
     * 建立一个特殊消息项目
     * 
     * @param context 上下文
     * @param appId 微应用的id
     * @param msgId 微应用的消息id
     */
    public static Intent createSpecialIntent(Context context, String appId, String msgId) {
        return createBaseIntent(context, appId, msgId)
                .putExtra("item_type", 2);
    }

    /**
     * 创建Fragment。
     */
    public static Fragment createFragment(Intent intent) {
        // A missing item_type reads as 0 and lands in default. Type 1 also needs the three title
        // extras, which no factory in this class sets.
        switch (intent.getIntExtra("item_type", 0)) {
            case 1: // 地点时间
                String addressTitle = intent.getStringExtra("address_title");
                String fromDateTimeTitle = intent.getStringExtra("from_date_time_title");
                String toDateTimeTitle = intent.getStringExtra("to_date_time_title");
                return AddressDateTimeFragment.newInstance(addressTitle, fromDateTimeTitle, toDateTimeTitle);
            case 2: // 特殊-编辑微应用消息
                String appId = intent.getStringExtra("app_id");
                String msgId = intent.getStringExtra("msg_id");
                return EditAppMessageFragment.newInstance(appId, msgId);
            default: // 内容
                // appId and msgId were declared under case 2, but a switch body is one scope, so
                // default can reuse the names. It must assign them before reading, because jumping
                // to default skips case 2's initialisers.
                appId = intent.getStringExtra("app_id");
                msgId = intent.getStringExtra("msg_id");
                return EditContentFragment.newInstance(appId, msgId);
        }
    }

    /**
     * 建立一个缺省的Intent。
     */
    private static Intent createBaseIntent(Context context, String appId, String msgId) {
        return new Intent(context, EditAppMsgItem.class)
                .putExtra("app_id", appId)
                .putExtra("msg_id", msgId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = createFragment(getIntent());
        // There is no savedInstanceState check, so every creation, recreation included, replaces
        // the content with a new fragment built from the launching Intent.
        ft.replace(R.id.content_frame, fragment).commit();
    }
}
