package cn.rallatra.mforce.widget.adapter;

/**
 * Course statistics ("courseStatistics"), shown like QuestionDetailCard.
 */
public class QuestionDetailCard2 extends QuestionDetailCard {
}
