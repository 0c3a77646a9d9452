package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

/**
 * The per-contact message previews of one app (see PreviewMapLoader) for ContactListFragment3.
 */
public final class PreviewCursorLoader extends PreviewMapLoader {
	public PreviewCursorLoader(Context context, String appId, String userId) {
		// Only the name differs; the map comes from PreviewMapLoader.
		super(context, appId, userId);
	}
}
