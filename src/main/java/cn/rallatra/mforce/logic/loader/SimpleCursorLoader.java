/*
 * CursorLoader subclass that adds only a constructor, so the query must be configured through the
 * inherited setters.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.support.v4.content.CursorLoader;

public class SimpleCursorLoader extends CursorLoader {

	public SimpleCursorLoader(Context context) {
		super(context);
	}
}
