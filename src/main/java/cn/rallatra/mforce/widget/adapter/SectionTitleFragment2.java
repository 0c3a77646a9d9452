package cn.rallatra.mforce.widget.adapter;

/**
 * Title of the other-classes category ("itemCategoryOtherClass"), shown like SectionTitleFragment.
 */
public class SectionTitleFragment2 extends SectionTitleFragment {
}
