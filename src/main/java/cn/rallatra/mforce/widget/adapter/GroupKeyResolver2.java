/*
 * Supplies the text for child rows in the message list and drops the summary for messages with no
 * avatar value.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.loader.ChatMessage;

public final class GroupKeyResolver2 extends ItemDataAdapter {

  final AppMessageListAdapter adapter;

  public GroupKeyResolver2(AppMessageListAdapter adapter) {
    super();
    this.adapter = adapter;
  }

  @Override
  public final String getSummary(ChatMessage child) {
    // Avatar is filled from AppMsg.preview. When it is empty the row gets null instead of the
    // superclass summary.
    return StringUtil.isEmpty(child.getAvatar()) ? null : super
        .getSummary(child);
  }

  @Override
  public final String getContent(Object child) {
    return getSummary((ChatMessage) child);
  }

}
