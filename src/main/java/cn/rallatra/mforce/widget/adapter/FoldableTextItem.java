package cn.rallatra.mforce.widget.adapter;

/**
 * Guide text of an event card ("eventCardGuideShow"), shown like EventContentItem.
 */
public class FoldableTextItem extends EventContentItem {
}
