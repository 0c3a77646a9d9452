package cn.rallatra.mforce.widget.adapter;

/**
 * Stage form of the new stage pages ("newStageForm"), edited like StageListItem.
 */
public class StageListWidget extends StageListItem {
}
