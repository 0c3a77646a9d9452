/*
 * Form row that shows the current user's total inventory amount for this message and opens the
 * ProductTable screen for the message when clicked.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Inventory;
import cn.rallatra.mforce.ui.ProductTable;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

/**
 * 点击事件 进入货物清单
 */
public class ProductCardItem extends SingleLineFormItem implements View.OnClickListener {
    @Override
    protected final void deactivate() {
        WidgetEnvironment h = getHost();
        String msgId = h.getMsgId();
        String userId = UserInfo.getInstance().getUserId();
        int count = Inventory.sumAmountByMsgId(h.getContext(), msgId, userId);
        // A total of 0 leaves the value text unchanged, so no number is written for it.
        if (count != 0) {
            setValueText(String.valueOf(count));
        }
    }

    @Override
    public void onClick(View v) {
        WidgetEnvironment h = getHost();
        String msgId = h.getMsgId();
        String appId = h.getAppId();
        Intent intent = new Intent(h.getContext(), ProductTable.class);
        intent.putExtra("appId", appId);
        intent.putExtra("msgId", msgId);
        // The flag value 2 is passed to ProductTable unchanged, together with the app and message
        // ids.
        intent.putExtra("flag", 2);
        WidgetHelper.startIntentFromWidget(h, intent);
    }
}
