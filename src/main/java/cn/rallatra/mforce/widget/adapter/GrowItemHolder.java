/*
 * Holds one child row's ViewStubs together with the views they inflate, which GrowAdapter keeps so
 * each stub is inflated at most once and reused across binds.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.view.ViewStub;

import cn.rallatra.mforce.ui.adapter.MessageHolder;

final class GrowItemHolder extends MessageHolder {

    /**
     * Each inflated view stays null until its stub is first shown.
     */
    public View weightView;

    public View imageView;

    public ViewStub addressStub;

    public View speechView;

    public View howView;

    public View addressView;

    public View reportView;

    public View worksView;

    public View sendFailView;

    public View contentView;

	public ViewStub weightStub;

	public ViewStub imageStub;

	public ViewStub speechStub;

	public ViewStub howStub;

	public ViewStub reportStub;

	public ViewStub worksStub;

    final GrowAdapter adapter;

    GrowItemHolder(GrowAdapter adapter) {
        this.adapter = adapter;
    }
}
