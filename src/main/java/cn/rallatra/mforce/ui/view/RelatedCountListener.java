/*
 * Receives the new count whenever it changes.
 */
package cn.rallatra.mforce.ui.view;

public interface RelatedCountListener {
    void onCountChanged(int count);
}
