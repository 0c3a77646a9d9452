package cn.rallatra.mforce.logic.loader;

/**
 * The chat row of the home list; the headline (the sender's name) goes before the content.
 */
public final class ImMessageItem extends HomeListItem {

    /**
     * Kept apart from the inherited sender and content; null until set.
     */
    private String headline;

    public final String getHeadline() {
        return headline;
    }

    public final void setHeadline(String headline) {
        this.headline = headline;
    }
}
