package cn.rallatra.mforce.widget.adapter;

/**
 * Cut-off time row of a card ("cutOffTimeShow"): the end time row of DeadlineCard.
 */
public class CutOffTimeCard extends DeadlineCard {
}
