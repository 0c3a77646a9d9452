/*
 * Event-list adapter for the vc_list_item layout, using TitleStubHolder for items and VcItemHolder
 * for options. For each item it builds a title from the grade and course in the growth data plus
 * the thumb url value. It inflates the title stub on first use and hides it when the title is
 * empty. Options rows show a badge with a read count taken from the item's like count, and the
 * line image follows the options visibility.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.GradeCourse;
import cn.rallatra.mforce.ui.adapter.CardDataSource;
import cn.rallatra.mforce.ui.adapter.FootItem;
import cn.rallatra.mforce.ui.adapter.ItemHolder;
import cn.rallatra.mforce.ui.view.OnPersonClickListener;
import cn.rallatra.mforce.ui.view.OptionsBarListener;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

final class VcListAdapter extends EventListAdapter {

	final ItemListFragment owner10;

	private Context context;

	public VcListAdapter(ItemListFragment owner, WidgetEnvironment host, CardDataSource dataSource, View.OnClickListener itemAction, OptionsBarListener myOptionsBarListener, OnPersonClickListener receiverClickListener) {
		super(owner, host, dataSource, itemAction, myOptionsBarListener, receiverClickListener);
		owner10 = owner;
		context = host.getContext();
	}

	@Override
	protected final void initTag(View item, ItemActionsHolder tag) {
		super.initTag(item, tag);
		// The cast relies on newOptionsTag creating VcItemHolder. Badge and count stay null when
		// the options bar is absent, and onBindTag checks for that.
		VcItemHolder itemTag = (VcItemHolder) tag;
		itemTag.lineView = (ImageView) item.findViewById(R.id.line);
		if(tag.optionsBar != null) {
			itemTag.badgeView = tag.optionsBar.getBadgeView();
			if(itemTag.badgeView != null) {
				itemTag.badgeView.setVisibility(View.VISIBLE);
			}
			itemTag.countText = tag.optionsBar.getCountView();
		}
	}

	@Override
	protected final ShareCardHolder createShareCardHolder() {
		return new TitleStubHolder(this);
	}

	@Override
	protected final void bindHolder(ItemHolder tag, View view) {
		// The stub is looked up before the parent binds, so the holder carries it during parent
		// binding.
		TitleStubHolder tag3 = (TitleStubHolder) tag;
		tag3.titleStub = (ViewStub) view.findViewById(R.id.item_title);
		super.bindHolder(tag3, view);
	}

	@Override
	protected final ItemActionsHolder newOptionsTag() {
		return new VcItemHolder(this);
	}

	@Override
	protected final void onBindTag(FootItem message, ItemActionsHolder tag) {
		super.onBindTag(message, tag);
		// The liked grid is cleared on every bind, after the parent has filled the tag.
		tag.likedGrid.reset();

		VcItemHolder itemTag = (VcItemHolder) tag;
		if(itemTag.badgeView != null && itemTag.countText != null) {
			// The like count, read from AppMsg.rc by ItemListFragment, is shown as a read count,
			// for example 12 formatted through widget_read_fmt.
			int readCount = message.getLikeCount();
			itemTag.badgeView.setVisibility(View.VISIBLE);
			itemTag.countText.setText(context.getString(R.string.widget_read_fmt, readCount));
		}
	}

	@Override
	protected final void onBindItem(EventItemHolder tag, FootItem message) {
		super.onBindItem(tag, message);

		TitleStubHolder tag3 = (TitleStubHolder) tag;
		String season = message.getThumbUrl();
		String gradeCourseJson = message.getGrowthData();
		// Empty or unparsable growth data yields no grade or course, so the title starts empty.
		GradeCourse gradeCourse = !StringUtil.isEmpty(gradeCourseJson) ? GradeCourse.parse(gradeCourseJson) : null;
		String gradeName = null, courseName = null;
		if(gradeCourse != null) {
			gradeName = gradeCourse.getGradeName();
			courseName = gradeCourse.getCourseName();
		}
		// Grade and course names are joined with no separator, so grade G and course C give GC.
		// Either part may be missing.
		StringBuilder gradeText = new StringBuilder();
		if(!StringUtil.isEmpty(gradeName)) {
			gradeText.append(gradeName);
		}
		if(!StringUtil.isEmpty(courseName)) {
			gradeText.append(courseName);
		}
		String title = null;
		if(gradeText.length() > 0) {
			title = gradeText.toString();
		} else {
			title = "";
		}
		// A non-empty thumb url value is combined with the grade text through widget_vc_title,
		// even when the grade text is empty.
		if(!StringUtil.isEmpty(season)) {
			title = context.getString(R.string.widget_vc_title, title, season);
		}

		if(StringUtil.isEmpty(title) || title.length() <= 0) {
			hideTitleStub(tag3);
		} else {
			ViewStub titleStub = tag3.titleStub;
			if (titleStub != null) {
				// A ViewStub can be inflated only once, so the inflated view is kept in the holder
				// and reused on later binds.
				if(tag3.titleView == null) {
					tag3.titleView = titleStub.inflate();
				}
				titleStub.setVisibility(View.VISIBLE);

				View titleView = tag3.titleView;
				// The TextView lookup is cached in a TitleTextHolder tag on the title view.
				TitleTextHolder titleTag = (TitleTextHolder) titleView.getTag();
				if(titleTag == null) {
					titleTag = new TitleTextHolder(this);
					titleTag.titleText = (TextView) titleView.findViewById(R.id.title);
					titleView.setTag(titleTag);
				}
				titleTag.titleText.setText(title);
			}
		}

	}

	@Override
	protected final void onBindEmpty(EventItemHolder tag) {
		super.onBindEmpty(tag);
		// Empty rows never show a title.
		hideTitleStub((TitleStubHolder) tag);
	}

	private static void hideTitleStub(TitleStubHolder tag) {
		if (tag.titleStub != null) {
			tag.titleStub.setVisibility(View.GONE);
		}
	}

	@Override
	protected final void onBindOptions(ItemActionsHolder tag, int visibility) {
		// The line image takes the same visibility as the options bar. lineView was looked up in
		// initTag.
		super.onBindOptions(tag, visibility);
		((VcItemHolder) tag).lineView.setVisibility(visibility);
	}

	@Override
	protected final int getItemLayout() {
		return R.layout.vc_list_item;
	}

	@Override
	protected final ItemHolder createHolder() {
		// Item holders come from createShareCardHolder, so every holder here is a TitleStubHolder,
		// as the casts in bindHolder and onBindItem expect.
		return createShareCardHolder();
	}
	
}
