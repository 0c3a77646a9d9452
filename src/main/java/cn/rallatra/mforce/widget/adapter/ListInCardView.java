package cn.rallatra.mforce.widget.adapter;

/**
 * Event card ("eventCard"): holds the card's rows like ListCardItem.
 */
public class ListInCardView extends ListCardItem {
}
