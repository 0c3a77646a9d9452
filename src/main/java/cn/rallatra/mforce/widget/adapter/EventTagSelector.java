package cn.rallatra.mforce.widget.adapter;

/**
 * Tag selector of a theme event ("themeEventTagSelector"), built like TagSelectorFragment.
 */
public class EventTagSelector extends TagSelectorFragment {
}
