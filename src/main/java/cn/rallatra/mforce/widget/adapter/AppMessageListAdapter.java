/*
 * Shows the current app's messages as a grouped list. queryCursor loads rows for the current app
 * and user, and fillItemFromCursor copies each row into a ChatMessage. The factory methods return
 * the helpers that turn those items into group keys, headers, labels and child text, plus the
 * expandable adapter that draws them. The query is chosen by isHistory, which loadView reads from
 * the widget property when the view is first created, so loadView must run before queryCursor for
 * the flag to count.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.ui.section.SectionLabelProvider;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ChatGroup;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;

public class AppMessageListAdapter extends
    ItemCategoryListFragment {
  /**
   * fillItemFromCursor reads these columns by position, so index 0 is AppMsg.msgId and index 11 is
   * AppMsg.lastModifyTimestamp; adding or moving a column shifts every later index.
   */
  protected static final String[] PROJECTION = { "AppMsg.msgId",
      "AppMsg.summary", "AppMsg.preview",
      "AppMsg.localStatus", "AppMsg.behaviorId",
      "AppMsg.fromUserId", "AppMsg.contentType",
      "Statictics.unreadCount AS unreadCount", "Child.localStatus",
      "AppMsg.status", "AppMsg.extension",
      "AppMsg.lastModifyTimestamp", };

  private boolean isHistory;
  private GroupKeyResolver2 groupKeyResolver;

  @Override
  public final Cursor queryCursor() {
    WidgetEnvironment hostActivity = getHost();
    // Both branches pass the same projection, app id, user id, sort order and search key; only the
    // status set differs, and the history flag selects the query named for statuses five or six.
    return isHistory ? MessageQueries.queryStatusFiveOrSixMsgs(hostActivity
        .getContext(), PROJECTION, hostActivity.getAppId(), UserInfo
        .getInstance().getUserId(), getSortOrder(), getSearchKey())
        : MessageQueries.queryStatusOneOrFourMsgs(hostActivity.getContext(),
            PROJECTION, hostActivity.getAppId(), UserInfo.getInstance()
                .getUserId(), getSortOrder(), getSearchKey());
  }

  @Override
  protected final View loadView(View protoView,
      LayoutInflater inflater, ViewGroup container) {
    if (protoView == null) {
      // Read only when no view exists yet; a reused view keeps the flag set on that first call.
      isHistory = WidgetHelper.isTrueProperty(getProperty(), "isHistory");
      protoView = super.loadView(protoView, inflater, container);
    }
    return protoView;
  }

  @Override
  protected final ReplyItemAdapter createItemAdapter() {
    if (groupKeyResolver == null) {
      // Created once and cached, so every later call returns the same resolver.
      groupKeyResolver = new GroupKeyResolver2(this);
    }
    return groupKeyResolver;
  }

  @Override
  protected final SectionKeyProvider<ChatMessage> createGroupAdapter(
      ArrayList<ChatMessage> dataset) {
    return new OrderCategoryResolver(this);
  }

  @Override
  protected final String[] getProjection() {
    return PROJECTION;
  }

  @Override
  protected final SectionHeaderProvider<ChatMessage> updateFooterState() {
    return new GroupCategoryMapper(this);
  }

  @Override
  protected final SectionLabelProvider<ChatMessage> loadFirstPage() {
    return new ChildCategoryMapper(this);
  }

  @Override
  protected final void fillItemFromCursor(Cursor cursor, ChatMessage dst) {
    // Each setter takes the column at the same position in PROJECTION. For example, index 9
    // (AppMsg.status) becomes mediaType, which the category resolvers and the order adapter test,
    // and index 10 (AppMsg.extension) becomes extra.
    dst.setContactId(cursor.getString(0));
    dst.setNickname(cursor.getString(1));
    dst.setAvatar(cursor.getString(2));
    dst.setType(cursor.getInt(3));
    dst.setContent(cursor.getString(4));
    dst.setSummary(cursor.getString(5));
    dst.setUrl(cursor.getString(6));
    dst.setUnreadCount(cursor.getInt(7));
    dst.setStatus(cursor.getInt(8));
    dst.setMediaType(cursor.getString(9));
    dst.setExtra(cursor.getString(10));
    dst.setTimestamp(cursor.getLong(11));
  }

  @Override
  protected final ItemGroupAdapter newAdapter(ArrayList<ChatGroup> groups) {
    return new OrderExpandableAdapter(this, getHost().getContext(), groups,
        getCategoryHelper());
  }

}
