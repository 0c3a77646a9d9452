/*
 * Callback type whose single method, performClick, takes no arguments and returns nothing.
 */
package cn.rallatra.mforce.ui.view;

public interface ClickAction {
    void performClick();
}
