package cn.rallatra.mforce.widget.adapter;

/**
 * One entry of the add menu of the growth list: the text shown and the behavior it opens.
 */
public final class ListItemData {

    private final String title;

    private final String behaviorId;

    public ListItemData(String title, String behaviorId) {
        this.title = title;
        this.behaviorId = behaviorId;
    }

    public String getTitle() {
        return title;
    }

    public String getBehaviorId() {
        return behaviorId;
    }
}
