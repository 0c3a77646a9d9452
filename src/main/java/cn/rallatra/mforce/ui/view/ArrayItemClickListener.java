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
    }
}
