/*
 * Maps the package's two social operation ids to protocol ids: SOCIAL_SAVE (0x1400) to 0 and
 * KEYED_SOCIAL_SAVE (0x1401) to 1. Any other id is passed to the superclass's resolveId.
 */
package cn.rallatra.mforce.extend.school.grades;

import cn.rallatra.data.Request;
import cn.rallatra.mforce.extend.school.net.request.SocialRequest;

final class SocialOperationMapper extends SocialRequest {
	public static final int SOCIAL_SAVE = 0x1400;
	public static final int KEYED_SOCIAL_SAVE = 0x1401;
	@Override
	protected final int resolveId(int opId, Request request) {
		int protocalId = -1;
		switch (opId) {
			case SOCIAL_SAVE:
				protocalId = 0;
				break;
			case KEYED_SOCIAL_SAVE:
				protocalId = 1;
				break;
			default:
				protocalId = super.resolveId(opId, request);
				break;
		}
		return protocalId;
	}
}
