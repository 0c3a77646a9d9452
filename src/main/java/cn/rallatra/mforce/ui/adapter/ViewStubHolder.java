/*
 * Caches, for each optional section (header, image, video, voice, file, link, location), a
 * ViewStub and the view it inflates into, plus a footer view and the owning FootAdapter.
 */
package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.view.ViewStub;

public final class ViewStubHolder {
    final FootAdapter owner;
    ViewStub headerStub;
    View headerView;
    ViewStub imageStub;
    View imageView;
    ViewStub videoStub;
    View videoView;
    ViewStub voiceStub;
    View voiceView;
    ViewStub fileStub;
    View fileView;
    View footerView;
    View linkView;
    ViewStub linkStub;
    ViewStub locationStub;
    View locationView;

    public ViewStubHolder(FootAdapter owner) {
        this.owner = owner;
    }
}
