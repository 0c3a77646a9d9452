package cn.rallatra.mforce.logic.transport.data;

/**
 * One app of the user's app configuration ("apps" of userApp in the login answer and of
 * /rest/app/listChangedUserApps). id identifies the entry, appId the app it opens; status "d"
 * deletes it, "3" updates only. link true marks an entry that only links to another app
 * (linkToAppId). Strings are kept as sent, sort included.
 */
public class MenuItem2 extends StatusBase {
    private String id;
    private String appId;
    private String name;
    private String logo;
    private String type;
    private String behaviorId;
    /**
     * A string, so any numeric ordering must parse it first; compared as text, "10" sorts before
     * "9".
     */
    private String sort;
    private String showRule;
    private String todoShowRule;
    private String hostCategory;
    private String defMessage;
    /**
     * Boxed, so an omitted flag stays null and is told apart from false.
     */
    private Boolean link;
    private String linkToAppId;
    private String mTime;
    private String dataRevision;

    public final String getId() {
        return id;
    }

    public final String getAppId() {
        return appId;
    }

    public final String getName() {
        return name;
    }

    public final String getLogo() {
        return logo;
    }

    public final String getType() {
        return type;
    }

    public final String getBehaviorId() {
        return behaviorId;
    }

    public final String getSort() {
        return sort;
    }

    public final String getShowRule() {
        return showRule;
    }

    public final String getTodoShowRule() {
        return todoShowRule;
    }

    public final String getHostCategory() {
        return hostCategory;
    }

    public final String getDefMessage() {
        return defMessage;
    }

    /**
     * null when the server omits the flag.
     */
    public final Boolean getLink() {
        return link;
    }

    /**
     * Reads the same field as getLink, so it can be null too; unboxing it in a condition throws
     * when the flag was omitted.
     */
    public final Boolean isLink() {
        return link;
    }

    public final String getLinkToAppId() {
        return linkToAppId;
    }

    public final String getMTime() {
        return mTime;
    }

    public final String getDataRevision() {
        return dataRevision;
    }
}
