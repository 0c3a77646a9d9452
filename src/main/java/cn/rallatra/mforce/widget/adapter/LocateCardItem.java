package cn.rallatra.mforce.widget.adapter;

/**
 * Position row of an event card ("eventCardPositionShow"), shown like LocationItem.
 */
public class LocateCardItem extends LocationItem {
}
