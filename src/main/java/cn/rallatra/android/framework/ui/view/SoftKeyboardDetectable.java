/*
 * Contract for views that can report soft keyboard changes to a listener.
 */
package cn.rallatra.android.framework.ui.view;

/**
 * SoftKeyboardDetectable
 *
 */
public interface SoftKeyboardDetectable {

    public void setSoftKeyboardListener(SoftKeyboardListener listener);

}
