package cn.rallatra.mforce.widget.adapter;

/**
 * Book name input of a reading report ("bookName"), like ContactNameResolver ("worksName").
 */
public class ProfileRemarkSelector extends AnswerCellBase {
}
