package cn.rallatra.mforce.widget.adapter;

/**
 * Tag bar of a theme event ("themeEventTagBar"), built like TagSelectorFragment.
 */
public class EventBarView extends TagSelectorFragment {
}
