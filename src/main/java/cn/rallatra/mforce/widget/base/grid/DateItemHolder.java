/*
 * Holds the month and year text views of one EventPhotoAdapter date cell.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.widget.TextView;

public final class DateItemHolder {

    TextView monthText;
    TextView yearText;

	final EventPhotoAdapter owner;

	public DateItemHolder(EventPhotoAdapter owner) {
		this.owner = owner;
	}
}
