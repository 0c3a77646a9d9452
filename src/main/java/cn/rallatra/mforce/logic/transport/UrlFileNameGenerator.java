package cn.rallatra.mforce.logic.transport;

import com.nostra13.universalimageloader.a.a.b.c;

public final class UrlFileNameGenerator extends c {
	// Files from the file service are named after the last path segment only
	@Override
	public final String a(String url) {
		// Any query stays in the segment, so "x/a.png?thumb" and "x/a.png" get different names.
		if (ServerUrls.isLocalUrl(url)) {
			url = url.substring(url.lastIndexOf('/') + 1);
		}

		return super.a(url);
	}
}
