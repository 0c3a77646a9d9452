/*
 * Called when an OptionsBar is selected; returns a boolean to the caller.
 */
package cn.rallatra.mforce.ui.view;

public interface OptionsBarListener {
    boolean onOptionsBarSelected(OptionsBar optionsBar);
}
