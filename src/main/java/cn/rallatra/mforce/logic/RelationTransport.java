/*
 * Transport for relation requests that translates request ids into action indexes and sends each
 * request over HTTP through HttpConnector.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.http.HttpRequestSpec;
import cn.rallatra.android.framework.http.HttpResultCallback;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.transport.StatisticsRequestor;
import cn.rallatra.mforce.logic.transport.http.HttpConnector;

final class RelationTransport extends StatisticsRequestor {

    @Override
    protected final int resolveId(final int id, final Request request) {
        int actionId = 0;

        // Ids 4864 through 4870 map in order to actions 0 through 6; for example 4868, the
        // detailed add, becomes 4. These are the ids FriendRequestClient sends.
        switch (id) {
            case 4864: {
                actionId = 0;
                break;
            }
            case 4865: {
                actionId = 1;
                break;
            }
            case 4866: {
                actionId = 2;
                break;
            }
            case 4867: {
                actionId = 3;
                break;
            }
            case 4868: {
                actionId = 4;
                break;
            }
            case 4869: {
                actionId = 5;
                break;
            }
            case 4870: {
                actionId = 6;
                break;
            }
            // Any other id is resolved by the rule inherited from StatisticsRequestor.
            default: {
                actionId = super.resolveId(id, request);
                break;
            }
        }

        return actionId;
    }

    /**
     * Ignores id and request and returns whatever HttpConnector.sendRequest yields for the
     * prepared spec and callback.
     */
    @Override
    protected final Result executeHttp(final int id, final Request request,
            final HttpRequestSpec spec, final HttpResultCallback callback) {
        return HttpConnector.sendRequest(spec, callback);
    }
}
