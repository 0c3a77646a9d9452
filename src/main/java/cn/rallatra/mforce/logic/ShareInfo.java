package cn.rallatra.mforce.logic;

/**
 * What to share through ShareManager: text, link, image (a local path or a URL), a file, and the
 * comment and site shown with it. Empty fields are not passed on.
 */
public final class ShareInfo {

    /**
     * Every field starts null. Setters store values as given and check nothing, so the rule that
     * empty fields are skipped is applied where the share is sent.
     */
    private String title;
    private String titleUrl;
    private String text;
    /**
     * imagePath and imageUrl are separate slots, one for a local file and one for a remote
     * address. Both may be set.
     */
    private String imagePath;
    private String imageUrl;
    private String url;
    private String comment;
    private String site;
    private String siteUrl;
    /**
     * filePath is the file to share, apart from the image slots.
     */
    private String filePath;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitleUrl() {
        return titleUrl;
    }

    public final void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getImagePath() {
        return imagePath;
    }

    public final void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getComment() {
        return comment;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final String getSite() {
        return site;
    }

    public final void setSite(String site) {
        this.site = site;
    }

    public final String getSiteUrl() {
        return siteUrl;
    }

    public final void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
