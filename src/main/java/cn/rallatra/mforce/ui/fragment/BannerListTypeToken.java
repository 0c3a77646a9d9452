/*
 * Subclassing TypeToken captures the generic type LinkedList<ImageInfo>, whose getType()
 * SchoolListFragment.bindItems hands to Gson to parse banner JSON.
 */
package cn.rallatra.mforce.ui.fragment;

import com.google.gson.reflect.TypeToken;

import cn.rallatra.mforce.extend.school.data.ImageInfo;

import java.util.LinkedList;

final class BannerListTypeToken extends TypeToken<LinkedList<ImageInfo>> {

    final SchoolListFragment owner;

    BannerListTypeToken(final SchoolListFragment owner) {
        super();
        this.owner = owner;
    }
}
