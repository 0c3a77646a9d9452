/*
 * Recycles a bitmap when the dialog showing it is dismissed, which releases its pixel memory.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;

final class BitmapRecycleListener implements DialogInterface.OnDismissListener {
	final ChatFragment chat;
	final Bitmap bitmap;

	BitmapRecycleListener(ChatFragment fragment, Bitmap bmp) {
		chat = fragment;
		bitmap = bmp;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Skips a missing bitmap and never recycles the same bitmap twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
