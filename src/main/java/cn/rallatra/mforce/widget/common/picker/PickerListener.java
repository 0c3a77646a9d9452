/*
 * Callbacks that PickerBase fires when its OK or cancel button is clicked.
 */
package cn.rallatra.mforce.widget.common.picker;

public interface PickerListener {
    void onCancel();

    void onOk();
}
