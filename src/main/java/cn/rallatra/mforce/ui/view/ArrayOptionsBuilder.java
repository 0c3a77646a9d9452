/*
 * Builder for the AlertDialog form: addItems only keeps the array, and DialogHelper.update builds
 * the dialog from it with the stored AlertDialog.Builder.
 */
package cn.rallatra.mforce.ui.view;

import android.app.AlertDialog;

final class ArrayOptionsBuilder extends OptionsDialogBuilder {

    AlertDialog.Builder builder;
    String[] choices;

    ArrayOptionsBuilder() {
    }

    @Override
    public final void addItems(String[] items) {
        choices = items;
    }

    @Override
    public final void release() {
        super.release();
        builder = null;
        choices = null;
    }
}
