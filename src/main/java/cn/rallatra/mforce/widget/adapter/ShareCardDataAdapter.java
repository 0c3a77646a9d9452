/*
 * Turns share-card rows into MqttMessage cards parsed from the data column and cached under cursor
 * column 1. Both the title and the sender name come from column 3.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

import java.util.List;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.message.MessageBody;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public final class ShareCardDataAdapter extends CardListAdapter
{
  public ShareCardDataAdapter(WidgetEnvironment environment)
  {
    super(environment);
  }

  @Override
  public final String getTitle(Object item)
  {
    return ((Cursor)item).getString(3);
  }

  @Override
  public final MessageBody getCard(Cursor cursor)
  {
    String str = cursor.getString(1);
    String data = getData(cursor);
    MqttMessage message;
    if (this.cardCache.containsKey(str))
    {
      message = (MqttMessage)this.cardCache.get(str);
    }
    else
    {
      if (StringUtil.isEmpty(data))
        return null;
      message = MqttMessage.parse(data);
      // A null parse result is not cached either, so the row is parsed again on the next call.
      if (message == null)
        return null;
    }
    // The recipient list is set to null on every return, whether the card is cached or freshly
    // parsed.
    message.setToUsers((List)null);
    this.cardCache.put(str, message);
    return message;
  }

  @Override
  public final MessageBody getIcon(Object item)
  {
    return getCard((Cursor)item);
  }

  @Override
  public final String getSenderName(Cursor cursor)
  {
    return cursor.getString(3);
  }
}
