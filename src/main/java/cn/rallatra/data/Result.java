/*
 * A generic outcome holding a status, an error code, data and the originating request. status and
 * errorCode start at 0, and ExecutorBase also uses status 0 for a failed execution.
 */
package cn.rallatra.data;

public class Result {
	
	private int status = 0;
	
	private int errorCode = 0;
	
	private Object data;
	
	private Request request;
	
	public final void setStatus(int status) {
		this.status = status;
	}
	
	public final void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public final int getStatus() {
		return status;
	}
	
	public final int getErrorCode() {
		return errorCode;
	}
	
	public final void setData(Object data) {
		this.data = data;
	}
	
	public final Object getData() {
		return data;
	}

	public final void setRequest(Request request) {
		this.request = request;
	}
	
	public final Request getRequest() {
		return request;
	}
	
}
