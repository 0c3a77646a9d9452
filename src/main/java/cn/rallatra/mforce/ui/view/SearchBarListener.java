/*
 * Receives search text edits and the cancel action from a search bar.
 */
package cn.rallatra.mforce.ui.view;

public interface SearchBarListener {
    void onSearchTextChanged(String currentText);

    void onSearchCancel();
}
