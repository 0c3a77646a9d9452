/*
 * Carries the normalized URL and label of one metadata fetch inside a Request, from URLInfoManager
 * to HtmlJsonTask and back to onResult.
 */
package cn.rallatra.mforce.logic;

public final class UrlRequest {
    private String url;
    public final String getUrl() {
        return url;
    }
    public final void setUrl(String url) {
        this.url = url;
    }
    
    private String label;
    public final String getLabel() {
        return label;
    }
    public final void setLabel(String label) {
        this.label = label;
    }
}
