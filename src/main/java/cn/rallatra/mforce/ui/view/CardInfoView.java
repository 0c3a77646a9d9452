/*
 * Fills a card with an application's publisher icon, title, time, owner, comment texts, image
 * gallery and an install or uninstall button. Child views are looked up in onFinishInflate, so
 * bind must only be called after inflation. The button's state depends on the application's status
 * string and on an install flag that setInstalled may supply.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.data.ApplicationInfo;
import cn.rallatra.mforce.extend.school.data.Comment;
import cn.rallatra.mforce.extend.school.data.ImageInfo;
import cn.rallatra.mforce.extend.school.data.Publisher;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.soldalix.mforce.R;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * 卡片的通用信息界面
 */
public class CardInfoView extends RelativeLayout implements View.OnClickListener {

    private ContactIcon icon;

    private TextView titleText;

    private TextView timeText;

    private TextView notifyText;

    private Button installButton;

    private TextView funText;

    private TextView descText;

    private CardGallery gallery;

    private TextView freeText;

    /**
     * Three-state install flag: null means unknown, in which case bind derives the state from the
     * status string.
     */
    private Boolean installed;

    public CardInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CardInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardInfoView(Context context) {
        super(context);
    }

    /**
     * A null info leaves the view as it was. The publishing time and the owner fields are written
     * only when present, so earlier values stay when they are missing. A missing comment hides
     * both comment texts and clears the price text.
     */
    public final void bind(ApplicationInfo info, View.OnClickListener l) {
        if (info == null) {
            return;
        }
        Publisher publisher = info.getPublisher();
        ImageDisplay.displayContact(icon, publisher);
        titleText.setText(info.getName());
        String publishTime = info.getPublishTime();
        if (publishTime != null) {
            timeText.setText(publishTime);
        }
        publisher = info.getOwner();
        if (publisher != null) {
            notifyText.setText(publisher.getName());
            // An owner of type "APP" is shown in the link colour; every other type uses the
            // secondary text colour.
            if ("APP".equals(publisher.getType())) {
                notifyText.setTextColor(getResources().getColor(
                        R.color.link_text_color));
            } else {
                notifyText.setTextColor(getResources().getColor(
                        R.color.second_text_color));
            }
        }
        Comment comment = info.getComment();
        if (comment != null) {
            String text = comment.getTitle();
            if (!StringUtil.isEmpty(text)) {
                funText.setVisibility(VISIBLE);
                funText.setText(text);
            } else {
                funText.setVisibility(GONE);
            }
            text = comment.getContent();
            if (!StringUtil.isEmpty(text)) {
                descText.setVisibility(VISIBLE);
                descText.setText(text);
            } else {
                descText.setVisibility(GONE);
            }
            text = comment.getPriceDesc();
            freeText.setText(text != null ? text : "");
        } else {
            funText.setVisibility(GONE);
            descText.setVisibility(GONE);
            freeText.setText("");
        }
        List<ImageInfo> images = info.getImages();
        if (images == null || images.isEmpty()) {
            gallery.setVisibility(GONE);
        } else {
            gallery.setVisibility(VISIBLE);
            gallery.setItems(images);
        }
        String status = info.getStatus();
        // The info object is stored as the button's tag so the click listener can tell which
        // application was pressed.
        installButton.setTag(info);
        // Status "2" hides the button only while the install flag is unknown. A known flag always
        // shows the button.
        if ("2".equals(status)
                && installed == null) {
            installButton.setVisibility(GONE);
        } else {
            // A null listener leaves any listener set by an earlier bind in place.
            if (l != null) {
                installButton.setOnClickListener(l);
            }
            installButton.setVisibility(VISIBLE);
            // For example, with no flag and status "1" the button reads uninstall on a red
            // background. With no flag and status "0" it reads install on a blue one.
            boolean _installed = installed != null ? installed
                    : "1".equals(status);
            if (!_installed) {
                installButton.setText(R.string.widget_install);
                installButton.setBackgroundResource(R.drawable.btn_blue);
            } else {
                installButton.setText(R.string.widget_un_install);
                installButton.setBackgroundResource(R.drawable.btn_red);
            }
        }
    }

    public final void setInstalled(Boolean installed) {
        // Only the first non-null value is kept; later calls are ignored, and passing null leaves
        // the flag unknown.
        if (this.installed == null) {
            this.installed = installed;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ContactIcon) findViewById(R.id.widget_icon);
        titleText = (TextView) findViewById(R.id.widget_title_text);
        timeText = (TextView) findViewById(R.id.widget_time);
        notifyText = (TextView) findViewById(R.id.widget_notify);
        installButton = (Button) findViewById(R.id.widget_install);
        funText = (TextView) findViewById(R.id.app_info_fun);
        descText = (TextView) findViewById(R.id.app_info_desc);
        gallery = (CardGallery) findViewById(R.id.card_gallery);
        freeText = (TextView) findViewById(R.id.app_free);
    }
}
