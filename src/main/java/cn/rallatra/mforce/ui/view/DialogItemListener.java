/*
 * Receives the index of a tapped option; the list dialog closes only on true.
 */
package cn.rallatra.mforce.ui.view;

public interface DialogItemListener {
    public abstract boolean onDialogItemClick(OptionsDialogBuilder info, int index);
}
