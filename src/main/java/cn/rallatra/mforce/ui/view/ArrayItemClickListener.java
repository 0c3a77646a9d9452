package cn.rallatra.mforce.ui.view;

import android.content.DialogInterface;

final class ArrayItemClickListener implements DialogInterface.OnClickListener {

    private OptionsDialogBuilder builder;

    public ArrayItemClickListener(OptionsDialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        OptionsDialogBuilder temp = builder;
        temp.listener.onDialogItemClick(temp, which);
        // A plain list closes on its own; a list with a checked item needs this.
        d.dismiss();
    }
}
