package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.extend.school.data.AppMenuType;

/**
 * Section titles of an app list, whose headers are AppMenuType objects; subclasses choose the
 * text.
 */
public abstract class BaseLabelFormatter implements SectionTitleProvider<AppMenuType> {

    public abstract String getTitle(AppMenuType appMenuType);

    @Override
    public final String getSectionTitle(AppMenuType item) {
        return getTitle(item);
    }
}
