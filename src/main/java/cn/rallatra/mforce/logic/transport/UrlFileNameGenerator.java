/*
 * Maps URLs to cache file names through the inherited hash, first cutting local-server URLs down
 * to their last path segment.
 */
package cn.rallatra.mforce.logic.transport;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

public final class UrlFileNameGenerator extends HashCodeFileNameGenerator {
	// Files from the file service are named after the last path segment only
	@Override
	public final String generate(String url) {
		if (ServerUrls.isLocalUrl(url)) {
			// With no slash, lastIndexOf returns -1, so the substring starts at 0 and keeps the
			// whole URL.
			url = url.substring(url.lastIndexOf('/') + 1);
		}

		return super.generate(url);
	}
}
