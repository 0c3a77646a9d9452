/*
 * Turns each app-message cursor row into a parsed AppMessage card and its list of MsgFile entries
 * for a card list. Both results are cached under the row's column 1 value. getSubtitle, getIcon
 * and getPreview all go through getCard, and getChildren goes through getMessages, so each row is
 * parsed and queried at most once while its entry stays cached. The hint is the row timestamp
 * formatted as relative time.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.message.AppMessage;
import cn.rallatra.mforce.logic.message.MessageBody;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public final class AppMessageCardAdapter extends CardListAdapter
{
  private Context appContext;

  public AppMessageCardAdapter(WidgetEnvironment environment)
  {
    super(environment);
    getTitle(environment);
    this.appContext = environment.getContext().getApplicationContext();
  }

  @Override
  public final MessageBody getCard(Cursor cursor)
  {
    String str = cursor.getString(1);
    String data = getData(cursor);
    AppMessage message;
    // A cached card is reused even if the data column is now empty. An uncached row with empty
    // data returns null and leaves the cache untouched, so the next call tries again.
    if (this.cardCache.containsKey(str))
    {
      message = (AppMessage)this.cardCache.get(str);
    }
    else
    {
      if (StringUtil.isEmpty(data))
        return null;
      message = AppMessage.parse(data);
    }
    this.cardCache.put(str, message);
    return message;
  }

  @Override
  public final String getSubtitle(Object item)
  {
    return getPreview((Cursor)item);
  }

  @Override
  public final MessageBody getIcon(Object item)
  {
    return getCard((Cursor)item);
  }

  @Override
  public final List<MsgFile> getMessages(Cursor cursor)
  {
    MessageBody body = getCard(cursor);
    List messages = null;
    String str = cursor.getString(1);
    // A cache hit returns the stored list. A row with an empty key or no card returns null and is
    // not cached, so it is retried on every call. The lookup asks only for type 0 files of the
    // current user.
    if (this.messageCache.containsKey(str))
    {
      messages = this.messageCache.get(str);
    }
    else if (!StringUtil.isEmpty(str) && body != null)
    {
      messages = MsgFile.findByTypes(getHost().getContext(), body.getAppId(), str, new int[] { 0 }, UserInfo.getInstance().getUserId());
      this.messageCache.put(str, messages);
    }
    return messages;
  }

  @Override
  public final List getChildren(Object item)
  {
    return getMessages((Cursor)item);
  }

  @Override
  public final String getPreview(Cursor cursor)
  {
    MessageBody card = getCard(cursor);
    // A row without a card previews as an empty string rather than null.
    return card == null ? "" : card.getContent();
  }

  @Override
  public final String getTimeText(Cursor cursor)
  {
    return TimeFormatUtil.formatRelativeTime(this.appContext, getTimestamp(cursor));
  }

  @Override
  public final String getItemHint(Object item)
  {
    return getTimeText((Cursor)item);
  }
}
