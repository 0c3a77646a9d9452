package cn.rallatra.mforce.logic.transport;

/**
 * Extends CategoryEntryParams, so it can be passed for category events 0 and 1.
 */
public interface TimedCategoryParams extends CategoryEntryParams {

    String getCategoryName();
}
