package cn.rallatra.mforce.widget.adapter;

/**
 * Base for footer pickers that report a value to the widget that opened them: OK hides the picker
 * like any picker field, and isValid asks the opening widget whether it accepts the current
 * selection.
 */
abstract class BaseNumberWidget extends PickerFieldBase {

    /**
     * True when the opening widget accepts this picker's current selection.
     */
    protected final boolean isValid() {
        // The opening widget decides; this picker holds no rule of its own.
        return checkParent();
    }
}
