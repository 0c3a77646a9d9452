/*
 * Delayed task, posted by UiUtils.focusEditTextDelayed, that focuses an EditText and opens the
 * soft keyboard.
 */
package cn.rallatra.mforce.utils;

import android.support.v4.app.Fragment;
import android.widget.EditText;

final class FocusEditTextRunnable implements Runnable {
    final Fragment fragment;
    final EditText editText;
    FocusEditTextRunnable(Fragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }
    
    @Override
    public final void run() {
        // Skipped if the fragment was detached during the delay.
        if (fragment.isAdded()) {
            UiUtils.showKeyboard(editText);
        }
    }
}
