/*
 * Like button that shows whether the current user has praised a message and how many praises it
 * has, and sends a praise or unpraise request when tapped. deactivate reads the user's praise
 * membership and the app info's count, sets the icon and count, and attaches the click listener.
 * It needs loadView to have run first, because loadView looks up the views. togglePraise builds a
 * type 3002 message with praise 1 or -1, submits it and sends it through MessageSender, then
 * updates the icon and count right away; onResult only clears the requesting flag.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.Widget;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * 点赞按钮 ，网络请求
 */
public class PraiseButton extends Widget implements View.OnClickListener, ResultListener2 {
    //点赞
    private boolean praised = false;
    //正在请求
    private boolean requesting = false;
    /**
     * Created on the first send and reused after that; onStart destroys it and clears the field.
     */
    private MessageSender request;
    //点赞数
    private int praiseCount = 0;
    private ImageView icon;
    private TextView countView;
    /**
     * Uptime in milliseconds of the last accepted click; 0 means there has been none yet.
     */
    private long lastClickTime = 0;
    /**
     * View that receives clicks; its id, widget_item, is the one onClick checks.
     */
    private View clickArea;

    //点赞数
    private synchronized void setCount(final int count) {
        // Display rule: above 99 shows 99+, 1 to 99 shows the number, and zero or a negative count
        // shows 0. For example, 150 gives 99+ and -1 gives 0.
        String s = "0";
        if (count > 99) {
            s = "99+";
        } else if (count > 0 && count <= 99) {
            s = String.valueOf(count);
        }
        countView.setText(s);
    }

    // 点赞，两次点击间隔至少2秒
    private synchronized void togglePraise() {
        // Clicks less than 2000 ms after the last accepted one are ignored. The time is recorded
        // before the requesting check, so a click dropped because a request is in flight still
        // restarts the 2 second window.
        if (lastClickTime == 0 || (SystemClock.uptimeMillis() - lastClickTime) >= 2000) {
            lastClickTime = SystemClock.uptimeMillis();
            if (requesting) {
                return;
            }
            final MqttMessage message = new MqttMessage();
            WidgetEnvironment h = getHost();
            final Context context = h.getContext();
            message.setAppId(h.getAppId());
            message.setId(h.getMsgId());
            message.setType("3002");
            //点赞
            if (!praised) {
                message.setPraise("1");
            }
            //取消点赞
            else {
                message.setPraise("-1");
            }
            ArrayList<ContactUser> users = new ArrayList<ContactUser>();
            ContactUser user;
            // The user's own contact record supplies the member entry; when there is none, the
            // message goes out with an empty user list.
            Contact contact = Contact.getContactDetail(context, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
            if (contact != null) {
                user = new ContactUser();
                // A praise sends a copy of the contact marked with type praise. An unpraise sends
                // only the id of the existing praise member, and leaves that id unset when no such
                // member is found.
                if (!praised) {
                    //赋值给个实体类
                    QuestionUtils.copyFromRecord(contact, user);
                    user.setType("praise");
                }
                //取消点赞
                else {
                    MsgMember2 member = MsgMember2.findMemberByMsg(context, h.getAppId(), h.getMsgId(), UserInfo.getInstance().getUserId(), "praise");
                    if (member != null) {
                        user.setId(member.getMemberId());
                    }
                }
                users.add(user);
            }
            message.setToUsers(users);
            NetworkUtils2.submit(message);
            if (request == null) {
                request = new MessageSender(getHost(), this);
            }
            // The flag is set before sending so that later clicks are rejected until onResult
            // arrives.
            requesting = true;
            request.sendAndNotify(message, true);
            // The UI changes at once without waiting for onResult, and the count moves by one in
            // either direction.
            if (!praised){
                this.icon.setImageResource(R.drawable.praise);
                countView.setTextColor(context.getResources().getColor(R.color.praise_count_color));
                ++praiseCount;
            }else {
                this.icon.setImageResource(R.drawable.praise2);
                countView.setTextColor(context.getResources().getColor(R.color.widget_reply_count_text));
                --praiseCount;
            }

            setCount(praiseCount);
        }
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
        if (convertView == null) {
            // Views are looked up only on first inflation; deactivate and togglePraise depend on
            // them.
            convertView = inflater.inflate(R.layout.widget_praise_button, container, false);
            clickArea = convertView.findViewById(R.id.widget_item);
            icon = (ImageView) convertView.findViewById(R.id.widget_icon);
            countView = (TextView) convertView.findViewById(R.id.widget_text);
        }
        return convertView;
    }

    @Override
    public final void onResult(MessageSender request, String eventId, String data) {
        // Only the flag is cleared; the result data is not examined, and the icon and count keep
        // the state set at click time.
        requesting = false;
    }

    @Override
    protected final void onStart() {
        // The sender is destroyed before the base start, so the next click creates a new one.
        if (request != null) {
            request.destroy();
            request = null;
        }
        super.onStart();
    }

    /*
    获取点赞状态
     */
    @Override
    protected final void deactivate() {
        // Reset first, so that without app info the widget stays unpraised, no listener is
        // attached and the count is not shown.
        praised = false;
        WidgetEnvironment h = getHost();
        MqttMessage appInfo = h.getAppInfo();
        if (appInfo != null) {
            String userId = UserInfo.getInstance().getUserId();
            //本人是否已点赞
            praised = MsgMember2.hasMember(h.getContext(), h.getAppId(), h.getMsgId(), userId, "praise", userId);
            if (praised) {
                //获取ImageView,设置图片属性
                this.icon.setImageResource(R.drawable.praise);
            } else {
                this.icon.setImageResource(R.drawable.praise2);
            }
            //监听器
            clickArea.setOnClickListener(this);
            //获取点赞数
            String scount = appInfo.getPraise();
            // A missing count reads as 0; an unparsable one is logged, and praiseCount keeps its
            // previous value.
            if (scount == null) {
                scount = "0";
            }
            try {
                praiseCount = Integer.parseInt(scount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            //点赞数量相关设置
            setCount(praiseCount);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the click area's id triggers a toggle.
            case R.id.widget_item:
                //点赞
                togglePraise();
                break;
        }
    }
}
