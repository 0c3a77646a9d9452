/*
 * Reply items that WorkReportReplyRequest event 1 serializes as the request body.
 */
package cn.rallatra.mforce.logic.transport;

import java.util.ArrayList;

import cn.rallatra.mforce.logic.transport.data.BusinessItem;

/**
 * Work report reply parameters.
 */
public interface WorkReportReplyParams {

    ArrayList<BusinessItem> getReplyItems();
}
