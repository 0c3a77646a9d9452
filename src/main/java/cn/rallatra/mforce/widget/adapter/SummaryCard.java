package cn.rallatra.mforce.widget.adapter;

/**
 * Attachment media of a card ("attachmentMedia"): the media grid of MediaGridItem.
 */
public class SummaryCard extends MediaGridItem {
}
