package cn.rallatra.mforce.widget.adapter;

/**
 * Works name field ("worksName"): a text answer saved into the message content.
 */
public class ContactNameResolver extends AnswerCellBase {
}
