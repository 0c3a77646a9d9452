/*
 * Runs when an AlertDialog is shown and moves focus from its negative or positive button to the
 * panel that holds them, so neither button starts focused. UiUtils.createDialog installs it on API
 * 8 and up.
 */
package cn.rallatra.mforce.utils;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

@TargetApi(8)
public final class DialogFocusListener implements DialogInterface.OnShowListener {
	
	@Override
	public final void onShow(DialogInterface dialog) {
		AlertDialog alertDia = (AlertDialog) dialog;
		// If either button has focus, move the focus to the buttons' parent.
		Button negButton = alertDia.getButton(DialogInterface.BUTTON_NEGATIVE);
		Button posButton = alertDia.getButton(DialogInterface.BUTTON_POSITIVE);
		// The negative button is used to find the panel, and the positive one is used when there
		// is no negative button.
		Button anchorButton = negButton;
		if (anchorButton == null)
			anchorButton = posButton;
		
		if ((negButton != null && negButton.isFocused())
				|| (posButton != null && posButton.isFocused())) {
			View buttonPanel = (View) anchorButton.getParent();
			// The panel has to be focusable in touch mode, or requestFocusFromTouch would not give
			// it focus.
			buttonPanel.setFocusableInTouchMode(true);
			buttonPanel.requestFocusFromTouch();
		}
	}
}
