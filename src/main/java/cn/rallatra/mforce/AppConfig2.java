package cn.rallatra.mforce;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.soldalix.mforce.R;

/**
 * Edition helpers beside AppConfig: the background of the edition's detail screens.
 */
public class AppConfig2 {

	/**
	 * Protected rather than private, so an edition class can extend it.
	 */
	protected AppConfig2() {
	}

	/**
	 * Background of the edition's detail screens.
	 */
	public static Drawable getBackground(Context context) {
		return context.getResources().getDrawable(R.drawable.bg_app_detail);
	}
}
