package cn.rallatra.mforce.widget.adapter;

/**
 * Class rank list ("classRankList"), shown like SchoolInfoTable (as ClassRankTable is).
 */
public class RankFragment extends SchoolInfoTable {
}
