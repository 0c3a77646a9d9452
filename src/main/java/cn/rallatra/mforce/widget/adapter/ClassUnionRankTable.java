package cn.rallatra.mforce.widget.adapter;

/**
 * Union rank table of classes ("classUnionRankTable"), loaded and shown like SchoolInfoTable.
 */
public class ClassUnionRankTable extends SchoolInfoTable {
}
