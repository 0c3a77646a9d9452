/*
 * Provides the payload that add and modify requests send as JSON.
 */
package cn.rallatra.mforce.extend.school.net.request;

import cn.rallatra.mforce.extend.school.data.PimInfoBean;

public interface SaveParams {

    public PimInfoBean getPayload();

}
