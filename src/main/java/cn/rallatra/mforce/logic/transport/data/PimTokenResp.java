/*
 * Response wrapping a PimInfo together with a separate tokenId string.
 */
package cn.rallatra.mforce.logic.transport.data;

public class PimTokenResp extends BaseResp {
    public final PimInfo getPimInfo() {
        return pimInfo;
    }

    public final String getTokenId() {
        return tokenId;
    }

    private PimInfo pimInfo;
    private String tokenId;
}
