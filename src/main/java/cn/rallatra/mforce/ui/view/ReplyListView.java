/*
 * Shows a vertical list of reply lines, each styled as the name, a full-width colon, then the
 * content. The name gets a color span and, when a click listener is set, a ClickSpan. setItems
 * removes all current rows, keeps the removed TextViews in a pool for reuse, and builds at most
 * maxCount new rows from the data source. An optional "more" row is inflated lazily and shown or
 * hidden by setMoreVisible. setDataSource must be called before setItems with a non-empty list,
 * because each row asks the data source for its name and content.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.mforce.widget.common.imfooter.FooterSpanner;
import cn.rallatra.mforce.widget.common.span.EmojiParser;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class ReplyListView<T> extends LinearLayout implements
		View.OnClickListener {

	private LayoutInflater inflater;
	private ArrayList<View> recycledViews;

	private ItemTextProvider<T> dataSource;
	private SpanClickListener clickListener;
	private Object selectedItem;

	private LinearLayout.LayoutParams itemParams;

	private boolean linkEnabled;

	/**
	 * Upper bound on rows built per setItems call; unlimited until setCollapsedCount lowers it to
	 * 7.
	 */
	private int maxCount = Integer.MAX_VALUE;

	private View moreView;

	public ReplyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		setOrientation(VERTICAL);
	}

	public ReplyListView(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		setOrientation(VERTICAL);
	}

	public final void setCollapsedCount() {
		maxCount = 7;
	}

	public final void setDataSource(ItemTextProvider<T> dataSource) {
		this.dataSource = dataSource;
	}

	public final void setItems(List<T> items) {
		selectedItem = null;
		while (getChildCount() > 0) {
			View v = getChildAt(0);
			removeViewAt(0);
			// The more row is detached but not pooled, because it is not a TextView. Its parent is
			// now null, so setMoreVisible adds it again at the end.
			if (v == moreView) {
				continue;
			}
			if (recycledViews == null) {
				recycledViews = new ArrayList<View>();
			}
			recycledViews.add(v);
		}
		int count = 0;
		if (items != null && !items.isEmpty()) {
			Context context = getContext();
			for (T item : items) {
				TextView tv = null;
				// A pooled TextView is reused before a new one is inflated, so pooled rows keep
				// the movement method they were created with.
				if (recycledViews != null && !recycledViews.isEmpty()) {
					tv = (TextView) recycledViews.remove(0);
				} else {
					tv = (TextView) inflater.inflate(
							R.layout.reply_list_text_item, this, false);
					if (clickListener != null) {
						tv.setMovementMethod(LinkMovementMethod.getInstance());
					}
				}
				tv.setTag(R.id.tag_obj, item);
				if (clickListener != null) {
					tv.setOnClickListener(this);
				} else {
					tv.setClickable(false);
				}
				// "name：content", the name part gets its own color and click span
				SpannableStringBuilder builder = new SpannableStringBuilder();
				int start = builder.length();
				String name = dataSource.getName(item);
				int nameLength = name != null ? name.length() : 0;
				String content = dataSource.getContent(item);
				if (name != null) {
					builder.append(name);
				}
				builder.append("\uff1a");
				if (content != null) {
					builder.append(content);
				}
				// Index of the full-width colon. For name "Ann" and content "hi" the text is
				// "Ann：hi" of length 6, so 6-2-1=3.
				int separatorIndex = builder.length()
						- (content != null ? content.length() : 0) - 1;
				// Emoji are parsed only when links are enabled, while the footer spanner always
				// runs. Both start at the separator, so the name is left untouched, and both
				// results are cast to SpannableStringBuilder.
				SpannableStringBuilder emojiText = linkEnabled
						? (SpannableStringBuilder) EmojiParser.parse(context, builder, separatorIndex)
						: builder;
				SpannableStringBuilder strs = (SpannableStringBuilder) FooterSpanner
						.getInstance(context).parse(emojiText, separatorIndex);
				if (clickListener != null) {
					ClickSpan span = new ClickSpan();
					span.setListener(clickListener);
					span.markAsName();
					span.setItem(item);
					strs.setSpan(span, start, start + nameLength,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				int color = context.getResources().getColor(
						R.color.reply_list_name_color);
				// The color covers the name and the colon, one character more than the click span;
				// for "Ann" that is 0 to 4.
				strs.setSpan(new ForegroundColorSpan(color), start,
						nameLength + start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(builder);
				if (itemParams == null) {
					itemParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				addView(tv, itemParams);
				count++;
				// The count is checked after adding, so exactly maxCount rows are built when there
				// are more items.
				if (count >= maxCount) {
					break;
				}
			}
		}
	}

	/**
	 * The more row is inflated once and added only if it is not already attached. Hiding it sets
	 * GONE and leaves it in the layout.
	 */
	public final void setMoreVisible(boolean visible) {
		if (visible) {
			if (moreView == null) {
				moreView = LayoutInflater.from(getContext()).inflate(
						R.layout.reply_text_list_view_more, this, false);
			}
			if (moreView.getParent() == null) {
				addView(moreView);
			}
			moreView.setVisibility(View.VISIBLE);
		} else {
			if (moreView != null) {
				moreView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			v.getTag(R.id.tag_obj);
			Object selected = selectedItem;
		}
	}
}
