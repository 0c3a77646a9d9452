/*
 * Lists a message's file attachments and opens the one that is tapped. bindItems creates the
 * adapter and registers this view as click listener on its first call only, and onItemClick uses
 * the host saved on that call. Items of type 9 open as a web link, taken from the item or else
 * from the stored message data. Items of type 3 go to FileOpener. Taps on other types do nothing.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.FileOpener;
import cn.rallatra.mforce.widget.adapter.WidgetHelper;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;

public class FootFileMediaListView extends ListView implements AdapterView.OnItemClickListener {
    private FootFileMediaAdapter adapter;

    private WidgetEnvironment host;
    
	public FootFileMediaListView(Context context) {
		super(context);
	}

	public FootFileMediaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FootFileMediaListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public final void bindItems(WidgetEnvironment host, ArrayList<MsgFile> files) {
	    FootFileMediaAdapter ba = adapter;
        if (ba  == null) {
            this.host = host;
            ba = adapter = new FootFileMediaAdapter(this, getContext());
            setOnItemClickListener(this);            
            adapter.setItems(files);
            setAdapter(ba);
        } else {
            adapter.setItems(files);
            adapter.notifyDataSetChanged();
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int newSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, newSpec);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		final MsgFile item = (MsgFile) arg0.getItemAtPosition(arg2);
		// A position with no item ends the click.
		if (null == item) return;
		
		final int type = item.getType();
		if (9 == type) {
			String url = item.getUrl();
			// With no URL on the item, the message is looked up by app id, message id and the
			// current user id, and its data is parsed for a URL. A missing message, empty data or
			// no URL in the data ends the click.
			if (StringUtil.isEmpty(url)) {
			    AppMsg message = AppMsg.findByMsgId(getContext(), host.getAppId(), item.getMsgId(), UserInfo.getInstance().getUserId());
			    if (null == message) return;
			    url = StringUtil.isEmpty(message.getData()) ? null : MqttMessage.parse(message.getData()).getUrl();
			    if (StringUtil.isEmpty(url)) return;
			}
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// If the view intent cannot be started, the exception is printed and the tap ends with
			// nothing shown.
			try {
				WidgetHelper.startIntentFromWidget(host, intent);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} else if (3 == type) {
            FileOpener.openFile(host, item.getLocalUri(), item.getRemoteUri(),
                    item.getFileName(), item.getLength(), item.getId(),
                    3017);
        }
	}
}
