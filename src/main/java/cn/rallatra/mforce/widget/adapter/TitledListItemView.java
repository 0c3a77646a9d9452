package cn.rallatra.mforce.widget.adapter;

/**
 * Content row of an event card ("eventCardContentShow"), shown like EventContentItem.
 */
public class TitledListItemView extends EventContentItem {
}
