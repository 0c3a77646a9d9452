/*
 * Category body data for create and modify in BusinessCategoryRequest.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.mforce.logic.transport.data.OrgNode;

public interface CategoryEntryParams {

    OrgNode getCategory();
    
    String getCategoryId();
}
