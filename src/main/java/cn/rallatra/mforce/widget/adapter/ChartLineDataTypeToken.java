package cn.rallatra.mforce.widget.adapter;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

/**
 * Gson type token for the line chart series JSON of a ChartLine widget.
 */
final class ChartLineDataTypeToken extends TypeToken<LinkedList<ChartLineData>> {
    final ChartLine owner;

    /**
     * Subclassing TypeToken keeps LinkedList<ChartLineData> visible to Gson at runtime despite
     * erasure.
     */
    ChartLineDataTypeToken(ChartLine owner) {
        this.owner = owner;
    }
}
