/*
 * Callback that receives true when the reply input gains focus and false when it loses it.
 */
package cn.rallatra.mforce.widget.common.replyexplain;

/** @Description: 回复输入框焦点监听 */
public interface ReplyFocusListener {

	public void onFocusChanged(boolean isFocus);

}
