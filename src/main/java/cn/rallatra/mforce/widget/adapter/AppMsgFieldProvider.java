package cn.rallatra.mforce.widget.adapter;

/**
 * Supplies the row fields of the plan list from its ChatMessage items, as ItemDataAdapter maps
 * them. attachHost must run before the first row is bound.
 */
public class AppMsgFieldProvider extends ItemDataAdapter {
}
