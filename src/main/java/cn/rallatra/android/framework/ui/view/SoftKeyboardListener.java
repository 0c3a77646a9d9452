/*
 * Receives true when the keyboard is judged shown and false when it is judged hidden.
 */
package cn.rallatra.android.framework.ui.view;

/**
 * 软键盘状态监听
 *
 */
public interface SoftKeyboardListener {

    public void onSoftKeyboardStateChanged(boolean visible);

}
