/*
 * Callback carrying a result object through onResult, with onDismiss as a separate notification.
 */
package cn.rallatra.mforce.widget.base.grid;

public abstract interface ResultCallback {

    void onResult(Object result);

    void onDismiss();
}
