/*
 * Shows a contact's media attachments in a titled grid section, switching to an empty view when
 * the load returns nothing. onFinishInflate finds the child views; bind then stores the contact
 * and screen settings and starts the loader, whose callbacks show the result. A tap on the grid or
 * the empty view opens WidgetActivity for that contact, and release destroys the loader.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.mforce.logic.loader.AttachmentItem;
import cn.rallatra.mforce.logic.loader.FilteredAttachmentLoader;
import cn.rallatra.mforce.widget.base.grid.SocialMediaGradView;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.soldalix.mforce.R;

import java.util.List;

public class SocialMediaView extends LinearLayout
        implements View.OnClickListener, LoaderManager.LoaderCallbacks {

    private TextView sectionTitle;
    private View emptyView;
    private View mediaView;

    private String keyword;
    private String contactId;
    private String contactName;
    private String fragmentName;
    private String title;


    private FilteredAttachmentLoader loader;
    private int loaderId;

    private SocialMediaGradView gridView;
    private int mediaColumnCount;

    private String sectionText;

    public SocialMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialMediaView(Context context) {
        super(context);
    }

    /**
     * With the reference cleared, the next bind builds a new FilteredAttachmentLoader from the
     * fields current at that point.
     */
    public final void release(LoaderManager loaderManager) {
        loaderManager.destroyLoader(loaderId);
        this.loader = null;
    }

    /**
     * Needs the views from onFinishInflate. The fields the loader reads are set before initLoader,
     * which can call onCreateLoader straight away; contactName and sectionText are set after it,
     * since only clicks and the section title use them.
     */
    public final void bind(String identity, LoaderManager loaderManager, String keyword, String name,
                           String fragmentName, String title, String sectionText, int loaderId) {
        this.contactId = identity;
        this.keyword = keyword;
        this.fragmentName = fragmentName;
        this.title = title;
        // The column count is read here and handed to a newly built loader.
        mediaColumnCount = gridView.getColumnCount();

        this.loaderId = loaderId;
        loaderManager.initLoader(this.loaderId, null, this);

        this.contactName = name;
        this.sectionText = sectionText;
        // A null section text shows as empty.
        this.sectionTitle.setText(this.sectionText != null ? this.sectionText : "");
    }

    @Override
    public void onClick(View v) {
        // Both views open the same screen with fragmentName and title, plus the contact id and
        // name as extras.
        switch (v.getId()) {
            case R.id.empty_view:
            case R.id.media_view: {
                Context context = getContext();
                Bundle extra = new Bundle();
                extra.putString("contact_id", this.contactId);
                extra.putString("contact_name", this.contactName);
                context.startActivity(WidgetActivity.createIntent(context, this.fragmentName, null,
                        this.title, extra));

                break;
            }
        }
    }

    @Override
    public Loader<List<AttachmentItem>> onCreateLoader(int id, Bundle args) {
        FilteredAttachmentLoader loader = null;
        // Any id other than loaderId gets null.
        if (id == this.loaderId) {
            // One loader instance is kept per view. On a later create it is reused and marked
            // changed, so it reloads with the settings captured when it was built; release clears it.
            if (this.loader == null) {
                this.loader = new FilteredAttachmentLoader(getContext(), this.fragmentName,
                        this.keyword, this.contactId, this.mediaColumnCount);
            } else {
                this.loader.onContentChanged();
            }

            loader = this.loader;
        }

        return loader;
    }

    /**
     * Nothing is cleared on reset, so the grid keeps its last media.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.sectionTitle = (TextView) this.findViewById(R.id.section_title);

        this.emptyView = this.findViewById(R.id.empty_view);
        // The empty view shows until the first load result arrives.
        this.emptyView.setVisibility(VISIBLE);
        this.emptyView.setOnClickListener(this);

        this.mediaView = this.findViewById(R.id.media_view);
        this.mediaView.setOnClickListener(this);

        this.gridView = (SocialMediaGradView) this.findViewById(R.id.widget_grid);
        this.gridView.setExpandHeight(true);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List<AttachmentItem> attachments = (List<AttachmentItem>) data;
        // Results of other loaders are ignored. A null or empty list leaves only the empty view;
        // otherwise the media go to the grid before it is shown.
        if (loader.getId() == this.loaderId) {
            if (attachments != null && !attachments.isEmpty()) {
                this.emptyView.setVisibility(GONE);
                this.gridView.setMedia(attachments);
                this.mediaView.setVisibility(VISIBLE);
            } else {
                this.emptyView.setVisibility(VISIBLE);
                this.mediaView.setVisibility(GONE);
            }
        }
    }
}
