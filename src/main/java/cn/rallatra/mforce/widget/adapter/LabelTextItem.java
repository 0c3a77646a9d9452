package cn.rallatra.mforce.widget.adapter;

/**
 * Label button ("labelButton"): a button row that opens the behavior configured in its property.
 */
public class LabelTextItem extends ButtonWidget {
}
