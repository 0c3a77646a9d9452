package cn.rallatra.mforce.widget.adapter;

/**
 * Marks a child widget of a card list that spans the full card width and handles its own right
 * padding, so CardListWidget adds none.
 */
interface FullWidthCardPanel {
}
