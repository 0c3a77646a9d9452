/*
 * Data holder that Gson fills from a cached URLInfos file; readUrlInfoFromFile accepts only
 * entries whose code is 1.
 */
package cn.rallatra.mforce.logic;

public class UrlInfo {
    private String title;
    public final String getTitle() {
        return title;
    }
    
    private String description;
    public final String getDescription() {
        return description;
    }
    
    private String ico;
    public final String getIco() {
        return ico;
    }
    
    private int code;
    final int getCode() {
        return code;
    }
}
