package cn.rallatra.mforce.widget.adapter;

/**
 * Rank table of a class ("classRankTable"), loaded and shown like SchoolInfoTable.
 */
public class ClassRankTable extends SchoolInfoTable {
}
