package cn.rallatra.mforce.widget.adapter;

/**
 * Range selector row of the footprints page ("footprintsRangeSelector"): a row that opens the behavior configured in its property.
 */
public class RangeSelectorItem extends ButtonWidget {
}
