package cn.rallatra.mforce.widget.adapter;

public abstract class ReplyItemAdapter<T> extends ReplyItemBase<T> {

	public abstract int getReplyCount(T item);

	public abstract String getStatusText(T item);

	public abstract String getSubtitle(T item);

	public abstract String getContent(T item);

	public abstract String getServerName();

	public abstract String getReplyBy(T item);

	/**
	 * ItemViewBinder formats content with a subtitle fallback only while this returns true.
	 */
	public boolean isPagingEnabled() {
		return true;
	}

}
