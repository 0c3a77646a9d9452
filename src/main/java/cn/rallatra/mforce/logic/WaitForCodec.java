package cn.rallatra.mforce.logic;

import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.WorkReportRequestor;

final class WaitForCodec extends WorkReportRequestor {
	
	static final int REQUEST_MESSAGE_QUERY = 3584;
	
	static final int REQUEST_MESSAGE_QUERY_DELETE = 3585;
	
	/**
	 * Turns the public request ids into indexes 0 and 1 for the base requestor. Any other id goes
	 * to the superclass unchanged.
	 */
	@Override
	protected final int resolveId(int requestId, Request request) {
		switch (requestId) {
			case REQUEST_MESSAGE_QUERY:
				return 0;
			case REQUEST_MESSAGE_QUERY_DELETE:
				return 1;
		}
		return super.resolveId(requestId, request);
	}
}
