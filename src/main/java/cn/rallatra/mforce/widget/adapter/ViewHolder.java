/*
 * Caches a row's title text view and map image view.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;

import cn.rallatra.mforce.ui.view.LoadMapImageView;

final class ViewHolder {
	TextView		title;
	LoadMapImageView	mapImage;
}
