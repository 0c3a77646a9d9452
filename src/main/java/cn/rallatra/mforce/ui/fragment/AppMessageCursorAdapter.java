package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.webkit.MimeTypeMap;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.message.AddressDate;
import cn.rallatra.mforce.logic.message.MediaFile;
import cn.rallatra.mforce.logic.message.MediaFileList;
import cn.rallatra.mforce.logic.message.Position;
import cn.rallatra.mforce.logic.message.StatusInfo;
import cn.rallatra.mforce.logic.message.ToUser;
import cn.rallatra.mforce.ui.ContactCache;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.adapter.PickerItemAdapter;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class AppMessageCursorAdapter extends PickerItemAdapter
{
    /**
     * Derived row text keyed by the status id from infoAt. getContent fills it and creates it on
     * first use.
     */
    private HashMap<String, String> contentCache;
    /**
     * Approval name lines keyed by the item id in column 1. Only non-empty results are stored, so
     * an empty result is derived again on every call.
     */
    private HashMap<String, String> statusTextCache;
    /**
     * First attachment per item id. A null entry is also stored for items without attachments, so
     * column 14 is parsed at most once per id.
     */
    private HashMap<String, MediaFile> fileCache;
    private Context context;
    private String accountId;
    /**
     * Contact lookup for the constructor's account. It turns the id strings in columns 9 and 13
     * into display names.
     */
    private ContactCache attachmentManager;
    /**
     * Source of the activity, the string resources and the controlToAppIds lists that isListed
     * consults.
     */
    final ToDoCenterFragment owner;

    @Override
    public final String getServerName()
    {
        return null;
    }

    /**
     * Parses column 14 as an approval StatusInfo. Returns null without parsing when the column is
     * null or empty.
     */
    private static StatusInfo infoAt(Cursor cursor)
    {
        String berthIndex = cursor.getString(14);
        if(StringUtil.isEmpty(berthIndex))
            return null;
        return StatusInfo.parseApproval(berthIndex);
    }

    private static String getFileId(Cursor cursor)
    {
        return cursor.getString(9);
    }

    /**
     * Preloads the given id into ContactCache, then returns that contact's name. The result is
     * never null: an empty id, an unknown contact or a null name all give "".
     */
    private String resolveFileName(String s)
    {
        if(StringUtil.isEmpty(s))
            return "";
        attachmentManager.preload(new String[] {
            s
        });
        ContactInfo2 contact = attachmentManager.getContact(s);
        if(contact != null)
        {
            s = contact.getName();
            if(s == null)
                s = "";
        } else
        {
            s = "";
        }
        return s;
    }

    /**
     * Builds the secondary line of a row. Types in the sort-time-status list get "". Approval
     * types get the recipient's name wrapped in a status format. All other types get the replier
     * from column 13.
     */
    public final String getReplyText(Cursor cursor)
    {
        String itemType = cursor.getString(2);
        if(isListed(itemType, "itemSortTimeStautsList"))
            return "";
        if(isListed(itemType, "itemStatusList"))
        {
            String itemId = cursor.getString(1);
            StatusInfo si = infoAt(cursor);
            // The cache is checked before the status is read. A cached name is therefore returned
            // even if the row's status has changed, until clearCaches runs.
            if(statusTextCache != null && statusTextCache.containsKey(itemId))
                return statusTextCache.get(itemId);
            String status = si.getStatus();
            String name = null;
            if(!StringUtil.isEmpty(itemId))
            {
            	String accountId = this.accountId;
            	// The recipient name is looked up through the owner's activity, not the
            	// constructor's context.
            	Context context = owner.getActivity();
                String nameText = MsgMember2.findToUserName(context, itemType, itemId, accountId);
                if(!StringUtil.isEmpty(nameText))
                {	
                	// Status 4 uses the waiting format and 6 the disagreed format. Both 5 and 7
                	// use the agreed format. Any other status leaves the bare name.
                	if("4".equals(status))
                		nameText = context.getString(R.string.widget_approval_wait_format, nameText);
                	if("6".equals(status))
                		nameText = context.getString(R.string.widget_approval_disagreed_format, nameText);
                	if("7".equals(status))
                		nameText = context.getString(R.string.widget_approval_agreed_format, nameText);
                	if("5".equals(status))
                		nameText = context.getString(R.string.widget_approval_agreed_format, nameText);
                }
                name = nameText;
            }
            if(!StringUtil.isEmpty(name))
            {
                if(statusTextCache == null)
                    statusTextCache = new HashMap();
                statusTextCache.put(itemId, name);
            }
            return name;
        } else
        {
        	String replier;
        	replier = resolveFileName(cursor.getString(13));
        	// An empty replier name is returned as "" rather than formatted into widget_reply_by.
        	if(!StringUtil.isEmpty(replier))
        		replier = owner.getString(R.string.widget_reply_by, replier);
        	return replier;
        }
    }

    /**
     * True only when all of these hold: the owner has a showConfig, controlToAppIds is non-empty,
     * str is non-empty, and the list stored under listName contains str. Example: if
     * "itemFileList" maps to ["x"], isListed("x", "itemFileList") is true and isListed("x",
     * "itemInfoList") is false.
     */
    public final boolean isListed(String str, String listName)
    {
        Object obj1;
        boolean flag1;
        if(owner.showConfig != null && !owner.controlToAppIds.isEmpty() && !StringUtil.isEmpty(str))
        {
            if(owner.controlToAppIds.containsKey(listName))
            {
                obj1 = (ArrayList)owner.controlToAppIds.get(listName);
                if(obj1 != null && !((ArrayList) (obj1)).isEmpty() && ((ArrayList) (obj1)).contains(str))
                    flag1 = true;
                else
                    flag1 = false;
            } 
            else
            {
                flag1 = false;
            }
        } 
        else
        {
            flag1 = false;
        }
        return flag1;
    }

    /**
     * Picks a drawable from the extension of the first attachment's file name. For example,
     * "plan.pdf" gives "pdf" through MimeTypeMap, and NetworkUtils2 maps that to a resource. Rows
     * without an attachment get ic_other.
     */
    public final int getFileIcon(Cursor cursor)
    {
    	MediaFile mb = firstMediaFile(cursor);

        if(mb != null)
        {
        	String _e = MimeTypeMap.getFileExtensionFromUrl(mb.getFileName());
        	return NetworkUtils2.getFileIconRes(_e);
        } else
        {
            return R.drawable.ic_other;
        }
    }
    
    /**
     * Column 10 holds the content type code, which is also returned as the subtitle.
     */
    private static String getContentText(Cursor cursor)
    {
        return cursor.getString(10);
    }
    
    /** Returns the first attachment of the item, cached per item id. */
    private MediaFile firstMediaFile(Cursor cursor)
    {
        MediaFile mb = null;
        if(fileCache == null)
        {
            fileCache = new HashMap<String, MediaFile>();
        }
        String itemKey = cursor.getString(1);

        if(fileCache.containsKey(itemKey))
        {
            mb = fileCache.get(itemKey);
        } else
        { 
            // This is the same column 14 that infoAt reads. Here it is parsed as a media list, and
            // only the first entry is kept.
            String files = cursor.getString(14);
        	MediaFileList _mblist = MediaFileList.parse(files);
        	if(_mblist != null)
        	{
        		List<MediaFile> _mb = _mblist.getMedias();
        		if(_mb != null && !_mb.isEmpty())
        			mb = _mb.get(0);
        	}
            fileCache.put(itemKey, mb);
        }
        return mb;
    }

    /**
     * Chooses a row's main text by which list its item type is in. Status and sales-process types
     * show a position, the latest address-date span or a client name. Info types show an
     * address-date span. Other types start from column 5 and are decorated for type "515151",
     * file-list and questionnaire types, with a content-type fallback if the text is still empty.
     */
    @Override
    public final String getContent(Object obj)
    {
        Cursor cursor = (Cursor) obj;
        String content = cursor.getString(5);
        String itemType = cursor.getString(2);
        
        if(isListed(itemType, "itemStatusList") || isListed(itemType, "salesProcessItemList"))
        {
            StatusInfo info = infoAt(cursor);
            String appId = cursor.getString(2);
            if(contentCache == null)
                contentCache = new HashMap();
            // Text is cached under the status id, so later calls for the same status return the
            // first result without parsing again.
            String key = info.getId();
            if(contentCache.containsKey(key))
                return contentCache.get(key);
            StringBuilder sb1 = new StringBuilder();
            if(info != null)
            {
            	Position p = info.getPosition();
                if(p != null)
                {
                	String address = p.getName();
                	// If the position's name is empty, the raw column-5 content is cached and
                	// returned.
                	if(StringUtil.isEmpty(address))
                		contentCache.put(key, content);
                	else
                	{
                	    String s = context.getString(R.string.display_address);
                	    // An address that already contains the display_address label is used as it
                	    // is. Otherwise the label is followed by the position's string form.
                	    if(address.contains(s))
                	    {
                	    	contentCache.put(key, address);
                	    	content = address;
                	    }
                	    else
                	    {
                	    	sb1.append(s);
                	    	sb1.append(p);
                	    	content = sb1.toString();
                	    	contentCache.put(key, content);
                	    }
                	}
                }
                else
                {
                	// Without a position, the last entry of the address-date list is used.
                	List<AddressDate> adreses = info.getAddressDates();
                	if(adreses != null && !adreses.isEmpty())
                	{
                    	AddressDate ad = adreses.get(adreses.size() - 1);
                		Calendar calendar = Calendar.getInstance();
                		calendar.setTime(new Date());
                		Calendar calendar1 = Calendar.getInstance();
            	        String address = ad.getAddress();
            	        String startTime = ad.getStartTime();
            	        if(!StringUtil.isEmpty(startTime))
            	        {
            	            Date date = TimeFormatUtil.parseGmtTime(startTime);
            	            calendar1.setTime(date);
            	            // The start keeps only month and day when it falls in the current
            	            // year, and becomes a full date otherwise. The end is always month and
            	            // day. Example: a range starting last year shows a full start date
            	            // followed by a month-day end.
            	            if(calendar.get(Calendar.YEAR) != calendar1.get(Calendar.YEAR))
            	                startTime = TimeFormatUtil.formatDate(date);
            	            else
            	            	startTime = TimeFormatUtil.formatMonthDay(date);
            	        }
                		String endTime = ad.getEndTime();
            	        if(!StringUtil.isEmpty(endTime))
            	        {
            	            Date date = TimeFormatUtil.parseGmtTime(endTime);
            	            endTime = TimeFormatUtil.formatMonthDay(date);
            	        }
            	        String _s = context.getString(R.string.widget_address_date_slice_to, address, startTime, endTime);
            	        contentCache.put(key, _s);
            	        content = _s;
                	}
                	else
                	{
                		// If there are no recipients either, nothing is cached and the raw content
                		// is returned.
                		List<ToUser> toUsers = info.getToUsers();
                		if(toUsers != null && !toUsers.isEmpty())
                		{
                			// Each "client" recipient overwrites content, so with several clients
                			// the last one's name is shown. If there are recipients but no client,
                			// the raw content is cached.
                			for(ToUser tu : toUsers)
                			{
                				if("client".equals(tu.getType()))
                					content = context.getString(R.string.customer_name_format, tu.getUserName());
                			}
                        	contentCache.put(key, content);
                		}
                	}
                }
            }
        } else
        if(isListed(itemType, "itemInfoList"))
        {
            // Info types are keyed and cached by status id, the same way as the status branch.
            StatusInfo info = infoAt(cursor);
            String key = info.getId();
            if(contentCache == null)
                contentCache = new HashMap();

            if(contentCache.containsKey(key))
                return contentCache.get(key);
            List<AddressDate> adreses = info.getAddressDates();
            if(adreses != null && !adreses.isEmpty())
            {
                AddressDate ad = adreses.get(adreses.size() - 1);
                if(ad != null)
                {
                    String address = ad.getAddress();
                	Date sDate = TimeFormatUtil.parseGmtTime(ad.getStartTime());
                	Date eDate = TimeFormatUtil.parseGmtTime(ad.getEndTime());
                	String sDateText = TimeFormatUtil.formatMonthDayTime(sDate);
        	        String eDateText;
        	        // The end shows only hour and minute when it falls on the same calendar day as
        	        // the start, as in a morning-to-afternoon meeting. A range that runs into
        	        // another day shows month, day and time for the end too.
        	        if(sDate.getYear() == eDate.getYear() 
        	        		&& sDate.getMonth() == eDate.getMonth()
        	        		&& sDate.getDate() == eDate.getDate())
        	        {
        	        	eDateText = TimeFormatUtil.formatHourMinute(eDate);
        	        }
        	        else
        	        {
        	        	eDateText = TimeFormatUtil.formatMonthDayTime(eDate);
        	        }
        	        // Without an address, the meeting title format takes only the two times.
        	        if(StringUtil.isEmpty(address))
        	        	content = context.getString(R.string.meeting_item_info_title, sDateText, eDateText);
        	        else
        	        	content = context.getString(R.string.item_info_title, address, sDateText, eDateText);
                }
            }
            // Content is cached even when there is no address-date entry, so the raw content then
            // comes back from the cache on later calls.
            contentCache.put(key, content);
        } else
        {
            // For type "515151", empty content is first replaced by a label derived from column
            // 10. The text is then prefixed with the sender's name from column 9.
            if("515151".equals(itemType))
            {
                if(StringUtil.isEmpty(content))
                {
                    String contentType = getContentText(cursor);
                    // Column 10 must hold an integer here, or parseInt throws. Code 1 with a
                    // subtype in column 17 uses that subtype's resource. Code 2 uses the location
                    // label. Other codes leave the content empty.
                    int cType = Integer.parseInt(contentType);
                    if(cType == 1 && !StringUtil.isEmpty(cursor.getString(17)))
                    {
                        int subType = Integer.parseInt(cursor.getString(17));
                        content = context.getString(NetworkUtils2.getContentTypeRes(subType));
                    } else
                    if(cType == 2)
                        content = context.getString(R.string.content_location);
                }
                String fName = "";
                String sName = resolveFileName(getFileId(cursor));
                if(sName != null)
                    fName = sName;

                content = context.getString(R.string.home_im_content_fmt,
                            fName, content);
            }
            // File-list rows that have an attachment get the sender's name from column 9 put in
            // front of the content.
            if(isListed(itemType, "itemFileList") && firstMediaFile(cursor) != null)
            {
                ContactInfo2 contact = attachmentManager.getContact(getFileId(cursor));
                String fName;
                
                if(contact != null)
                    fName = contact.getName();
                else
                	fName = null;
                
                if(fName == null)
                    fName = "";
                content = context.getString(R.string.widget_file_list_content_fmt, fName, content);
            }
            // Questionnaire types always show the no-answer text, replacing whatever the earlier
            // steps built.
            if(isListed(itemType, "questionnaireItemList"))
            {
                content = context.getString(R.string.widget_question_naire_item_list_no_answer);
            }
            // Final fallback: a text derived from the content type code in column 10.
            if(StringUtil.isEmpty(content))
            {
                content = NetworkUtils2.getContentTypeText(context, String.valueOf(getContentText(cursor)));
            }
        }
        return content;
    }

    /**
     * Chooses the title line. Info and questionnaire types use column 5, and type "515151" uses
     * column 18. File-list types use the first attachment's name passed through
     * FileUtil.removeExtension, or column 4 when there is no attachment. All other types use
     * column 4.
     */
    @Override
    public final String getStatusText(Object obj)
    {
        Cursor cursor = (Cursor) obj;
        String itemType = cursor.getString(2);
        String sb;
        if(isListed(itemType, "itemInfoList") || isListed(itemType, "questionnaireItemList"))
        {
            sb = cursor.getString(5);
        } else
        if("515151".equals(itemType))
        {
            sb = cursor.getString(18);
        } else
        if(isListed(itemType, "itemFileList"))
        {
            MediaFile file = firstMediaFile(cursor);
            if(file != null)
            {
                String fName = file.getFileName();
                String sName = FileUtil.removeExtension(fName);
                if(sName == null)
                    sName = "";
                                
                return sName;
            }
            sb = cursor.getString(4);
        } else
        {
            sb = cursor.getString(4);
            return sb;
        }
        return sb;
    }

    /**
     * Binds the adapter to one account. The same accountId goes to ContactCache, to the base class
     * and to the name lookups in getReplyText.
     */
    public AppMessageCursorAdapter(ToDoCenterFragment fragment, Context context, String accountId)
    {
    	this.owner = fragment;
        this.context = context;
        
        attachmentManager = ContactCache.getInstance(this.context, accountId);
        setContextAndUser(this.context, accountId);
        this.accountId = accountId;
    }

    /**
     * Uses the row's end time from column 7 as its id, in milliseconds. A value containing '+' is
     * parsed as a GMT timestamp. Any other value must be decimal, so "12345" gives 12345, while
     * null or non-numeric text makes Long.valueOf throw.
     */
    @Override
	public final long getItemId(Object obj) 
    {
		Cursor cursor = (Cursor) obj;
        String mEndTime = cursor.getString(7);
        long endTime;
        if(mEndTime != null && mEndTime.contains("+"))
        {
            endTime = TimeFormatUtil.parseGmtTime(mEndTime).getTime();
        } else
        {
            endTime = Long.valueOf(mEndTime);
        }
        return endTime;
	}

	/**
	 * The key is the id in column 9, the same id used to look up the sender's name.
	 */
	@Override
	public final String getItemKey(Object obj) 
	{
        Cursor cursor = (Cursor) obj;
        return getFileId(cursor);
	}

	/**
	 * State comes from column 12, status from column 6 and reply count from column 11, each read
	 * as an int.
	 */
	@Override
	public final int getItemState(Object obj) 
	{
        Cursor cursor = (Cursor) obj;
        return cursor.getInt(12);
	}

	@Override
	public final int getItemStatus(Object obj) 
	{
        Cursor cursor = (Cursor) obj;
        return cursor.getInt(6);
	}

	@Override
	public final String getReplyBy(Object obj) 
	{
        Cursor cursor = (Cursor) obj;
        return getReplyText(cursor);
	}

	@Override
	public final int getReplyCount(Object obj) 
	{
        Cursor cursor = (Cursor) obj;
        return cursor.getInt(11);
	}

	/**
	 * The subtitle is the raw content type code from column 10.
	 */
	@Override
	public final String getSubtitle(Object obj) 
	{
        Cursor cursor = (Cursor) obj;
        return getContentText(cursor);
	}
	
	/**
	 * Empties all three caches, so the next bind derives text from the cursor again. Call it after
	 * the data behind the same ids changes.
	 */
	public final void clearCaches()
	{
        if(statusTextCache != null)
            statusTextCache.clear();
        if(contentCache != null)
            contentCache.clear();
        if(fileCache != null)
            fileCache.clear();
	}
}
