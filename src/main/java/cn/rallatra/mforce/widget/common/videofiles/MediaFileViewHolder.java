/*
 * Caches the text views and container of one list row so a recycled row skips repeated view
 * lookups.
 */
package cn.rallatra.mforce.widget.common.videofiles;

import android.widget.RelativeLayout;
import android.widget.TextView;

final class MediaFileViewHolder {
    TextView icon;
    TextView title;
    TextView content;

    RelativeLayout container;
}
