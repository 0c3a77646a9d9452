package cn.rallatra.mforce.widget.adapter;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

/**
 * Gson type token for the pie chart slices JSON of a ChartPie widget.
 */
final class ChartPieDataTypeToken extends TypeToken<LinkedList<ChartPieData>> {
    final ChartPie owner;

    /**
     * Subclassing TypeToken keeps LinkedList<ChartPieData> visible to Gson despite erasure.
     */
    ChartPieDataTypeToken(ChartPie owner) {
        this.owner = owner;
    }
}
