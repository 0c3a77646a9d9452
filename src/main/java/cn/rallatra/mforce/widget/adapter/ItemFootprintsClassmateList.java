package cn.rallatra.mforce.widget.adapter;

/**
 * Footprints of a classmate ("itemFootprintsClassmateList"): the growth diary grouped by day.
 */
public class ItemFootprintsClassmateList extends GrowListFragment {
}
