/*
 * Holds one selected photo's uri as a mutable string.
 */
package cn.rallatra.mforce.logic.message;

public final class PhotoSelector {
    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
