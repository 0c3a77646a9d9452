/*
 * Confirm button that returns the message's table to the calling screen. Binding reads
 * "product_id" from the host arguments. A click hides the soft keyboard and continues only if
 * host.setLoading(true) returns true. It then finishes with a result intent holding the product
 * id, plus the table as JSON under "health_product_info", or null when the message has no table.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.view.View;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.transport.data.Table;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

/**
 * 商品信息表格提交按钮.<br />
 * 
 *
 */
public class ProductSelectButton2 extends BaseButtonItem {

    private String productId;

    @Override
    protected final void onViewBound(final View view) {
        inflateItem(view, getProperty(), R.drawable.ic_ok);
        view.setOnClickListener(this);
        final WidgetEnvironment host = getHost();
        productId = host.getArguments().getString("product_id");
    }

    @Override
    public void onClick(final View v) {
        UiUtil.hideSoftInput(getHost().getContext(), v.getWindowToken());
        final WidgetEnvironment host = getHost();
        // A false result from setLoading ends the click without building or returning a result.
        if (!host.setLoading(true)) {
            return;
        }
        final MqttMessage bcpMessage = host.getMenuHelper().getMessageContent();
        Table table = bcpMessage.getTable();
        
        final Intent intent = new Intent();
        intent.putExtra("product_id", productId);
        intent.putExtra("health_product_info", table == null ? null : table.toJson());
        WidgetHelper.finishWithResult(host, intent);
    }
}
