/*
 * Concrete BaseRequestParams that adds nothing; FileUploadRequestor requires this type for
 * downloads.
 */
package cn.rallatra.mforce.logic.transport;

public class DefaultRequestParams extends BaseRequestParams {

    public DefaultRequestParams() {
        super();
    }

}
