package cn.rallatra.mforce.widget.adapter;

/**
 * Detail button of a custom table ("customTableDetailButton"): a button row that opens the behavior configured in its property.
 */
public class LinkedTextCard extends ButtonWidget {
}
