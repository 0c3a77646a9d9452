package cn.rallatra.mforce.widget.adapter;

/**
 * Banner bar of an event ("eventBannerBar"), shown like EventHeadItem.
 */
public class EventBannerBar extends EventHeadItem {
}
