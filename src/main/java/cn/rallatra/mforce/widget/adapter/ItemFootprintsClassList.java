package cn.rallatra.mforce.widget.adapter;

/**
 * Footprints of a class ("itemFootprintsClassList"): the growth diary grouped by day.
 */
public class ItemFootprintsClassList extends GrowListFragment {
}
