package cn.rallatra.mforce.widget.adapter;

/**
 * Banner picker of an event ("eventBannerSelector"), choosing media like MediaSelectFragment.
 */
public class EventBannerSelector extends MediaSelectFragment {
}
