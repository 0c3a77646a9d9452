/*
 * Hides the given window's active section whenever focus moves onto an EditText;
 * WidgetWindow.loadView registers it on the window layout's view tree.
 */
package cn.rallatra.mforce.widget.core;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

final class FocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {

    FocusChangeListener(WidgetWindow window) {
        this.window = window;
    }

    final WidgetWindow window;

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (newFocus instanceof EditText) {
            window.hideActiveSection();
        }
    }

}
