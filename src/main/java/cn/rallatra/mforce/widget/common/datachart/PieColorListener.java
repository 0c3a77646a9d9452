/*
 * Callback that receives the slice colors chosen when a pie view is built.
 */
package cn.rallatra.mforce.widget.common.datachart;

public interface PieColorListener {
    void applyColors(int[] colors);
}
