package cn.rallatra.mforce.widget.common.datetimepicker.wheelnumtextview;

/**
 * Scroll listener of a WheelNumTextView. The wheel keeps a list of them and walks it when a scroll
 * starts and stops; no callback is declared, so nothing is called on them.
 */
public interface OnWheelNumTextScrollListener {
}
