/*
 * After the inherited deactivate steps, sets the card title from the app message's title.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;

public class RemarkTextUpdater extends ContactCard {

  @Override
  protected final void deactivate() {
    super.deactivate();

    MqttMessage msg = getHost().getAppInfo();
    if (msg != null) {
      String text = msg.getTitle();
      // An empty or missing title leaves the current title unchanged.
      if (!StringUtil.isEmpty(text)) {
        setTitle(text == null ? "" : text);
      }
    }
  }

}
