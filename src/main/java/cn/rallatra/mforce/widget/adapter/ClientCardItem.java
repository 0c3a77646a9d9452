/*
 * Opens the configured behavior for the client found in the host environment, passing that
 * client's user id, and shows the stage icon as its extra icon.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.soldalix.mforce.R;

/**
 * 点击事件,客户插件打开
 */
public class ClientCardItem extends ActionCard {
    @Override
    public void onClick(View v) {
        WidgetEnvironment h = getHost();
        //参数0:环境变量,1:索引键
        ContactUser client = QuestionUtils.findQuestionByKey(h, "client");
        // With no client under the "client" key, the click does nothing.
        if (client != null) {
            Bundle args = new Bundle();
            args.putString("bt_client_id", client.getUserId());
            WidgetHelper.openBehaviorFromProperty(getProperty(), h, args);
        }
    }

    @Override
    protected final int getExtraIconRes() {
        return R.drawable.ic_card_stage;
    }
}
