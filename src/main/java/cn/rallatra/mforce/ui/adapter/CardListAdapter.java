/*
 * Binds card-style list rows for a widget host: each row shows a relative time, a contact title,
 * an optional media strip, an optional member strip and an optional image content block. Optional
 * parts sit in ViewStubs that are inflated on first use and then shown or hidden on every bind,
 * because a recycled row still carries the previous item's state. The data source is shared with
 * the base adapter and also supplies attachment and member maps keyed by each item's group key.
 * The static helpers bind the same kind of content and click handling into history and share card
 * holders.
 */
package cn.rallatra.mforce.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.adapter.HistoryCardHolder;
import cn.rallatra.mforce.widget.adapter.ShareCardHolder;
import cn.rallatra.mforce.widget.base.card.CardContentView;
import cn.rallatra.mforce.widget.base.card.CardMultiMediaView;
import cn.rallatra.mforce.widget.base.card.CardPersonView;
import cn.rallatra.mforce.widget.common.audioplayer.AvatarLoader;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class CardListAdapter<T extends CardViewHolder> extends HolderBaseAdapter {
    /**
     * Handed to the media view only when bindHolder inflates it, so it has to be set before rows
     * are bound to reach them.
     */
    private AvatarLoader mediaListener;
    /**
     * Same object given to the base adapter; getView also reads the attachment and member maps
     * from it.
     */
    private CardDataSource dataProvider;

    public CardListAdapter(WidgetEnvironment widgetEnvironment, CardDataSource dataProvider) {
    	super(widgetEnvironment,null, dataProvider);
    	this.dataProvider = dataProvider;
    }

    public final void setMediaListener(AvatarLoader mediaListener) {
        this.mediaListener = mediaListener;
    }

    /**
     * Hook for subclasses; returning false makes getView skip both the media and the member strip.
     */
    protected boolean showMedia(){
        return true;
    }

    /**
     * Hook for subclasses; returning false makes getView skip the copy text and the image content.
     */
    protected boolean showContent(){
        return true;
    }

    @Override
    protected int getItemLayout() {
    	return R.layout.widget_card_list_item;
    }

    @Override
    protected ItemHolder createHolder() {
        return new CardViewHolder();
    }

    @Override
    protected void bindHolder(ItemHolder itemHolder, View view) {
        super.bindHolder(itemHolder, view);

        CardViewHolder holder = (CardViewHolder) itemHolder;
        // A lookup returns null when the layout has no such stub, and every later use of a stub
        // checks for that.
        holder.positionStub =(ViewStub)view.findViewById(R.id.widget_card_position);
        holder.contentStub = (ViewStub) view.findViewById(R.id.widget_card_content);
        holder.mediaStub = (ViewStub) view.findViewById(R.id.widget_card_media);
        holder.personStub = (ViewStub) view.findViewById(R.id.widget_card_person);
        
        if (holder.mediaStub != null) {
            // ViewStub.inflate throws if called again once the stub has left the hierarchy, so
            // each view field is checked before inflating.
            if (holder.mediaView == null) {
                holder.mediaView = (CardMultiMediaView)holder.mediaStub.inflate();
                holder.mediaView.setMediaController(mediaListener);
            }
            // After inflation, ViewStub.setVisibility is forwarded to the inflated view, so this
            // hides the media strip until getView finds attachments.
            holder.mediaStub.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        CardViewHolder holder = (CardViewHolder) view.getTag();

        // Every item is cast to FootItem, so the data source may hold only FootItem objects.
        FootItem item = (FootItem) getItem(position);
        WidgetEnvironment host = getHost();
        Context context = host.getContext();
        CardDataSource dataProvider = this.dataProvider;

        String time = TimeFormatUtil.formatRelativeDateTime(context, item.getDateMillis());
        // A null relative time is written as empty text so a recycled row does not keep the old
        // time.
        holder.time.setText(time != null ? time : "");
        // The contact is looked up by the item's category in the cache for the current user id; a
        // missing contact or name gives an empty title.
        ContactInfo2 contact = ContactCache.getInstance(context, UserInfo.getInstance().getUserId()).getContact(item.getCategory());
        String contactName = contact != null ? contact.getName() : null;
        holder.title.setText(contactName == null ? "" : contactName);

        // Send status overrides the time text: -12 and -13 show the committing string, -14 the
        // failed string, and any other value keeps the formatted time.
        int status = item.getSendStatus();
        switch (status) {
        case -12:
        case -13:
        	holder.time.setText(R.string.widget_committing);
        	break;
        case -14:
        	holder.time.setText(R.string.widget_commit_failed);
        	break;
        
        }
        
        if (this.showMedia()) {
            // Attachments are found by the item's group key; a null map, an absent key or a null
            // value all give null and hide the media strip.
            ArrayList<MsgFile> attachments = dataProvider.getAttachmentsByKey() != null
                    && dataProvider.getAttachmentsByKey().containsKey(item.getGroupKey())
                    ? dataProvider.getAttachmentsByKey().get(item.getGroupKey())
                    : null;
            if (attachments != null) {
                if (holder.mediaStub != null) {
                    if (holder.mediaView == null) {
                        holder.mediaView = (CardMultiMediaView) holder.mediaStub.inflate();
                    }
                    // Shown expanded, with the host's app id and message id passed along with the
                    // files.
                    holder.mediaView.setExpanded(true);
                    holder.mediaStub.setVisibility(View.VISIBLE);
                    String appId = host.getAppId();
                    holder.mediaView.setMedia(attachments, appId, host.getMsgId());
                }
            } else {
                if (holder.mediaStub != null) {
                    holder.mediaStub.setVisibility(View.GONE);
                }
            }

            // Members come from the second map under the same key; the unchecked cast takes its
            // values to be ContactUser lists.
            List<ContactUser> persons = dataProvider.getMessagesByKey() != null
                    && dataProvider.getMessagesByKey().containsKey(item.getGroupKey())
                    ? (List<ContactUser>) dataProvider.getMessagesByKey().get(item.getGroupKey())
                    : null;
            if (persons != null) {
                if (holder.personStub != null) {
                    if (holder.personView == null) {
                        holder.personView = (CardPersonView) holder.personStub.inflate();
                    }

                    holder.personStub.setVisibility(View.VISIBLE);
                    holder.personView.bind(UserInfo.getInstance().getUserId(), persons);
                    // A new listener is made on each bind so that clicking opens the members of
                    // the item now shown, not of the row's previous item.
                    holder.personView.setOnCardClickListener(new MemberClickListener(item, host));
                }
            } else {
                if (holder.personStub != null) {
                    holder.personStub.setVisibility(View.GONE);
                }
            }
        }

        if (this.showContent()) {
            String text = item.getLocation();
            // Copy text is only replaced for a non-null location; bindMainContent then treats the
            // same location as image content.
            if (text != null) {
                UiUtils.setTextToCopy(view, text);
            }
            bindMainContent(context, item.getLocation(), holder);
        }

        return view;
    }


    /**
     * Parses the item's location as JSON with Gson; malformed text makes parse throw, and nothing
     * here catches it. An object supplies content, refContent and refPrefix, each empty when
     * absent; any other JSON value binds the raw location as content. For example
     * {"content":"a.jpg","refPrefix":"Re:"} binds a.jpg as the image and shows the reply block
     * with prefix Re: and empty text. A location that StringUtil.isEmpty accepts leaves the holder
     * unchanged.
     */
    public static void bindContent(Context context,HistoryCardHolder holder, FootItem item){
        if (item != null) {
            String extra = item.getLocation();
            if (!StringUtil.isEmpty(extra)) {
                JsonParser parser = new JsonParser();
                JsonElement parsed = parser.parse(extra);
                if (parsed.isJsonObject()) {
                    JsonObject json = parsed.getAsJsonObject();
                    bindMainContent(context,json.has("content") ? json.get("content").getAsString() : "", holder);
                    String refContent = json.has("refContent") ? json.get("refContent")
                            .getAsString() : "";
                    String refPrefix = json.has("refPrefix") ? json.get("refPrefix").getAsString()
                            : "";

                    // The reply block appears when either reference part is non-empty, with the
                    // discuss background; otherwise a reply view inflated earlier is hidden.
                    if(!StringUtil.isEmpty(refContent) || !StringUtil.isEmpty(refPrefix)){
                    ViewStub replyStub = holder.replyStub;
                    if (replyStub != null) {
                        if (holder.contentView2 == null) {
                            holder.contentView2 = (CardContentView) replyStub.inflate();
                        }
                        replyStub.setVisibility(View.VISIBLE);
                        holder.contentView2.setHighlightText(refPrefix, refContent);
                        holder.contentView2.setBackgroundResource(R.drawable.bg_discuss);
                    }
                    }else {
                     if(holder.contentView2 != null) holder.contentView2.setVisibility(View.GONE);
                    }
                } else {
                    bindMainContent(context, extra, holder);
                }
            }
        } else {
            // A null item only hides the reply view; the main content keeps whatever it showed
            // before.
            if(holder.contentView2 != null)  holder.contentView2.setVisibility(View.GONE);
        }

    }

    /**
     * Treats content as an image: NetworkUtils2.buildImageUrl turns it into a URL using the
     * media_image string, which is loaded into the content view, and the view's background is
     * cleared. Empty content hides the stub instead, which after inflation hides the content view
     * too.
     */
    private static void bindMainContent(Context context, String content, CardViewHolder holder) {
        if (!StringUtil.isEmpty(content)) {
            ViewStub contentStub = holder.contentStub;
            if (contentStub != null) {
                if (holder.contentView == null) {
                    holder.contentView = (CardContentView) contentStub.inflate();
                }
                contentStub.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.VISIBLE);
                
                content = NetworkUtils2.buildImageUrl(content,context.getString(R.string.media_image));
                NetworkUtils2.loadImage(context, holder.contentView, content);
                holder.contentView.setBackgroundDrawable(null);
            }
        } else {
            if (holder.contentStub != null) {
                holder.contentStub.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Attaches a reply listener to the count stub only when the item and the stub both exist; the
     * listener captures this item, so a row showing another item needs it attached again.
     */
    public  static void bindClickListener(WidgetEnvironment environment, ShareCardHolder holder, final FootItem item) {
    	if (item != null && holder.countStub != null) {
            holder.countStub.setOnClickListener(new ReplyClickListener(item, environment));
        }
    }

}
