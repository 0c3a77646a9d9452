package cn.rallatra.mforce.widget.adapter;

/**
 * Footprint position row ("footprintsPosition"): a row that opens the behavior configured in its property.
 */
public class ClickableFormItem extends ButtonWidget {
}
