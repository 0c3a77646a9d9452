package cn.rallatra.mforce.widget.adapter;

/**
 * Footprint info row ("footprintsInfo"): a row with an arrow that opens the behavior configured in its property.
 */
public class ArrowFormItem extends ButtonWidget {
}
