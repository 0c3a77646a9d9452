package cn.rallatra.mforce.widget.adapter;

/**
 * Author name input of a reading report ("authorName"), like ContactNameResolver ("worksName").
 */
public class ProfileTagSelector extends AnswerCellBase {
}
