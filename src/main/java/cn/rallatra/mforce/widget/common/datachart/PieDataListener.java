/*
 * Callback told the selected slice's name, percentage text and raw value.
 */
package cn.rallatra.mforce.widget.common.datachart;

public interface PieDataListener {
    void onSliceSelected(String dataName, String angle, Double value);
}
