/*
 * Supplies the rows of a table widget by loading them through TableBuilder, using the host's app
 * id and message id and the current user's id, and gives a fixed input key for submissions.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.logic.TableBuilder;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.List;

public class DefaultTableWidget extends TableWidgetBase {

    @Override
    protected final List<TableItem> getRows() {
        final WidgetEnvironment environment = getHost();
        final String appId = environment.getAppId();
        final String id = environment.getMsgId();
        final Context context = environment.getContext();
        final String userId = UserInfo.getInstance().getUserId();
        return TableBuilder.loadRowsFromCursor(context, appId, id, userId);
    }

    @Override
    protected final String getHasInputKey() {
        // TableWidgetBase.submitData writes this key into the outgoing message with setType.
        return "-1";
    }
}
