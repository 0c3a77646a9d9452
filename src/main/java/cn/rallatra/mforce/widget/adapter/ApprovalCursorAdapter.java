/*
 * Loads this list's cursor by passing the host's context, app id and message id, the filter, sort
 * order, current user id and list type to MessageQueries.queryMsgsByExtensionFilter.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ContactLoaderCallbacks;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class ApprovalCursorAdapter extends ContactCursorProvider {

  @Override
  public final Cursor loadCursor(ContactLoaderCallbacks callbacks) {
    WidgetEnvironment environment = getHost();
    return MessageQueries.queryMsgsByExtensionFilter(environment.getContext(),
        getProjection(), environment.getAppId(), environment.getMsgId(),
        getFilter(), getSortOrder(), UserInfo.getInstance().getUserId(),
        getListType());
  }

  /**
   * loadCursor reads the list type through this method, so a subclass can override it to query
   * another type.
   */
  protected String getListType() {
    return "1";
  }

}
