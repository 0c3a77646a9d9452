/*
 * Builds a section label for an app menu entry from its order count, using a formatted string
 * resource; a missing count is shown as 0.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;

import cn.rallatra.mforce.extend.school.data.AppMenuInfo;
import cn.soldalix.mforce.R;

/**
 * 应用订单数格式化
 * 
 */
public final class OrderCountFormatter extends AppItemKeyProvider {

    /**
     * 使用的Context
     */
    private Context context;

    /**
     * 创建应用订单数格式化对象
     *
     * @param context Context对象
     */
    public OrderCountFormatter(Context context) {
        // The context is kept only to look up the format string.
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getSectionName(AppMenuInfo data) {
        // For example, a null order count formats as 0, and a count of 5 formats as 5.
        Integer count = data.getOrderCount();
        return context.getString(
                R.string.account_init_buy_app_order_count_fmt, count != null ? count.intValue() : 0);
    }
}
