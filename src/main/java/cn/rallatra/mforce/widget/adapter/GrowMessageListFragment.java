package cn.rallatra.mforce.widget.adapter;

/**
 * Footprints list ("itemFootprintsList"): the growth diary grouped by day.
 */
public class GrowMessageListFragment extends GrowListFragment {
}
