package cn.rallatra.mforce.widget.adapter;

/**
 * New custom table button ("newCustomTableButton"): a row that opens the behavior configured in its property.
 */
public class NewCustomTableButton extends ButtonWidget {
}
