/*
 * Caches the common views of a message list row and sets the send-status icon from a status code.
 */
package cn.rallatra.mforce.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.mforce.R;

public class MessageViewHolder
{
  public TextView content;
  public NotifyNumberView notifyNumber;
  public ImageView sendStatusIcon;
  public TextView time;
  public TextView title;
  public ContactIcon icon;

  /**
   * Looks up each view by id in the row. A layout lacking one of these ids leaves that field null,
   * as findViewById returns null.
   */
  public static void bindViews(View view, MessageViewHolder holder)
  {
    holder.icon = ((ContactIcon)view.findViewById(R.id.icon));
    holder.title = ((TextView)view.findViewById(R.id.title));
    holder.time = ((TextView)view.findViewById(R.id.time));
    holder.content = ((TextView)view.findViewById(R.id.content));
    holder.sendStatusIcon = ((ImageView)view.findViewById(R.id.send_status));
    holder.notifyNumber = ((NotifyNumberView)view.findViewById(R.id.notify_num));
  }

  public final void updateSendStatus(int tag, int status)
  {
    // With tag 0, codes 2 and 3 show the sending icon and 5 shows the failure icon. With any other
    // tag, -12 and -13 show sending and -14 shows failure. Every other code hides the icon with
    // GONE, so it takes no space; for example, tag 1 with status 5 hides it.
    if (tag == 0)
      switch (status)
      {
      case 2:
      case 3:
        sendStatusIcon.setVisibility(View.VISIBLE);
        sendStatusIcon.setImageResource(R.drawable.ico_sending);
        break;
      case 5:
        sendStatusIcon.setVisibility(View.VISIBLE);
        sendStatusIcon.setImageResource(R.drawable.ico_fail);
        break;
      default:
        sendStatusIcon.setVisibility(View.GONE);
      }
    else
      switch (status)
      {
      case -14:
        sendStatusIcon.setVisibility(View.VISIBLE);
        sendStatusIcon.setImageResource(R.drawable.ico_fail);
        break;
      case -13:
      case -12:
        sendStatusIcon.setVisibility(View.VISIBLE);
        sendStatusIcon.setImageResource(R.drawable.ico_sending);
        break;
      default:
        sendStatusIcon.setVisibility(View.GONE);
      }
  }
}
