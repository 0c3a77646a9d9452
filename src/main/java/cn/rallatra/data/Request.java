/*
 * A mutable request carrying an id, a data payload and an optional callback; ExecutorBase maps the
 * id through resolveId and delivers the final Result to the callback.
 */
package cn.rallatra.data;

public final class Request {
	
	private int id;
	
	private Object data;
	
	private ResultCallback callback;
	
	public final int getId() {
		return id;
	}
	
	public final void setId(int id) {
		this.id = id;
	}
	
	public final void setCallback(ResultCallback callback) {
		this.callback = callback;
	}
	
	public final void setData(Object data) {
		this.data = data;
	}
	
	public final Object getData() {
		return data;
	}
	
	public final ResultCallback getCallback() {
		return callback;
	}
	
}
