package cn.rallatra.mforce.logic.transport.http;

/**
 * The message id is formatted into the readed-users URL path.
 */
public interface MessageIdHolder {

  /**
   * Gets the message id.
   *
   * @return the message id
   */
  public String getMessageId();

}
