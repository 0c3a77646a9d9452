package cn.rallatra.mforce.logic.transport;

/**
 * Extends CategoryEntryParams, so it can be passed for category events 0 and 1. getParentId is the
 * parent id of the category being updated (CategoryUpdateRequest).
 */
public interface TimedCategoryParams extends CategoryEntryParams {

    String getParentId();
}
