package cn.rallatra.mforce.widget.adapter;

/**
 * Banner image of an event card ("eventCardBannerShow"), shown like EventHeadItem.
 */
public class EventBannerImageView extends EventHeadItem {
}
