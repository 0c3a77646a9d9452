package cn.rallatra.mforce.widget.adapter;

/**
 * Time row of an event card ("eventCardTimeShow"), shown like TimeFormItem.
 */
public class HealthCheckItem extends TimeFormItem {
}
