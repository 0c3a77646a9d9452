package cn.rallatra.mforce.widget.adapter;

/**
 * Check time row of a card ("cardCheckShow"): the end time row of DeadlineCard.
 */
public class EndTimeCard extends DeadlineCard {
}
