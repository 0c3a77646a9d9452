/*
 * Answer of URLInfoManager.loadUrlInfo: cached info with pending false, or null info with pending
 * true when a fetch was just started.
 */
package cn.rallatra.mforce.logic;

public final class UrlLookupResult {
    public UrlLookupResult(UrlInfo urlInfo, boolean pending) {
        this.urlInfo = urlInfo;
        this.pending = pending;
    }
    
    private UrlInfo urlInfo;
    public final UrlInfo getUrlInfo() {
        return urlInfo;
    }
    
    private boolean pending;
    public final boolean isPending() {
        return pending;
    }
}
