/*
 * Cursor adapter for reply rows. bindView fills the title, time and content from the row reader
 * and renders product-list content as one styled line per product. It shows a media card when the
 * owner's helper finds files for the row. bindItemView stores the content layout and card stub on
 * a ReplyViewHolder2, inflating the card at once and hiding it. createHolder supplies those
 * holders, and getLayoutId names the row layout.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.data.ProductListResp;
import cn.rallatra.mforce.logic.transport.data.ProductRow;
import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.ui.view.ActivityViewHolder;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.card.CardMultiMediaView;
import cn.rallatra.mforce.widget.common.audioplayer.AvatarLoader;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class ReplyCursorAdapter extends ReplyListAdapter4 {
    /**
     * Extracts each row's title, time and subtitle from the cursor; the same reader is also handed
     * to the parent constructor.
     */
    private ContactSelectAdapterBase rowReader;
    private Context adapterContext;
    private AvatarLoader mediaListener;
    private WidgetEnvironment replyDelegate;
    /**
     * Its helper supplies each row's media files in bindView.
     */
    final PlanCategoryListFragment owner;

    public ReplyCursorAdapter(PlanCategoryListFragment owner,
                              Context context, Cursor c,
                              ContactSelectAdapterBase rowReader,
                              AvatarLoader audioPlayer,
                              WidgetEnvironment replyAdapter) {
        super(context, c, false, rowReader);

        this.owner = owner;
        this.rowReader = rowReader;
        this.adapterContext = context;
        this.mediaListener = audioPlayer;
        this.replyDelegate = replyAdapter;
    }

    @Override
    protected final void bindItemView(MessageHolder holder, View v) {
        ActivityViewHolder.bindActivityViews(v, holder);
        ReplyViewHolder2 replyHolder = (ReplyViewHolder2) holder;
        replyHolder.contentLayout = (RelativeLayout) v
                .findViewById(R.id.content_layout);
        replyHolder.cardStub = (ViewStub) v.findViewById(R.id.widget_card_media);
        // Inflating here means bindView normally finds cardMedia already set; the card stays
        // hidden until a row has media.
        if (replyHolder.cardStub != null) {
            if (replyHolder.cardMedia == null) {
                replyHolder.cardMedia = (CardMultiMediaView) replyHolder.cardStub
                        .inflate();
                replyHolder.cardMedia
                        .setMediaController(mediaListener);
            }

            // After inflation a ViewStub passes setVisibility on to the inflated view, so this
            // hides the card.
            replyHolder.cardStub.setVisibility(View.GONE);
        }

        UiUtils.enableCopyContextMenu(v);
    }

    @Override
    public final void bindView(View v, Context context, Cursor cursor) {
        // The tag must be a holder made by createHolder, because it is later cast to
        // ReplyViewHolder2.
        MessageHolder holder = (MessageHolder) v.getTag();

        holder.title.setText(rowReader.extractTitle(cursor));
        String time = rowReader.extractTime(cursor);
        holder.time.setText(time != null ? time : "");
        String content = rowReader.extractSubtitle(cursor);
        // When the subtitle is empty, the content view and copy text are not touched.
        if (!StringUtil.isEmpty(content)) {
            // Content that parses as a product list is rendered row by row; content that does not
            // parse is shown as plain text.
            ProductListResp productList = ProductListResp.parse(content);
            if (productList != null) {
                ArrayList<ProductRow> rows = productList.getRows();
                if (rows != null && !rows.isEmpty()) {
                    // one line per row: a bold, coloured name followed by its data
                    StringBuilder sb = new StringBuilder();
                    ArrayList<SpanRange> styleRanges = new ArrayList<SpanRange>();
                    for (ProductRow row : rows) {
                        // Each range covers a product name and its full-width colon. Example: rows
                        // A/1 and B/2 build "A：1\nB：2\n", with ranges [0,2) and [4,6).
                        SpanRange range = new SpanRange();
                        styleRanges.add(range);
                        range.start = sb.length();
                        sb.append(row.getProductName()).append("：");
                        range.end = sb.length();
                        sb.append(row.getData()).append("\n");
                    }

                    // Drops the trailing newline, which exists because rows is non-empty here; the
                    // example becomes "A：1\nB：2".
                    content = sb.delete(sb.length() - 1, sb.length())
                            .toString();

                    SpannableString myString = new SpannableString(content);
                    if (!styleRanges.isEmpty()) {
                        for (SpanRange s : styleRanges) {
                            int start = s.start;
                            int end = s.end;

                            // Both spans share one range, so each name is bold and coloured while
                            // its data stays plain.
                            myString.setSpan(
                                    new StyleSpan(android.graphics.Typeface.BOLD),
                                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            myString.setSpan(
                                    new ForegroundColorSpan(adapterContext
                                            .getResources()
                                            .getColor(
                                                    R.color.widget_card_reply_list_item_title_color)),
                                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    NetworkUtils2
                            .setSpannedText(adapterContext,
                                    holder.content, myString);
                    // The copy text is the plain string, without spans.
                    UiUtils.setTextToCopy(v, myString.toString());
                } else {
                    // A product list with no rows clears the content.
                    holder.content.setText("");
                    UiUtils.setTextToCopy(v, "");
                }
            } else {
                holder.content.setText(content);
                UiUtils.setTextToCopy(v, "");
            }
        }

        ReplyViewHolder2 replyHolder = (ReplyViewHolder2) holder;
        List<MsgFile> mediaInfos = owner.helper
                .loadPlansFor(cursor);
        // Rows without media lose the item background and hide the card.
        if (mediaInfos == null || mediaInfos.isEmpty()) {
            replyHolder.contentLayout.setBackgroundDrawable(null);

            if (replyHolder.cardStub != null) {
                replyHolder.cardStub.setVisibility(View.GONE);
            }
        } else {
            replyHolder.contentLayout
                    .setBackgroundResource(R.drawable.bg_reply_list_item);

            ViewStub cardStub = replyHolder.cardStub;

            if (cardStub != null) {

                // Inflates only when bindItemView has not already done so.
                if (replyHolder.cardMedia == null) {
                    replyHolder.cardMedia = (CardMultiMediaView) cardStub
                            .inflate();
                }

                cardStub.setVisibility(View.VISIBLE);

                // Column 1 of the cursor is passed along with the host's app id.
                replyHolder.cardMedia.setMedia(mediaInfos,
                        replyDelegate.getAppId(),
                        cursor.getString(1));
            }
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.log_report_item_normal;
    }

    @Override
    protected final MessageHolder createHolder() {
        return new ReplyViewHolder2(this);
    }

}
