package cn.rallatra.mforce.widget.adapter;

/**
 * Footprints message center ("itemFootprintsMsgCenterList"): the growth diary grouped by day.
 */
public class ItemFootprintsMsgCenterList extends GrowListFragment {
}
