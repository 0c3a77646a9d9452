package cn.rallatra.mforce.widget.adapter;

/**
 * Tag selector row of the footprints page ("footprintsTagSelector"): a row that opens the behavior configured in its property.
 */
public class TagSelectorItem extends ButtonWidget {
}
