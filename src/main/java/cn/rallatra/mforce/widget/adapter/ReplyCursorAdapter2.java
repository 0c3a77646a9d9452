/*
 * Binds reply rows from a cursor into a plan report item layout. Title and time come from the
 * helper. A non-empty subtitle is parsed as a product list whose rows become lines of the form
 * "name：data", with each name and colon in bold and colored. The same unstyled text is attached to
 * the view as copy text for the context menu that bindItemView enables.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.ProductListResp;
import cn.rallatra.mforce.logic.transport.data.ProductRow;
import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.ui.view.ActivityViewHolder;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class ReplyCursorAdapter2 extends ReplyListAdapter4 {
    final ReplyListProvider owner;
    private Context context;
    private ContactSelectAdapterBase helper;

    public ReplyCursorAdapter2(ReplyListProvider replyListProvider, Context context2, Cursor cursor, ContactSelectAdapterBase replyDataSource) {
        super(context2, cursor, false, replyDataSource);
        this.owner = replyListProvider;
        this.helper = replyDataSource;
        this.context = context2;
    }

    @Override
    protected final void bindItemView(MessageHolder messageHolder, View view) {
        ActivityViewHolder.bindActivityViews(view, messageHolder);
        UiUtils.enableCopyContextMenu(view);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // Resources and span text use the context stored at construction rather than the method's
        // parameter.
        Context context2 = this.context;
        MessageHolder messageHolder = (MessageHolder) view.getTag();
        messageHolder.title.setText(this.helper.extractTitle(cursor));
        TextView textView = messageHolder.time;
        String extractTime = this.helper.extractTime(cursor);
        if (extractTime == null) {
            extractTime = "";
        }
        textView.setText(extractTime);
        String extractSubtitle = this.helper.extractSubtitle(cursor);
        // When the subtitle is empty, content and copy text are not set here.
        if (!StringUtil.isEmpty(extractSubtitle)) {
            ProductListResp parse = ProductListResp.parse(extractSubtitle);
            if (parse != null) {
                ArrayList rows = parse.getRows();
                // A parsed list with no rows clears both content and copy text.
                if (rows == null || rows.isEmpty()) {
                    messageHolder.content.setText("");
                    UiUtils.setTextToCopy(view, "");
                    return;
                }
                StringBuilder sb = new StringBuilder();
                ArrayList arrayList = new ArrayList();
                Iterator it = rows.iterator();
                while (it.hasNext()) {
                    ProductRow productRow = (ProductRow) it.next();
                    // One range per row, covering the name and the full-width colon; it is closed
                    // before the data is added, so only the label gets styled.
                    SpanRange spanRange = new SpanRange();
                    arrayList.add(spanRange);
                    int length = sb.length();
                    spanRange.start = length;
                    sb.append(productRow.getProductName());
                    sb.append("：");
                    // For example, rows (A, 1) and (BC, 2) build "A：1\nBC：2\n" with ranges 0 to 2
                    // and 4 to 7.
                    spanRange.end = sb.length();
                    sb.append(productRow.getData());
                    sb.append("\n");
                }
                // Drops the trailing newline. The builder is never empty here, because every row
                // adds at least a newline.
                sb.delete(sb.length() - 1, sb.length());
                String sb2 = sb.toString();
                SpannableString spannableString = new SpannableString(sb2);
                if (!arrayList.isEmpty()) {
                    Iterator it2 = arrayList.iterator();
                    while (it2.hasNext()) {
                        SpanRange spanRange2 = (SpanRange) it2.next();
                        int i = spanRange2.start;
                        int i2 = spanRange2.end;
                        spannableString.setSpan(new StyleSpan(Typeface.BOLD), i, i2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(context2.getResources().getColor(R.color.widget_card_reply_list_item_title_color)), i, i2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // Content gets the styled text through NetworkUtils2, while copy text stays plain.
                NetworkUtils2.setSpannableText(context2, messageHolder.content, spannableString);
                UiUtils.setTextToCopy(view, sb2);
                return;
            }
            // A subtitle that fails to parse clears both content and copy text.
            messageHolder.content.setText("");
            UiUtils.setTextToCopy(view, "");
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.plan_report_item_normal;
    }
}
