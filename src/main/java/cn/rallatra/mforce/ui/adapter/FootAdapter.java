package cn.rallatra.mforce.ui.adapter;

import android.widget.BaseAdapter;

/**
 * Adapter over FootItem rows. The row holders of this package (AvatarHolder, DetailHolder,
 * MediaHolder, ViewStubHolder, ...) and its text resolvers keep it as their owner; subclasses build
 * the rows.
 */
public abstract class FootAdapter extends BaseAdapter {
}
