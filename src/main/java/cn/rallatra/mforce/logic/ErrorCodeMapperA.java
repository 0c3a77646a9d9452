package cn.rallatra.mforce.logic;

import cn.rallatra.data.Request;
import cn.rallatra.mforce.logic.transport.NoticeTransport;

final class ErrorCodeMapperA extends NoticeTransport {

	// Maps the shared request ids onto this transport's own indices.
	@Override
	protected int resolveId(int requestId, Request hint) {
		switch (requestId) {
		case 3840:
			return 0;
		case 3841:
			return 1;
		case 3842:
			return 2;
		}
		// Ids other than 3840 to 3842 fall through to the base mapping.
		return super.resolveId(requestId, hint);
	}

}
