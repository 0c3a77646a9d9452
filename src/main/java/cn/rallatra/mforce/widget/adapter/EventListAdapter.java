/*
 * Binds each FootItem of a CardDataSource into one recycled list row made of optional ViewStub
 * sections: a header, body text, photos, links, files, a location and a like, reply and share
 * block. getView reuses the row's EventItemHolder and then walks the sections in a fixed order.
 * For every item it inflates a stub the first time the stub is needed and then shows or hides it,
 * so a recycled row never keeps the previous item's content. Attachments, locations, likes and
 * replies are not stored on the item; they are looked up in the data source maps by the item's
 * group key. Subclasses adjust rows through the empty onBind hooks and bindEventTag, and
 * setNewStyle and setShowRoteIcon only affect rows bound after the call.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.MessageLocation;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.adapter.CardDataSource;
import cn.rallatra.mforce.ui.adapter.FootItem;
import cn.rallatra.mforce.ui.adapter.ItemHolder;
import cn.rallatra.mforce.ui.view.LikedPersonGrid;
import cn.rallatra.mforce.ui.view.MFOptionsBar;
import cn.rallatra.mforce.ui.view.OnPersonClickListener;
import cn.rallatra.mforce.ui.view.OptionsBarListener;
import cn.rallatra.mforce.ui.view.ReplyListView;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.base.grid.FootFileMediaListView;
import cn.rallatra.mforce.widget.base.grid.FootMediaGridView;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class EventListAdapter extends ShareCardAdapter {

    /**
     * Stores the callbacks and the data source, and builds the reply and liked-person providers
     * and the contact cache for the user id that UserInfo holds at construction time.
     */
    public EventListAdapter(AppMessageListFragment host, WidgetEnvironment environment, CardDataSource data, View.OnClickListener clickListener,
                            OptionsBarListener optionsListener, OnPersonClickListener likedListener) {
        super(host, environment, true);
        this.host = host;
        this.dataSource = data;
        this.contextProvider = environment;
        this.replyTextProvider = new ReplyTextProvider(this, UserInfo.getInstance().getUserId(), environment.getContext());
        this.likedNameProvider = new LikedPersonNameProvider(this);
        this.clickListener = clickListener;
        this.userResolver = ContactCache.getInstance(environment.getContext(), UserInfo.getInstance().getUserId());
        this.optionsListener = optionsListener;
        this.likedListener = likedListener;
        this.currentUserId = UserInfo.getInstance().getUserId();
        
        // The size of a single photo comes from the window: 62.5% of its width by 25% of its
        // height, so a 1080 x 1920 window gives 675 x 480 pixels.
        WindowManager wm = (WindowManager)this.contextProvider.getContext().getSystemService(Context.WINDOW_SERVICE);
        int winWidth = wm.getDefaultDisplay().getWidth();
        int winHeight = wm.getDefaultDisplay().getHeight();
        
        if(imageParams == null){
	        imageParams = new LinearLayout.LayoutParams(
	        		(int)(winWidth * 0.625), 
	        		(int)(winHeight*0.25));
        }
    }
    
    /**
     * Hiding goes through the stub. Before inflation this leaves the section uninflated, and after
     * inflation ViewStub passes the visibility on to the inflated view. A null stub, from
     * findViewById finding no such id, is skipped.
     */
    private static final void hideContent(EventItemHolder holder) {
        if(holder.eventContentStub != null) {
            holder.eventContentStub.setVisibility(View.GONE);
        }
    }
    
    private static final void hideMedia(EventItemHolder holder) {
        if(holder.eventMediaStub != null) {
            holder.eventMediaStub.setVisibility(View.GONE);
        }
    }
    private static final void hideUrl(EventItemHolder holder) {
        if(holder.urlStub != null) {
            holder.urlStub.setVisibility(View.GONE);
        }
    }
    
    private static final void hidePosition(EventItemHolder holder) {
        if(holder.eventPositionStub != null) {
            holder.eventPositionStub.setVisibility(View.GONE);
        }
    }
    
    /**
     * Binds the praise section for one item. It creates and wires the section's ItemActionsHolder
     * on first use, sets the state and style of the buttons, and shows the liked grid and the
     * reply list only when the data source has entries for the item's key.
     */
    private void bindOptions(View praiseView, CardDataSource dataSource, FootItem item, int sendStatus) {
        String msgKey = item.getGroupKey();
        ItemActionsHolder optionsHolder = (ItemActionsHolder) praiseView.getTag();
        // The holder is stored as the praise view's tag, so initTag runs once for each inflated
        // praise view and not once for each bind.
        if(optionsHolder == null) {
            optionsHolder = newOptionsTag();
            initTag(praiseView, optionsHolder);
            praiseView.setTag(optionsHolder);
        }
        
        // actions are disabled while the message is in send status -13, -12 or -14
        if(sendStatus == -13 || sendStatus == -12
        || sendStatus == -14) {
            optionsHolder.optionsBar.getLikeButton().setEnabled(false);
            optionsHolder.optionsBar.getReplyButton().setEnabled(false);
            optionsHolder.optionsBar.getShareButton().setEnabled(false);
        } else {
            optionsHolder.optionsBar.getLikeButton().setEnabled(true);
            optionsHolder.optionsBar.getReplyButton().setEnabled(true);
            optionsHolder.optionsBar.getShareButton().setEnabled(true);
        }
        //当newStyle为true时，打开分享
        if(newStyle) {
            optionsHolder.optionsBar.getShareView().setVisibility(View.VISIBLE);
            optionsHolder.optionsBar.getLikeButton().setBackgroundResource(R.drawable.btn_options_new_like);
            optionsHolder.optionsBar.getReplyButton().setBackgroundResource(R.drawable.btn_options_new_reply);
            
        } else {
            optionsHolder.optionsBar.getShareView().setVisibility(View.GONE);
            optionsHolder.optionsBar.getLikeButton().setBackgroundResource(R.drawable.btn_options_like);
            optionsHolder.optionsBar.getReplyButton().setBackgroundResource(R.drawable.btn_options_reply);
        }
        // Each button is tagged with the group key, which is how the shared clickListener tells
        // which message was liked, replied to or shared.
        optionsHolder.optionsBar.getLikeButton().setTag(msgKey);
        optionsHolder.optionsBar.getLikeButton().setOnClickListener(clickListener);
        optionsHolder.optionsBar.getReplyButton().setTag(msgKey);
        optionsHolder.optionsBar.getReplyButton().setOnClickListener(clickListener);
        optionsHolder.optionsBar.getShareButton().setTag(msgKey);
        optionsHolder.optionsBar.getShareButton().setOnClickListener(clickListener);
        
        // Likes and replies are looked up by group key in two data source maps; a missing map or
        // key leaves the list null, and a null list is handled the same as an empty one.
        HashMap<String, ArrayList<ContactUser>> likes = dataSource.getSecondaryMessagesByKey();
        HashMap<String, ArrayList<AppMsg>> replies = dataSource.getBgItemsByKey();
        ArrayList<ContactUser> likesUsers = null;
        if(likes != null && likes.containsKey(msgKey)) {
            likesUsers = likes.get(msgKey);
        }
        ArrayList<AppMsg> replyMsgs = null;
        if(replies != null && replies.containsKey(msgKey)) {
            replyMsgs = replies.get(msgKey);
        }
        if(likesUsers != null && !likesUsers.isEmpty() 
                || replyMsgs != null && !replyMsgs.isEmpty()) {
            // The like button is shown as selected only when the current user's id matches one of
            // the likers; the loop stops at the first match.
            if(likesUsers != null && !likesUsers.isEmpty()) {
                String myUserId = UserInfo.getInstance().getUserId();
                boolean liked = false;
                for(ContactUser user : likesUsers) {
                    if(StringUtil.equalsNonNull(myUserId, user.getUserId())) {
                        liked = true;
                        break;
                    }
                }
                optionsHolder.optionsBar.setLikeSelected(liked);
                optionsHolder.likedGrid.setVisibility(View.VISIBLE);
                optionsHolder.likedGrid.setItems(likesUsers);
                // onBindOptions gets VISIBLE only when the item has likes. It gets GONE in both
                // other branches, whether the item has only replies or nothing at all.
                onBindOptions(optionsHolder, View.VISIBLE);
            } else {
                optionsHolder.optionsBar.setLikeSelected(false);
                optionsHolder.likedGrid.setVisibility(View.GONE);
                onBindOptions(optionsHolder, View.GONE);
            }
            if(replyMsgs != null && !replyMsgs.isEmpty()) {
                optionsHolder.replyList.setVisibility(View.VISIBLE);
                optionsHolder.replyList.setItems(replyMsgs);
                // The more control appears only for more than seven replies: 8 replies show it and
                // 7 do not.
                optionsHolder.replyList.setMoreVisible(replyMsgs.size() > 7);
            } else {
                optionsHolder.replyList.setVisibility(View.GONE);
            }
        } else {
            optionsHolder.likedGrid.setVisibility(View.GONE);
            optionsHolder.replyList.setVisibility(View.GONE);
            optionsHolder.optionsBar.setLikeSelected(false);
            onBindOptions(optionsHolder, View.GONE);
        }
        // onBindTag runs for every bound item, whichever branch ran above.
        onBindTag(item, optionsHolder);
    }
    
    /**
     * Hook for subclasses, called at the end of each bindOptions; the default does nothing.
     */
    protected void onBindTag(FootItem item, ItemActionsHolder optionsHolder) {
    }
    
    /**
     * Hook that receives the liked grid's visibility for the item; the default does nothing.
     */
    protected void onBindOptions(ItemActionsHolder optionsHolder, int visibility) {
    }
    
    /**
     * Called last in getView for each item that has a group key, after every section is bound.
     */
    protected void onBindItem(EventItemHolder holder, FootItem item) {
    }
    
    /**
     * Called instead of onBindItem when the item is null or has an empty group key, after every
     * section has been hidden.
     */
    protected void onBindEmpty(EventItemHolder holder) {
    }

    /**
     * Looks up the three child views of a newly inflated praise view and wires their listeners and
     * providers. The casts expect the options_bar, reply_list and persons ids to hold those view
     * types, and the reply list and grid start collapsed.
     */
    protected void initTag(View praiseView, ItemActionsHolder optionsHolder) {
        optionsHolder.optionsBar = (MFOptionsBar)praiseView.findViewById(R.id.options_bar);
        optionsHolder.optionsBar.setVisibilityListener(optionsListener);
        optionsHolder.replyList = (ReplyListView)praiseView.findViewById(R.id.reply_list);
        optionsHolder.replyList.setDataSource(replyTextProvider);
        optionsHolder.replyList.setCollapsedCount();
        optionsHolder.likedGrid = (LikedPersonGrid)praiseView.findViewById(R.id.persons);
        optionsHolder.likedGrid.setImageUrlProvider(likedNameProvider);
        optionsHolder.likedGrid.setClickListener(likedListener);
        optionsHolder.likedGrid.collapseRows();
    }
    
    @Override
    protected int getItemLayout() {
        return R.layout.event_list_item;
    }
    
    @Override
    protected ItemHolder createHolder() {
        // getView and bindHolder cast the holder to EventItemHolder, so an override of
        // createShareCardHolder must return one.
        return createShareCardHolder();
    }
    
    @Override
    protected void bindHolder(ItemHolder holder, View convertView) {
        // Only the stubs and the send-fail view are looked up here; the section views stay null
        // until getView inflates them. The holder becomes the row's tag so that getView can fetch
        // it again when the row is recycled.
        EventItemHolder eventHolder = (EventItemHolder)holder;
        eventHolder.tagStub = (ViewStub)convertView.findViewById(R.id.item_tag);
        eventHolder.eventContentStub = (ViewStub)convertView.findViewById(R.id.item_content);
        eventHolder.eventMediaStub = (ViewStub)convertView.findViewById(R.id.item_media);
        eventHolder.urlStub = (ViewStub)convertView.findViewById(R.id.item_url);
        eventHolder.fileStub = (ViewStub)convertView.findViewById(R.id.item_file);
        eventHolder.praiseStub = (ViewStub)convertView.findViewById(R.id.item_praise);
        eventHolder.sendFailView = convertView.findViewById(R.id.send_fail_view);
        eventHolder.eventPositionStub = (ViewStub)convertView.findViewById(R.id.item_position_view);
        convertView.setTag(eventHolder);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventItemHolder itemHolder;
        // A null convertView means a new row, so it is inflated and given a holder. Otherwise the
        // holder saved in the row's tag is reused.
        if(convertView == null) {
            convertView = getInflater().inflate(getItemLayout(), parent, false);
            itemHolder = (EventItemHolder)createShareCardHolder();
            bindHolder(itemHolder, convertView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (EventItemHolder)convertView.getTag();
        }
        FootItem item = (FootItem)getItem(position);
        // With no item or no group key, every section is hidden, the praise block included, and
        // onBindEmpty runs instead of onBindItem.
        if(item == null || StringUtil.isEmpty(item.getGroupKey())) {  // 未知消息类型
            if(itemHolder.tagStub != null) {
                itemHolder.tagStub.setVisibility(View.GONE);
            }
            hideContent(itemHolder);
            hideMedia(itemHolder);
            hideUrl(itemHolder);
            if (itemHolder.fileStub != null) {
                itemHolder.fileStub.setVisibility(View.GONE);
            }
            itemHolder.sendFailView.setVisibility(View.GONE);
            // The listener is cleared so that a recycled row cannot deliver clicks for a previous
            // item.
            itemHolder.sendFailView.setOnClickListener(null);
            if(itemHolder.praiseStub != null) {
                itemHolder.praiseStub.setVisibility(View.GONE);
            }
            hidePosition(itemHolder);
            onBindEmpty(itemHolder);
            return convertView;
        }
        int sendStatus = item.getSendStatus();
        
        // send status -14 shows the send-failure view
        if(-14 == sendStatus) {
            itemHolder.sendFailView.setVisibility(View.VISIBLE);
            // The FootItem itself is the tag, so the click listener receives the failed item.
            itemHolder.sendFailView.setTag(item);
            itemHolder.sendFailView.setOnClickListener(clickListener);
        } else {
            itemHolder.sendFailView.setVisibility(View.GONE);
            itemHolder.sendFailView.setOnClickListener(null);
        }
        // The header is keyed by the item's category, which serves both to look up the contact and
        // as the avatar's click tag.
        String groupKey = item.getCategory();
        ContactInfo2 contact = userResolver.getContact(item.getCategory());
        if(itemHolder.tagStub != null) {  // 标题内容
            // A ViewStub can be inflated only once, so the inflated view is cached on the holder
            // and reused for every later item in this row. The other sections below follow the
            // same pattern.
            if(itemHolder.tagView == null) {
                itemHolder.tagView = itemHolder.tagStub.inflate();
            }
            itemHolder.tagStub.setVisibility(View.VISIBLE);
            String eventType = item.getTagType();
            View tagView = itemHolder.tagView;
            Context context = contextProvider.getContext();
            String myUserId = currentUserId;
            long time = item.getDateMillis();
            // The header's child views are cached in an EventTagHolder on the tag view, so
            // findViewById runs only on the first bind of this row.
            EventTagHolder holder = (EventTagHolder) tagView.getTag();
            if(holder == null) {
                holder = new EventTagHolder(this);
                holder.tagIcon = (ImageView)tagView.findViewById(R.id.tag);
                holder.roteIcon = (CircleImageView)tagView.findViewById(R.id.rote_icon);
                holder.contentText = (TextView)tagView.findViewById(R.id.content);
                holder.titleText = (TextView)tagView.findViewById(R.id.title);
                holder.tagRight = tagView.findViewById(R.id.tag_right);
                holder.descText = (TextView)tagView.findViewById(R.id.desc);
                tagView.setTag(holder);
            }
            // The right-hand tag area appears only when the item has a tag type.
            if(StringUtil.isEmpty(eventType)) {
            	holder.tagRight.setVisibility(View.GONE);
            } else {
            	holder.tagRight.setVisibility(View.VISIBLE);
            }
            bindEventTag(holder, eventType, context);
            // With a cached contact, the title shows the contact's name, or empty text if the name
            // is null. Without a contact, the avatar falls back to the default person image, loses
            // its click tag and listener, and the title is cleared.
            if(contact != null) {
                // The avatar is shown only after setShowRoteIcon(true); it is hidden by default.
                if(showRoteIcon) {
                	holder.roteIcon.setVisibility(View.VISIBLE);
                    if(holder.roteIcon != null) {
                    	holder.roteIcon.setTag(groupKey);
                    	holder.roteIcon.setOnClickListener(clickListener);
                    	ImageDisplay.displayPerson(holder.roteIcon, contact.getAvatar(), 1);
                    }
                } else {
                	holder.roteIcon.setVisibility(View.GONE);
                }
                String name = contact.getName();
                holder.titleText.setText(name != null ? name : "");
            } else {
            	holder.roteIcon.setImageResource(R.drawable.ic_person);
            	holder.roteIcon.setTag(null);
            	holder.roteIcon.setOnClickListener(null);
            	holder.titleText.setText("");
            }
            // The second line shows a relative date built from the item's timestamp, or empty text
            // when the formatter returns nothing.
            String timeString = TimeFormatUtil.formatRelativeDateTime(context, time);
            if(!StringUtil.isEmpty(timeString)) {
                holder.contentText.setText(timeString);
            } else {
                holder.contentText.setText("");
            }
        }
        String location = item.getLocation();
        // The string returned by getLocation is what fills the body text section; an empty one
        // hides the section.
        if(StringUtil.isEmpty(location)) {  // 消息内容
            hideContent(itemHolder);
        } else {
            if(itemHolder.eventContentStub != null) {
                if(itemHolder.eventContentView == null) {
                    itemHolder.eventContentView = itemHolder.eventContentStub.inflate();
                }
                itemHolder.eventContentStub.setVisibility(View.VISIBLE);
                View contentView = itemHolder.eventContentView;
                contextProvider.getContext();
                FootTextHolder holder = (FootTextHolder)contentView.getTag();
                if(holder == null) {
                    holder = new FootTextHolder(this);
                    holder.contentText = (TextView)contentView.findViewById(R.id.foot_content_view);
                    // This is set only when the holder is created, and it caps every body text in
                    // this row at eight lines.
                    holder.contentText.setMaxLines(8);
                    contentView.setTag(holder);
                }
                holder.contentText.setText(location);
            }
        }
        ArrayList<MsgFile> ccItems = null;
        // Attachments are found by group key. A missing map or key is handled like an empty list,
        // which hides the photo, link and file sections.
        if(dataSource.getAttachmentsByKey() != null
                && dataSource.getAttachmentsByKey().containsKey(item.getGroupKey())) {
            ccItems = dataSource.getAttachmentsByKey().get(item.getGroupKey());
        }
        if(ccItems != null && !ccItems.isEmpty()) {
        	ArrayList<MsgFile> fileItems = null;
        	ArrayList<MsgFile> photoItems = null;
        	ArrayList<MsgFile> urlItems = null;
        	// type 9: url, 3: file, 0: photo
        	for(MsgFile item1 : ccItems){
        		if(9 == item1.getType()){
        			if (urlItems == null) {
        				urlItems = new ArrayList<MsgFile>();
                    }
        			urlItems.add(item1);
        		}else if(3 == item1.getType()){
        			if (fileItems == null) {
        				fileItems = new ArrayList<MsgFile>();
                    }
        			fileItems.add(item1);
        		}else if(0 == item1.getType()){
        			if (photoItems == null) {
        				photoItems = new ArrayList<MsgFile>();
                    }
        			photoItems.add(item1);
        		}
        	}
        	if(photoItems != null && !photoItems.isEmpty()){
        		if(itemHolder.eventMediaStub != null) {
                    if(itemHolder.eventMediaView == null) {
                        itemHolder.eventMediaView = itemHolder.eventMediaStub.inflate();
                    }
                    itemHolder.eventMediaStub.setVisibility(View.VISIBLE);
                    View mediaView = itemHolder.eventMediaView;
                    FootMediaHolder holder = (FootMediaHolder)mediaView.getTag();
                    // Listeners, layout params and grid settings are set only when the holder is
                    // created; later binds only swap visibility and data.
                    if(holder == null) {
                    	holder = new FootMediaHolder(this);
                        holder.singleImage = (ImageView)mediaView.findViewById(R.id.foot_img_single);
                        holder.singleImage.setOnClickListener(clickListener);
                        // Every single image uses the shared size computed from the window in the
                        // constructor.
                        holder.singleImage.setLayoutParams(imageParams);
                        holder.mediaGrid = (FootMediaGridView)mediaView.findViewById(R.id.widget_grid);
                        holder.mediaGrid.setFocusable(false);
                        holder.mediaGrid.registerListener();
                        holder.mediaGrid.setExpanded(true);
                        mediaView.setTag(holder);
                    }
                    
                    // Exactly one photo uses the single image view with the grid hidden; two or
                    // more photos use the grid with the single image hidden.
                    if(photoItems.size() == 1){
                    	MsgFile item1 = photoItems.get(0);
	                	holder.mediaGrid.setVisibility(View.GONE);
	                	holder.singleImage.setVisibility(View.VISIBLE);
	                	
	                	String localFile = item1.getLocalUri();
	                    // The MsgFile is the image's tag, so clickListener can tell which photo
	                    // was tapped.
	                    holder.singleImage.setTag(item1);
	                    String url = null;
	                    // A local copy is used when its path is set and the file exists on disk.
	                    // Otherwise the server thumbnail URL for the remote URI is shown.
	                    if(!StringUtil.isEmpty(localFile) && new File(localFile).exists()) {
	                        url = localFile;
	                    } else {
	                        url = ServerUrls.getThumbnailUrl(item1.getRemoteUri());
	                    }
	                    ImageDisplay.displayGrow(holder.singleImage, url);
                    }else{
                    	holder.singleImage.setVisibility(View.GONE);
                    	holder.mediaGrid.setVisibility(View.VISIBLE);
                    	holder.mediaGrid.setItems(photoItems);
                    }
	            }
        	}else{
        		hideMedia(itemHolder);
        	}
        	
        	if(urlItems != null && !urlItems.isEmpty()){
        		if(itemHolder.urlStub != null) {
                    if(itemHolder.urlView == null) {
                        itemHolder.urlView = itemHolder.urlStub.inflate();
                    }
                    itemHolder.urlStub.setVisibility(View.VISIBLE);
                    View urlView = itemHolder.urlView;
                    FootFileHolder holder = (FootFileHolder)urlView.getTag();
                    if(holder == null) {
                    	holder = new FootFileHolder(this);
                    	holder.fileList = (FootFileMediaListView)urlView.findViewById(R.id.list);
                    	urlView.setTag(holder);
                    }
                    // Links bind through the same list view class as files, with getHost() passed
                    // along.
                    holder.fileList.bindItems(getHost(), urlItems);
	            }
        		
        	}else{
        		hideUrl(itemHolder);
        	}
        	
        	if(fileItems != null && !fileItems.isEmpty()){
        		if (itemHolder.fileStub != null) {
                    if(itemHolder.fileView == null) {
                        itemHolder.fileView = itemHolder.fileStub.inflate();
                    }
                    itemHolder.fileStub.setVisibility(View.VISIBLE);
                    View fileView = itemHolder.fileView;
                    FootFileHolder holder = (FootFileHolder)fileView.getTag();
                    if(holder == null) {
                    	holder = new FootFileHolder(this);
                    	holder.fileList = (FootFileMediaListView)fileView.findViewById(R.id.list);
                    	fileView.setTag(holder);
                    }
                    holder.fileList.bindItems(getHost(), fileItems);
    	        }
        	}else{
				if (itemHolder.fileStub != null) {
					itemHolder.fileStub.setVisibility(View.GONE);
				}
        	}
        	
        }else {
            // With no attachments, all three sections are hidden, so a recycled row keeps none of
            // the previous item's media.
            hideMedia(itemHolder);
            hideUrl(itemHolder);
            if (itemHolder.fileStub != null) {
				itemHolder.fileStub.setVisibility(View.GONE);
			}
        }

        ArrayList<MessageLocation> positionItems = null;
        // Locations are also looked up by group key, in the map returned by getCcItemsByKey; only
        // the first entry is used.
        if(dataSource.getCcItemsByKey() != null
                && dataSource.getCcItemsByKey().containsKey(item.getGroupKey())) {
        	positionItems = dataSource.getCcItemsByKey().get(item.getGroupKey());
        }
        if(positionItems != null && !positionItems.isEmpty()){
        	MessageLocation location1 = positionItems.get(0);
        	
        	// The position section shows only when the first location exists and has a non-empty
        	// name; every other case hides it.
        	if(location1 == null){
        		hidePosition(itemHolder);
        	}else{
            	String name = location1.getName();
            	if(StringUtil.isEmpty(name)){
            		hidePosition(itemHolder);
            	}else{
            		if(itemHolder.eventPositionStub != null){
	                    if(itemHolder.positionView == null) {
	                        itemHolder.positionView = itemHolder.eventPositionStub.inflate();
	                    }

	                    itemHolder.eventPositionStub.setVisibility(View.VISIBLE);
	                    
	                    View fileView = itemHolder.positionView;
	                    FootPositionHolder holder = (FootPositionHolder)fileView.getTag();
	                    if(holder == null) {
	                    	holder = new FootPositionHolder(this);
	                    	holder.positionText = (TextView)fileView.findViewById(R.id.foot_position);
	                    	fileView.setTag(holder);
	                    }
	                    holder.positionText.setText(name);
            		}
            	}
        	}
        }else{
        	hidePosition(itemHolder);
        }
        
        // 赞/回复信息
        if(itemHolder.praiseStub != null) {
            if(itemHolder.praiseView == null) {
                itemHolder.praiseView = itemHolder.praiseStub.inflate();
            }
            itemHolder.praiseStub.setVisibility(View.VISIBLE);
            // sendStatus is passed on so that bindOptions can disable the like, reply and share
            // buttons for the statuses it checks.
            bindOptions(itemHolder.praiseView, dataSource, item, sendStatus);
        }
        onBindItem(itemHolder, item);
        return convertView;
    }
    
    @Override
    protected ShareCardHolder createShareCardHolder() {
        return new EventItemHolder(this);
    }
    
    protected ItemActionsHolder newOptionsTag() {
        return new ItemActionsHolder(this);
    }
    
    /**
     * Builds the description from the publish prefix followed by a suffix that depends on the
     * type, and colors only the suffix. Types "9" to "13" each choose a suffix and a color, and
     * "9" to "12" also set the icon's image. Any other type, null included, matches no branch and
     * leaves the suffix null.
     */
    protected void bindEventTag(EventTagHolder holder, String eventType, Context context) {
        // The tag icon is hidden at the start of every bind; the branches below only change its
        // image.
        holder.tagIcon.setVisibility(View.GONE);
	    String str = context.getString(R.string.widget_publish_event);
	    String part2Str = null;
	    int foregroundColor = 0;
	    if("9".equals(eventType)) {// 活动评论
	        holder.tagIcon.setImageResource(R.drawable.ic_tab_event_detail);
	        part2Str = context.getString(R.string.widget_event_activity);
	        foregroundColor = context.getResources().getColor(R.color.widget_event_detail);
	    } else if("10".equals(eventType)) {// 获奖评论
	        holder.tagIcon.setImageResource(R.drawable.ic_tab_award);
	        part2Str = context.getString(R.string.widget_event_medals_des);
	        foregroundColor = context.getResources().getColor(R.color.widget_event_medals);
	    } else if("11".equals(eventType)) {// 优秀学员
	        holder.tagIcon.setImageResource(R.drawable.ic_tab_athlete);
	        part2Str = context.getString(R.string.widget_event_best_des);
	        foregroundColor = context.getResources().getColor(R.color.widget_event_best);
	    } else if("12".equals(eventType)) {// 风采笔记
	        holder.tagIcon.setImageResource(R.drawable.ic_moment);
	        part2Str = context.getString(R.string.widget_event_moment_des);
	        foregroundColor = context.getResources().getColor(R.color.widget_event_moment);
	    } else if("13".equals(eventType)) {// 投稿
	        part2Str = context.getString(R.string.widget_event_contribute_des);
	        foregroundColor = context.getResources().getColor(R.color.widget_event_contribute);
	    }
	    if(StringUtil.isEmpty(part2Str)) {
	    	holder.descText.setText("");
	    } else {
	        String totalStr = str + part2Str;
	        SpannableString spanStr = new SpannableString(totalStr);
	        ForegroundColorSpan span = new ForegroundColorSpan(foregroundColor);
	        // The span runs from the prefix length to the end, so only the suffix is colored; with
	        // a 4-character prefix and a 3-character suffix it covers indices 4 to 7.
	        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either
	        // edge.
	        spanStr.setSpan(span, str.length(), totalStr.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
	        holder.descText.setText(spanStr);
	    }
	}
	
    /**
     * Read by bindOptions on each bind; the default of true shows the share view and the new-style
     * buttons.
     */
    public final void setNewStyle(boolean newStyle) {
        this.newStyle = newStyle;
    }
    /**
     * Read by getView for the header avatar; it defaults to false.
     */
    public final void setShowRoteIcon(boolean show) {
        this.showRoteIcon = show;
    }
    final AppMessageListFragment host;
    private CardDataSource dataSource;
    private WidgetEnvironment contextProvider;
    private ReplyTextProvider replyTextProvider;
    private LikedPersonNameProvider likedNameProvider;
    private View.OnClickListener clickListener;
    private OptionsBarListener optionsListener;
    private ContactCache userResolver;
    private OnPersonClickListener likedListener;
    /**
     * The user id taken from UserInfo in the constructor.
     */
    private String currentUserId;
    private boolean newStyle = true;
    private boolean showRoteIcon = false;
    /**
     * Shared layout params for single images, sized once in the constructor.
     */
    private LinearLayout.LayoutParams imageParams;
}
