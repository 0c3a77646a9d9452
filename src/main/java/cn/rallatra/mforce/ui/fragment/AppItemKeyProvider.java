package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.extend.school.data.AppComment;
import cn.rallatra.mforce.extend.school.data.AppMenuInfo;

/**
 * Row texts of an app list: the app's icon and name, with the second line from getSectionName,
 * by default the app's comment.
 */
public class AppItemKeyProvider extends KeyFormatter<AppMenuInfo> {

    @Override
    public String getIcon(AppMenuInfo item) {
        return item.getIcon();
    }

    @Override
    public String getTitle(AppMenuInfo item) {
        return item.getName();
    }

    @Override
    public String getSectionName(AppMenuInfo data) {
        // An app without a comment gets a null second line, not an empty string.
        AppComment comment = data.getComment();
        return comment != null ? comment.getContent() : null;
    }
}
