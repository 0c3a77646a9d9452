/*
 * Maps the answer text straight onto the MqttMessage content, reading it with getContent and
 * writing it back with setContent.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;

public class BaseContactListFragment extends AnswerTextFragment
{
  @Override
  protected final String getAnswerText(MqttMessage message)
  {
    return message.getContent();
  }

  @Override
  protected final void saveAnswer(String text, MqttMessage message)
  {
    message.setContent(text);
  }
}
