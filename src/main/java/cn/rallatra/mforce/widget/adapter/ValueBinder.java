/*
 * Reply item base whose subclasses supply, for a T value, its title, subtitle, icon body and
 * attached files.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.message.MessageBody;

import java.util.List;

public abstract class ValueBinder<T> extends ReplyItemBase<T> {
  
  public abstract String getTitle(T data);

  public abstract String getSubtitle(T data);

  public abstract MessageBody getIcon(T data);
  
  public abstract List<MsgFile> getChildren(T data);

}
