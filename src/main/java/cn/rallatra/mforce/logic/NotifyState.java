/*
 * Snapshot of one account's notification flags, built by IdentityNotifyStore.getNotifyState. The
 * defaults mean nothing to show: empty and read are true, hasOther is false and timestamp is 0.
 * The store overwrites the other three only when hasOther is true.
 */
package cn.rallatra.mforce.logic;

public final class NotifyState {
	/**
	 * 用户没有消费消息的时间戳
	 */
	private long timestamp;

	/**
	 * 是否有其他的消息提示
	 */
	private boolean hasOther;
	
	/**
	 * 是否全读完成
	 */
	private boolean readed;
	
	private boolean empty;

	public NotifyState() {
		super();
		empty = true;
		readed = true;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public final void setEmpty(boolean empty) {
		this.empty = empty;
	}
	
	public final boolean isEmpty() {
		return empty;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setReaded(boolean readed) {
		this.readed = readed;
	}

	public final void setHasOther(boolean hasOther) {
		this.hasOther = hasOther;
	}

	public final boolean isReaded() {
		return readed;
	}

	public final boolean hasOther() {
		return hasOther;
	}
}
