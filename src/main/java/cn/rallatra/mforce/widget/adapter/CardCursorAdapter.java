/*
 * Binds each card row of a cursor-backed list. A ValueBinder supplies the row's title, status,
 * parsed card body, attached files and preview text, and the adapter shows or hides optional
 * sections to match. Each section sits behind a ViewStub that is inflated at most once per row
 * view and kept on the CardViewHolder, so later binds only toggle visibility and refill data.
 * bindView expects the row's tag to hold that holder. setImageLoader should be called before rows
 * are created, because the media section takes the loader when bindItemView inflates it.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.message.MessageBody;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.ui.adapter.CursorListAdapter;
import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.ui.view.LoadMapImageView;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.base.card.CardContentView;
import cn.rallatra.mforce.widget.base.card.CardMultiMediaView;
import cn.rallatra.mforce.widget.base.card.CardPersonView;
import cn.rallatra.mforce.widget.base.grid.MFImageGrid;
import cn.rallatra.mforce.widget.common.audioplayer.AvatarLoader;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import java.util.Iterator;
import java.util.List;

public class CardCursorAdapter extends CursorListAdapter {
	private WidgetEnvironment pageContext;
	/**
	 * Supplies every per-row value read in bindView; CardListFragment passes its CardListAdapter
	 * here.
	 */
	private ValueBinder<Cursor> dataSource;
	/**
	 * Null until setImageLoader is called; bindItemView hands whatever value is current to each
	 * newly inflated media view.
	 */
	private AvatarLoader imageLoader;

	public CardCursorAdapter(Context context, Cursor cursor,
			WidgetEnvironment pageContext, ValueBinder<Cursor> dataSource) {
		super(context, cursor, false);
		this.pageContext = pageContext;
		this.dataSource = dataSource;
	}

	@Override
	protected void bindItemView(MessageHolder holder, View view) {
		CardViewHolder mHolder = (CardViewHolder) holder;
		mHolder.positionStub = (ViewStub) view
				.findViewById(R.id.widget_card_position);
		mHolder.contentStub = (ViewStub) view
				.findViewById(R.id.widget_card_content);
		mHolder.mediaStub = (ViewStub) view
				.findViewById(R.id.widget_card_media);
		mHolder.personStub = (ViewStub) view
				.findViewById(R.id.widget_card_person);
		// The media section is inflated here, once per holder, so the image loader is attached
		// when it is created. It starts hidden, and bindView shows it only for cards that have
		// media.
		if (mHolder.mediaStub != null) {
			if (mHolder.mediaView == null) {
				mHolder.mediaView = (CardMultiMediaView) mHolder.mediaStub
						.inflate();
				mHolder.mediaView.setMediaController(imageLoader);
			}
			mHolder.mediaStub.setVisibility(View.GONE);
		}
		// Runs after the stub lookups and before the two aliases below, which copy the holder's
		// time and notifyNumber fields as they stand after the superclass call.
		super.bindItemView(holder, view);
		mHolder.statusText = mHolder.time;
		mHolder.unreadView = mHolder.notifyNumber;
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.widget_card_list_item;
	}

	@Override
	protected final MessageHolder createHolder() {
		return new CardViewHolder();
	}

	/**
	 * Only media views inflated after this call receive the loader; views already inflated keep
	 * the one they were given.
	 */
	public final void setImageLoader(AvatarLoader loader) {
		this.imageLoader = loader;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CardViewHolder holder = (CardViewHolder) view.getTag();
		String title = this.dataSource.getTitle(cursor);
		// A missing title is shown as empty text, so a recycled row never keeps the previous row's
		// title.
		holder.title.setText(title != null ? title : "");
		ListWidgetBase.bindItemView(context, holder, dataSource,
				cursor);

		int status = dataSource.getItemStatus(cursor);
		// Status -12 or -13 shows the committing text and -14 the failed text in the time view;
		// any other status leaves that view untouched here.
		if (status == -12 || status == -13) {
			holder.statusText.setText(R.string.widget_committing);
		} else if (status == -14) {
			holder.statusText.setText(R.string.widget_commit_failed);
		}

		final WidgetEnvironment pageContext = this.pageContext;
		final ValueBinder<Cursor> dataSource = this.dataSource;
		// The parsed card body drives the location, media and person sections; when it is null,
		// each present stub is hidden.
		MessageBody card = dataSource.getIcon(cursor);
		if (card != null && card.getSupplement() != null) {
			final ViewStub positionStub = holder.positionStub;
			if (positionStub != null) {
				// A ViewStub can be inflated only once, so the inflated view is kept on the holder
				// and reused. After inflation, the stub forwards setVisibility to that view, so
				// the same stub reference keeps showing and hiding the section on recycled rows.
				if (holder.positionView == null) {
					holder.positionView = holder.positionStub.inflate();
				}
				positionStub.setVisibility(View.VISIBLE);
				// The address and map views are looked up once and cached on the inflated view's
				// tag.
				ViewHolder cache = (ViewHolder) holder.positionView.getTag();
				if (cache == null) {
					cache = new ViewHolder();
					cache.title = (TextView) holder.positionView
							.findViewById(R.id.widget_address);
					cache.mapImage = (LoadMapImageView) holder.positionView
							.findViewById(R.id.widget_map);
					holder.positionView.setTag(cache);
				}
				Position position = card.getSupplement();
				String name = position.getName();
				cache.title.setText(name != null ? name : "");
				String longitude = position.getLongitude();
				String latitude = position.getLatitude();
				// Coordinates must be numeric strings, e.g. "116.39"; null throws here, and empty or
				// non-numeric text leaves the map location unset.
				try {
					double prevLongitude = Double.valueOf(longitude).doubleValue();
					double prevLatitude = Double.valueOf(latitude).doubleValue();
					cache.mapImage.setLocation(prevLongitude,
							prevLatitude);
				} catch (NumberFormatException e) {
					// leave the map location unset for this row
				}
				// The listener is replaced on every bind so a recycled row opens the current
				// card's location.
				cache.mapImage.setOnClickListener(new LocationClickListener(
						card, pageContext));
			}
		} else if (holder.positionStub != null) {
			holder.positionStub.setVisibility(View.GONE);
		}

		if (card != null && card.getMedias() != null) {
			ViewStub mediaStub = holder.mediaStub;
			if (mediaStub != null) {
				if (holder.mediaView == null) {
					holder.mediaView = (CardMultiMediaView) mediaStub
							.inflate();
				}
				mediaStub.setVisibility(View.VISIBLE);
				// The media view receives the row's file list together with the card's app id and
				// id.
				holder.mediaView.setMedia(dataSource.getChildren(cursor),
						card.getAppId(), card.getId());
			}
		} else if (holder.mediaStub != null) {
			holder.mediaStub.setVisibility(View.GONE);
		}

		if (card != null && card.getMedias() != null) {
			ViewStub gridStub = holder.gridStub;
			if (gridStub != null) {
				if (holder.gridView == null) {
					holder.gridView = (MFImageGrid) gridStub.inflate();
				}
				// Removes every file whose type is not 0 from the list itself, then shows the grid
				// only if any remain. For example, types [0, 2, 0] leave two files and a visible
				// grid, while [2] leaves none and hides it.
				List<MsgFile> list = dataSource.getChildren(cursor);
				if (list != null && !list.isEmpty()) {
					Iterator<MsgFile> itr = list.iterator();
					while (itr.hasNext()) {
						MsgFile msg = itr.next();
						if (msg.getType() != 0) {
							itr.remove();
						}
					}
				}
				if (list != null && !list.isEmpty()) {
					gridStub.setVisibility(View.VISIBLE);
				} else {
					gridStub.setVisibility(View.GONE);
				}
				holder.gridView.setMedia(list,
						card.getAppId(), card.getId());
			}
		} else if (holder.gridStub != null) {
			holder.gridStub.setVisibility(View.GONE);
		}

		if (card != null && card.getSupplementList() != null) {
			ViewStub personStub = holder.personStub;
			if (personStub != null) {
				if (holder.personView == null) {
					holder.personView = (CardPersonView) personStub
							.inflate();
				}
				personStub.setVisibility(View.VISIBLE);
				// Passes the signed-in user's id with the card's people list, then rebinds the
				// click listener to this card.
				holder.personView.bind(UserInfo.getInstance()
						.getUserId(), card.getSupplementList());
				holder.personView
						.setOnCardClickListener(new MemberClickListener(card,
								pageContext));
			}
		} else if (holder.personStub != null) {
			holder.personStub.setVisibility(View.GONE);
		}

		Context appContext = pageContext.getContext();
		String text = dataSource.getSubtitle(cursor);
		// When StringUtil reports the preview text empty, the content section is hidden.
		if (!StringUtil.isEmpty(text)) {
			final ViewStub contentStub = holder.contentStub;
			if (contentStub != null) {
				if (holder.contentView == null) {
					holder.contentView = (CardContentView) contentStub
							.inflate();
				}
				contentStub.setVisibility(View.VISIBLE);
				String formatted = NetworkUtils2.formatContent(text,
						appContext.getString(R.string.media_image));
				// Collapses each run of CR and LF characters to one newline and trims the ends, so
				// "a\r\n\r\nb\n" becomes "a\nb".
				String content = formatted.replaceAll("(\\r|\\n)+", "\n")
						.trim();
				NetworkUtils2.bindContent(appContext, holder.contentView, content);
			}
		} else if (holder.contentStub != null) {
			holder.contentStub.setVisibility(View.GONE);
		}
	}
}
