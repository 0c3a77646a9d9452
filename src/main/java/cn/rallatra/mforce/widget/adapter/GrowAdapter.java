/*
 * Binds a sectioned growth timeline. Each group row is a date header. Each child row is a
 * ChatMessage whose title string picks one of several ViewStub sections, each inflated lazily.
 * bindGroupHolder and bindChildHolder cache view lookups in holders; bindGroupView and
 * bindChildView then fill those holders on every bind. They hide every section that does not
 * apply, so a recycled row keeps no stale content. Attached files come from the MemberCacheLoader
 * by contact id. A video file shows a placeholder; otherwise the first file loads from its local
 * path if that file exists, else from its resolved remote URL. The today header shows an add icon
 * and a shared set of menu views that move between header rows.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.mforce.R;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.loader.ChatMessage;
import cn.rallatra.mforce.logic.loader.ChatSectionInfo;
import cn.rallatra.mforce.logic.message.AddressInfo;
import cn.rallatra.mforce.logic.message.Position;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.logic.transport.data.BodyMeasure;
import cn.rallatra.mforce.logic.transport.data.GrowReport;
import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.ui.adapter.SectionHolder;
import cn.rallatra.mforce.utils.ImageDisplay;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class GrowAdapter extends ItemGroupAdapter {

    private MemberCacheLoader dataSource;

    /**
     * Supplies getTodayStartMillis, the cut-off that decides which header is treated as today.
     */
    final GrowListFragment host;

    /**
     * Used both as the add icon's listener and, through populateMenu, as the menu items' listener;
     * while it is null no header takes the today layout.
     */
    private android.view.View.OnClickListener addClickListener;

    /**
     * Data for the today menu. When it is null or empty, no menu views are created or moved.
     */
    private ArrayList<ListItemData> menuItems;

    private Context context;

    private String monthNames[];

    private String weekNames[];

    /**
     * Menu views built once by populateMenu and then moved into whichever today header is being
     * bound. The list stays null until the first such bind with a non-empty menuItems.
     */
    private ArrayList<View> menuViews;

    private LayoutInflater inflater;

    /**
     * Read only in bindGroupView's today branch, so a change shows on that header's next bind.
     */
    private boolean editable;

    /**
     * The loader must be a MemberCacheLoader, because it is cast to call loadMembers. The month
     * and week arrays are indexed by Calendar.MONTH (0 to 11) and DAY_OF_WEEK minus one (0 to 6),
     * so they need at least 12 and 7 entries.
     */
    public GrowAdapter(GrowListFragment fragment, Context context, ArrayList arraylist, ItemLoader loader, android.view.View.OnClickListener onclicklistener, ArrayList arraylist1) {
        super(fragment, context, arraylist, loader);
        host = fragment;
        monthNames = context.getResources().getStringArray(R.array.array_month);
        weekNames = context.getResources().getStringArray(R.array.array_week);
        this.context = context;
        dataSource = (MemberCacheLoader) loader;
        addClickListener = onclicklistener;
        menuItems = arraylist1;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Fills the inflated how section: a fixed title, a text row only when the text is non-empty,
     * and one image. View lookups run once per inflated view and are cached in its tag, so later
     * binds on a recycled view only set content.
     */
    private void bindHowView(Context context, String title, List<MsgFile> files, View view) {
        // 1 means load from the local path. It becomes 0 when the first file's local path is empty
        // or missing on disk.
        int type = 1;
        AvatarHolder holder = (AvatarHolder) view.getTag();
        if (holder == null) {
            holder = new AvatarHolder(this);
            view.setTag(holder);
            holder.title = ((TextView) view.findViewById(R.id.grow_how_title));
            holder.content = ((TextView) view.findViewById(R.id.grow_how_content));
            holder.image = ((ImageView) view.findViewById(R.id.grow_how_image));
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        holder.title.setText(context.getString(R.string.widget_grow_how));
        // 内容为空时则隐藏
        if (StringUtil.isEmpty(title)) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            TextView textView = holder.content;
            String content = title != null ? title : "";
            textView.setText(content);
        }
        // 加载图片
        ImageDisplay.cancelDisplay(holder.image);
        // 当图片不为空时加载第一张图片
        if (files == null || files.isEmpty()) {
            // cancelDisplay runs before this, so a load still pending for a recycled view cannot
            // later overwrite the default or placeholder drawable set here.
            holder.image.setImageResource(R.drawable.ic_grow_how_default);
        } else {
            // Scans every file for type 2. If one is found, the video placeholder is set, flag
            // stops the scan, and no file image is loaded at all.
            Iterator iterator = files.iterator();
            boolean flag = false;
            do {
                if (!iterator.hasNext())
                    break;
                MsgFile msgfile = (MsgFile) iterator.next();
                if (2 != msgfile.getType())
                    continue;
                holder.image.setImageResource(R.drawable.bg_grow_list_video_default);
                flag = true;
                break;
            } while (true);
            if (!flag) {
                // Only the first file is shown, even when the list holds several.
                MsgFile msgFile = files.get(0);
                String localUri = msgFile.getLocalUri();
                String localUri2;
                // Example: a local path whose file was deleted makes exists() false, so the image
                // falls back to ServerUrls.resolveUrl of the remote URI.
                if ((StringUtil.isEmpty(localUri)) || !(new File(localUri)).exists()) {
                    type = 0;
                }
                if (type != 0) {
                    localUri2 = localUri;
                } else {
                    String remoteUri = msgFile.getRemoteUri();
                    localUri2 = ServerUrls.resolveUrl(remoteUri);
                }
                ImageDisplay.displayGrow(holder.image, localUri2);
            }
        }
    }

    /**
     * Hides the three sections of the data branch and skips any stub found null. Once a ViewStub
     * has inflated, setVisibility on it applies to the inflated view, so these calls also hide
     * sections shown in an earlier bind.
     */
    private static void hideInfo(GrowItemHolder holder) {
        if (holder.weightStub != null) {
            holder.weightStub.setVisibility(View.GONE);
        }
        if (holder.imageStub != null) {
            holder.imageStub.setVisibility(View.GONE);
        }
        if (holder.addressStub != null) {
            holder.addressStub.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same pattern as bindHowView for the works section, with two differences. With no
     * files the image view is hidden rather than given a default drawable. The name row shows
     * report.getWorksName() only when a report was parsed.
     */
    private void bindWorksView(String title, GrowReport report, List<MsgFile> files, View view) {
        boolean flag1 = true;
        IconHolder holder = (IconHolder) view.getTag();
        if (holder == null) {
            holder = new IconHolder(this);
            view.setTag(holder);
            holder.title = ((TextView) view.findViewById(R.id.grow_works_title));
            holder.nameView = view.findViewById(R.id.grow_works_name_view);
            holder.name = ((TextView) view.findViewById(R.id.grow_works_name));
            holder.content = ((TextView) view.findViewById(R.id.grow_works_content));
            holder.image = ((ImageView) view.findViewById(R.id.grow_works_image));
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        holder.title.setText(R.string.widget_grow_works);
        // 内容为空时则隐藏
        if (StringUtil.isEmpty(title)) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            TextView textView = holder.content;
            String content = title != null ? title : "";
            textView.setText(content);
        }
        // 报告为null时隐藏
        if (report == null) {
            // A missing report hides the whole name row rather than showing it empty.
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            TextView textView = holder.name;
            String worksName = report.getWorksName();
            worksName = worksName != null ? worksName : "";
            textView.setText(worksName);
        }
        // 当图片不为空时加载第一张图片
        if (files == null || files.isEmpty()) {
            // With no files the image view is removed from layout, unlike the how section, which
            // falls back to a default drawable.
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            Iterator iterator = files.iterator();
            boolean flag = false;
            do {
                if (!iterator.hasNext())
                    break;
                MsgFile msgfile = (MsgFile) iterator.next();
                if (2 != msgfile.getType())
                    continue;
                // Cancelling first stops a pending load from a recycled row from replacing the
                // video placeholder.
                ImageDisplay.cancelDisplay(holder.image);
                holder.image.setImageResource(R.drawable.bg_grow_list_video_default);
                flag = true;
                break;
            } while (true);
            if (!flag) {
                MsgFile msgFile = files.get(0);
                String localUri = msgFile.getLocalUri();
                String localUri2;
                // The first file loads from its local path only when that path is non-empty and
                // the file exists on disk; otherwise it loads from the resolved remote URL.
                if ((StringUtil.isEmpty(localUri)) || !(new File(localUri)).exists()) {
                    flag1 = false;
                }
                if (flag1) {
                    localUri2 = localUri;
                } else {
                    String remoteUri = msgFile.getRemoteUri();
                    localUri2 = ServerUrls.resolveUrl(remoteUri);
                }
                ImageDisplay.displayGrow(holder.image, localUri2);
            }
        }
    }

    /**
     * Each hide method hides one section and skips a null stub. Each branch of bindChildView calls
     * the four hide methods for the sections it does not own before binding its own.
     */
    private static void hideSpeech(GrowItemHolder holder) {
        if (holder.speechStub != null) {
            holder.speechStub.setVisibility(View.GONE);
        }
    }

    private static void hideHow(GrowItemHolder holder) {
        if (holder.howStub != null) {
            holder.howStub.setVisibility(View.GONE);
        }
    }

    private static void hideReport(GrowItemHolder holder) {
        if (holder.reportStub != null) {
            holder.reportStub.setVisibility(View.GONE);
        }
    }

    private static void hideWorks(GrowItemHolder holder) {
        if (holder.worksStub != null) {
            holder.worksStub.setVisibility(View.GONE);
        }
    }

    /**
     * Every child row gets the same background with no divider, whatever its position or flag.
     */
    @Override
    protected final int getChildBackgroundRes(int i, int j, boolean flag) {
        return R.drawable.bg_pref_item_divider_none;
    }

    /**
     * Caches the header's view lookups once per header view. icon is the anchor image, title the
     * weekday, time the month, content the year, container the today menu and itemView the
     * separator.
     */
    @Override
    protected final void bindGroupHolder(View view, SectionHolder sectionHolder) {
        ContactViewHolder2 holder = (ContactViewHolder2) sectionHolder;
        holder.icon = ((ImageView) view.findViewById(R.id.grow_anchor));
        holder.title = ((TextView) view.findViewById(R.id.grow_week));
        holder.time = ((TextView) view.findViewById(R.id.grow_month));
        holder.content = ((TextView) view.findViewById(R.id.grow_year));
        holder.dayView = ((TextView) view.findViewById(R.id.grow_day));
        holder.container = ((ViewGroup) view.findViewById(R.id.grow_menu_info));
        holder.itemView = view.findViewById(R.id.seperate);
        view.setTag(holder);
    }

    /**
     * Stores the stubs, not inflated views. Each inflated view stays null until bindChildView
     * first shows that section, and is then kept so every stub is inflated at most once.
     */
    @Override
    protected final void bindChildHolder(View view, MessageHolder messageholder) {
        GrowItemHolder holder = (GrowItemHolder) messageholder;
        holder.imageStub = ((ViewStub) view.findViewById(R.id.widget_grow_image_info));
        holder.weightStub = ((ViewStub) view.findViewById(R.id.widget_grow_weight_info));
        holder.addressStub = ((ViewStub) view.findViewById(R.id.widget_grow_address));
        holder.sendFailView = view.findViewById(R.id.send_fail_view);
        holder.speechStub = (ViewStub) view.findViewById(R.id.widget_grow_speech);
        holder.howStub = (ViewStub) view.findViewById(R.id.widget_grow_how);
        holder.reportStub = (ViewStub) view.findViewById(R.id.widget_grow_report);
        holder.worksStub = (ViewStub) view.findViewById(R.id.widget_grow_works);
        holder.contentView = view.findViewById(R.id.views);
        view.setTag(holder);
    }

    /**
     * The section is chosen by chatMessage.getTitle(): empty or "0" shows the data sections
     * (measurements, text, images and address); "1" shows speech, "2" works, "3" book report and
     * "4" how. getAvatar() supplies each section's text, getExtra() holds JSON for the
     * measurements or report, and getContactId() is the key passed to loadMembers.
     */
    @Override
    protected final void bindChildView(View view, MessageHolder holder, Object o1, Object o2, int i, int j) {
        ChatMessage chatMessage = (ChatMessage) o2;
        GrowItemHolder growHolder = (GrowItemHolder) holder;
        // 为空隐藏所有视图
        if (chatMessage == null) {
            hideInfo(growHolder);
            hideSpeech(growHolder);
            hideHow(growHolder);
            hideReport(growHolder);
            hideWorks(growHolder);
            return;
        }
        // A message type of -14 shows the send-fail marker. Any other type hides it, which also
        // clears the marker on a recycled row.
        if (-14 == chatMessage.getType()) {
            growHolder.sendFailView.setVisibility(View.VISIBLE);
        } else {
            growHolder.sendFailView.setVisibility(View.GONE);
        }

        String text = chatMessage.getTitle();
        // 只显示数据视图
        if (StringUtil.isEmpty(text) || ("0".equals(text))) {
            hideSpeech(growHolder);
            hideHow(growHolder);
            hideReport(growHolder);
            hideWorks(growHolder);

            // Measurements are parsed only from a non-empty extra, and the position only from a
            // non-empty senderType. Absent data leaves these null, which hides the parts that
            // depend on them.
            String extra = chatMessage.getExtra();
            BodyMeasure bodyMeasure = !StringUtil.isEmpty(extra) ? BodyMeasure
                    .fromJson(extra) : null;
            String title = chatMessage.getAvatar();
            String id = chatMessage.getContactId();
            String senderType = chatMessage.getSenderType();
            Position position = !StringUtil.isEmpty(senderType) ? AddressInfo
                    .parse(senderType).getPosition() : null;
            // This file list decides whether the image card shows. Through isShowPic it also
            // decides which separators and which text row appear in the measure section above.
            List<MsgFile> fileList = dataSource.loadMembers(id);

            // The measure section appears when there is text or a parsed BodyMeasure, even if both
            // height and weight turn out to be zero.
            if (StringUtil.isEmpty(title) && bodyMeasure == null) {
                if (growHolder.weightStub != null) {
                    growHolder.weightStub.setVisibility(View.GONE);
                }
            } else {
                final ViewStub weightStub = growHolder.weightStub;
                if (weightStub != null) {
                    // 获得视图进行初始化
                    if (growHolder.weightView == null) {
                        growHolder.weightView = weightStub.inflate();
                    }
                    weightStub.setVisibility(android.view.View.VISIBLE);
                    final View weightView = growHolder.weightView;
                    boolean isShowPic = fileList != null && !fileList.isEmpty();
                    boolean isShowAdress = position != null;

                    // The measure row lookups are cached in the inflated view's tag, so they are
                    // done once per view.
                    GrowMeasureHolder measureHolder = (GrowMeasureHolder) weightView.getTag();
                    if (measureHolder == null) {
                        measureHolder = new GrowMeasureHolder(this);
                        measureHolder.heightView = weightView.findViewById(R.id.grow_height_view);
                        measureHolder.heightText = ((TextView) weightView.findViewById(R.id.grow_height));
                        measureHolder.heightLine = ((ImageView) weightView.findViewById(R.id.grow_height_line));
                        measureHolder.weightView = weightView.findViewById(R.id.grow_weight_view);
                        measureHolder.weightText = ((TextView) weightView.findViewById(R.id.grow_weight));
                        measureHolder.weightLine = ((ImageView) weightView.findViewById(R.id.grow_weight_line));
                        measureHolder.contentView = weightView.findViewById(R.id.content_view);
                        measureHolder.contentText = ((TextView) weightView.findViewById(R.id.content));
                        measureHolder.contentLine = ((ImageView) weightView.findViewById(R.id.content_line));
                        weightView.setTag(measureHolder);
                    }
                    // Without a parsed measure, only the text row can appear in this section.
                    if (bodyMeasure == null) {
                        measureHolder.heightView.setVisibility(View.GONE);
                        measureHolder.weightView.setVisibility(View.GONE);
                    } else {
                        float height = bodyMeasure.getHeight();
                        float weight = bodyMeasure.getWeight();

                        // A height of zero is treated as not recorded and hides the height row.
                        if (height != 0) {
                            measureHolder.heightView.setVisibility(View.VISIBLE);
                            // 100 * height % 100 is zero only for whole values. Example: 75.0
                            // gives 7500 % 100 = 0 and prints "75", while 75.5 gives 7550 % 100 =
                            // 50 and prints "75.5".
                            if ((100 * height % 100) == 0) {
                                measureHolder.heightText.setText(context.getString(R.string.growth_height_format,
                                        String.valueOf((int) Math.ceil(height))));
                            } else {
                                measureHolder.heightText.setText(context.getString(R.string.growth_height_format,
                                        String.valueOf(height)));
                            }
                            // Net effect of the checks below: the height separator stays visible
                            // whenever a weight row follows. With zero weight it is hidden when
                            // pictures follow, or when neither text nor an address follows.
                            measureHolder.heightLine.setVisibility(View.VISIBLE);
                            if (weight == 0 && !isShowPic && !isShowAdress && StringUtil.isEmpty(title)) {
                                measureHolder.heightLine.setVisibility(View.GONE);
                            } else if (weight == 0 && !isShowPic && StringUtil.isEmpty(title) && !isShowAdress) {
                                measureHolder.heightLine.setVisibility(View.GONE);
                            } else if (weight == 0 && isShowPic) {
                                measureHolder.heightLine.setVisibility(View.GONE);
                            }
                        } else {
                            measureHolder.heightView.setVisibility(View.GONE);
                        }
                        // Zero weight hides the weight row. Non-zero weights are formatted the
                        // same way as height.
                        if (weight != 0) {
                            measureHolder.weightView.setVisibility(View.VISIBLE);
                            if ((100 * weight % 100) == 0) {
                                measureHolder.weightText.setText(context.getString(R.string.growth_weight_format,
                                        String.valueOf((int) Math.ceil(weight))));
                            } else {
                                measureHolder.weightText.setText(context.getString(R.string.growth_weight_format,
                                        String.valueOf(weight)));
                            }
                            // Net effect: the weight separator stays visible only when no pictures
                            // follow and text or an address does.
                            measureHolder.weightLine.setVisibility(View.VISIBLE);
                            if (!isShowPic && StringUtil.isEmpty(title)&& !isShowAdress) {
                                measureHolder.weightLine.setVisibility(View.GONE);
                            } else if (isShowPic) {
                                measureHolder.weightLine.setVisibility(View.GONE);
                            }
                        } else {
                            measureHolder.weightView.setVisibility(View.GONE);
                        }
                    }

                    // When there are pictures, the text goes into the image card instead. So this
                    // text row shows only when there is text and no picture, and its separator
                    // shows only when an address follows.
                    if (!StringUtil.isEmpty(title) && !isShowPic) {
                        measureHolder.contentView.setVisibility(View.VISIBLE);
                        TextView textView = measureHolder.contentText;
                        String text1 = title != null ? title : "";
                        textView.setText(text1);
                        measureHolder.contentLine.setVisibility(View.VISIBLE);
                        if (!isShowAdress) {
                            measureHolder.contentLine.setVisibility(View.GONE);
                        }
                    } else {
                        measureHolder.contentView.setVisibility(View.GONE);
                    }
                }
            }

            // 加载图片
            final ViewStub imageStub = growHolder.imageStub;
            // The image card shows only when loadMembers returned at least one file.
            if (fileList == null || fileList.isEmpty()) {
                if (growHolder.imageStub != null) {
                    growHolder.imageStub.setVisibility(View.GONE);
                }
            } else {
                if (imageStub != null) {
                    if (growHolder.imageView == null) {
                        growHolder.imageView = imageStub.inflate();
                    }
                    imageStub.setVisibility(android.view.View.VISIBLE);
                    final View imageView = growHolder.imageView;
                    // The message kind is written as a plain number into the reply-count view.
                    final int kind = chatMessage.getKind();
                    CardHolder cardHolder = (CardHolder) imageView.getTag();
                    if (cardHolder == null) {
                        cardHolder = new CardHolder(this);
                        imageView.setTag(cardHolder);
                        cardHolder.image = ((ImageView) imageView.findViewById(R.id.grow_image));
                        cardHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        cardHolder.content = ((TextView) imageView.findViewById(R.id.grow_image_content));
                        cardHolder.replyCount = ((TextView) imageView.findViewById(R.id.widget_reply_count));
                    }
                    TextView imageTextView = cardHolder.content;
                    // The card repeats the row text, or shows an empty string when there is none.
                    String imageText = title != null ? title : "";
                    imageTextView.setText(imageText);
                    TextView kindTextView = cardHolder.replyCount;
                    String title1 = String.valueOf(kind);
                    kindTextView.setText(title1);

                    // 当图片不为空时加载第一张图片
                    Iterator iterator = fileList.iterator();
                    // As in bindHowView: a type 2 file anywhere in the list gives the video
                    // placeholder. Otherwise the first file loads from local disk when present,
                    // else from its resolved remote URL.
                    boolean flag = false;
                    do {
                        if (!iterator.hasNext())
                            break;
                        MsgFile msgfile = (MsgFile) iterator.next();
                        if (2 != msgfile.getType())
                            continue;
                        ImageDisplay.cancelDisplay(cardHolder.image);
                        cardHolder.image.setImageResource(R.drawable.bg_grow_list_video_default);
                        flag = true;
                        break;
                    } while (true);
                    if (!flag) {
                        MsgFile msgFile = fileList.get(0);
                        String localUri = msgFile.getLocalUri();
                        String localUri2;
                        boolean flag1 = true;
                        if ((StringUtil.isEmpty(localUri)) || !(new File(localUri)).exists()) {
                            flag1 = false;
                        }
                        if (flag1) {
                            localUri2 = localUri;
                        } else {
                            String remoteUri = msgFile.getRemoteUri();
                            localUri2 = ServerUrls.resolveUrl(remoteUri);
                        }
                        ImageDisplay.displayGrow(cardHolder.image, localUri2);
                    }

                }
            }
            // 加载地理位置
            if (position != null) {
                // Shows the parsed position's name, or an empty string when the position has no
                // name.
                final ViewStub addressStub = growHolder.addressStub;
                if (addressStub != null) {
                    if (growHolder.addressView == null) {
                        growHolder.addressView = growHolder.addressStub.inflate();
                    }
                    addressStub.setVisibility(android.view.View.VISIBLE);
                    final View addressView = growHolder.addressView;
                    TextHolder addressHolder = (TextHolder) addressView.getTag();
                    if (addressHolder == null) {
                        addressHolder = new TextHolder(this);
                        addressHolder.text = ((TextView) addressView.findViewById(R.id.grow_address));
                        addressView.setTag(addressHolder);
                    }
                    TextView textView = addressHolder.text;
                    String name = position.getName();
                    String name2 = name != null ? name : "";
                    textView.setText(name2);
                }
            } else {
                // No position means the address section is hidden, including one inflated by an
                // earlier bind of this row.
                if (growHolder.addressStub != null) {
                    growHolder.addressStub.setVisibility(android.view.View.GONE);
                }
            }
        } else if ("1".equals(text)) {
            // Speech shows only when the avatar text is non-empty. Otherwise all five sections end
            // up hidden for this row.
            hideInfo(growHolder);
            hideHow(growHolder);
            hideReport(growHolder);
            hideWorks(growHolder);
            String speechTitle = chatMessage.getAvatar();
            // 语言位空的时候隐藏
            if (!StringUtil.isEmpty(speechTitle)) {
                ViewStub speechStub = growHolder.speechStub;
                if (speechStub != null) {
                    if (growHolder.speechView == null) {
                        growHolder.speechView = speechStub.inflate();
                    }
                    speechStub.setVisibility(View.VISIBLE);
                    Context context = this.context;
                    View view1 = growHolder.speechView;
                    RowHolder rowHolder = (RowHolder) view1.getTag();
                    if (rowHolder == null) {
                        rowHolder = new RowHolder(this);
                        rowHolder.title = ((TextView) view1.findViewById(R.id.grow_speech_title));
                        rowHolder.content = ((TextView) view1.findViewById(R.id.grow_speech_content));
                        view1.setTag(rowHolder);
                    }
                    TextView textView = rowHolder.title;
                    String speechLabel = context.getString(R.string.widget_grow_speech);
                    textView.setText(speechLabel);
                    TextView textView1 = rowHolder.content;
                    String s2 = (speechTitle != null ? speechTitle : "");
                    textView1.setText(s2);
                }
            } else {
                if (growHolder.speechStub != null) {
                    growHolder.speechStub.setVisibility(View.GONE);
                }
            }
        } else if ("2".equals(text)) {
            hideInfo(growHolder);
            hideSpeech(growHolder);
            hideHow(growHolder);
            hideReport(growHolder);

            Context context = this.context;
            // 获得报告内容
            GrowReport report = GrowReport.fromJson(chatMessage.getExtra());
            String text1 = chatMessage.getAvatar();
            String id2 = chatMessage.getContactId();
            List<MsgFile> fileList = dataSource.loadMembers(id2);
            // Works shows when any one of text, a parsed report or a file is present.
            if (StringUtil.isEmpty(text1) && report == null && (fileList == null || fileList.isEmpty())) {
                if (growHolder.worksStub != null) {
                    growHolder.worksStub.setVisibility(View.GONE);
                }
            } else {
                ViewStub worksStub = growHolder.worksStub;

                // Inflated once and kept, as with the other sections. bindWorksView then caches
                // its own lookups in the view's tag.
                if (growHolder.worksView == null) {
                    growHolder.worksView = worksStub.inflate();
                }
                worksStub.setVisibility(View.VISIBLE);
                bindWorksView(text1, report, fileList,
                        growHolder.worksView);
            }

        } else if ("3".equals(text)) {
            hideInfo(growHolder);
            hideSpeech(growHolder);
            hideHow(growHolder);
            hideWorks(growHolder);

            Context context = this.context;
            // 获得书籍
            GrowReport report = GrowReport.fromJson(chatMessage.getExtra());
            String title = chatMessage.getAvatar();

            // The book report shows when there is text or a parsed report.
            if (StringUtil.isEmpty(title) && report == null) {
                if (growHolder.reportStub != null) {
                    growHolder.reportStub.setVisibility(View.GONE);
                }
            } else {
                ViewStub reportStub = growHolder.reportStub;
                if (growHolder.reportView == null) {
                    growHolder.reportView = reportStub.inflate();
                }
                reportStub.setVisibility(View.VISIBLE);
                final View reportView = growHolder.reportView;

                // The report section's lookups are cached in the inflated view's tag, once per
                // view.
                DoubleRowHolder doubleHolder = (DoubleRowHolder) reportView.getTag();
                if (doubleHolder == null) {
                    doubleHolder = new DoubleRowHolder(this);
                    doubleHolder.reportTitle = ((TextView) reportView.findViewById(R.id.grow_report_title));
                    doubleHolder.firstView = reportView.findViewById(R.id.grow_book_name_view);
                    doubleHolder.bookName = ((TextView) reportView.findViewById(R.id.grow_book_name));
                    doubleHolder.secondView = reportView.findViewById(R.id.grow_author_name_view);
                    doubleHolder.authorName = ((TextView) reportView.findViewById(R.id.grow_author_name));
                    doubleHolder.reportContent = ((TextView) reportView.findViewById(R.id.grow_report_content));
                    reportView.setTag(doubleHolder);
                }
                doubleHolder.reportTitle.setText(context.getString(R.string.widget_grow_book_report));
                // 内容
                if (StringUtil.isEmpty(title)) {
                    doubleHolder.reportContent.setVisibility(View.GONE);
                } else {
                    doubleHolder.reportContent.setVisibility(View.VISIBLE);

                    TextView textView = doubleHolder.reportContent;
                    String text3 = title != null ? title : "";
                    textView.setText(text3);
                }
                // Without a report, both name rows are hidden. With one, the book row and the
                // author row each show only when their own value is non-empty.
                if (report == null) {
                    doubleHolder.firstView.setVisibility(View.GONE);
                    doubleHolder.secondView.setVisibility(View.GONE);
                } else {
                    if (StringUtil.isEmpty(report.getBookName())) {
                        doubleHolder.firstView.setVisibility(View.GONE);
                    } else {
                        doubleHolder.firstView.setVisibility(View.VISIBLE);

                        TextView textView1 = doubleHolder.bookName;
                        String s3 = report.getBookName();
                        String s4 = s3 != null ? s3 : "";
                        textView1.setText(s4);
                    }

                    if (StringUtil.isEmpty(report.getAuthorName())) {
                        doubleHolder.secondView.setVisibility(View.GONE);
                    } else {
                        doubleHolder.secondView.setVisibility(View.VISIBLE);

                        TextView textView2 = doubleHolder.authorName;
                        String s5 = report.getAuthorName();
                        String s6 = s5 != null ? s5 : "";
                        textView2.setText(s6);
                    }
                }
            }

        } else if ("4".equals(text)) {
            hideInfo(growHolder);
            hideSpeech(growHolder);
            hideReport(growHolder);
            hideWorks(growHolder);

            Context context = this.context;
            String title = chatMessage.getAvatar();
            String id2 = chatMessage.getContactId();
            List<MsgFile> fileList = dataSource.loadMembers(id2);
            // The how section shows when there is text or at least one file.
            if (StringUtil.isEmpty(title) && (fileList == null || fileList.isEmpty())) {
                if (growHolder.howStub != null) {
                    growHolder.howStub.setVisibility(View.GONE);
                }
            } else {
                ViewStub howStub = growHolder.howStub;
                if (howStub != null) {
                    if (growHolder.howView == null) {
                        growHolder.howView = howStub.inflate();
                    }
                    howStub.setVisibility(View.VISIBLE);
                    View howView = growHolder.howView;
                    bindHowView(context, title, fileList, howView);
                }
            }
        }
    }

    /**
     * Headers are keyed by ChatSectionInfo, whose name holds epoch milliseconds as a decimal
     * string. Long.parseLong throws NumberFormatException on any other text, and an empty name
     * returns without touching the holder. A header at or after the host's start of today, with an
     * add listener present, takes the today layout. Earlier headers show the day, month and
     * weekday, plus the year when it is not the current year.
     */
    @Override
    protected final void bindGroupView(SectionHolder sectionHolder, Object o1, boolean flag, int i, View view) {
        if (o1 instanceof ChatSectionInfo) {
            ContactViewHolder2 holder = (ContactViewHolder2) sectionHolder;
            // Get date
            String date = ((ChatSectionInfo) o1).getName();
            // 判断是否是有效的日期
            boolean studentGrowValid = !StringUtil.isEmpty(date);
            if (!studentGrowValid) {
                return;
            }
            long mills = Long.parseLong(date);
            // 今天之内的信息
            if (mills >= host.getTodayStartMillis() && addClickListener != null) {
                // In edit mode the menu container opens and the add icon shows its pressed
                // drawable. Otherwise both the menu and the separator are hidden.
                if (editable) {
                    holder.container.setVisibility(View.VISIBLE);
                    // The separator shows only when this group has children below the open menu.
                    holder.itemView.setVisibility(getChildrenCount(i) > 0 ? View.VISIBLE : View.GONE);
                    holder.icon.setImageResource(R.drawable.ic_grow_add_pressed);
                } else {
                    holder.container.setVisibility(View.GONE);
                    holder.itemView.setVisibility(View.GONE);
                    holder.icon.setImageResource(R.drawable.ic_grow_add_normal);
                }
                holder.dayView.setText(R.string.sort_item_today);
                if (menuItems != null && !menuItems.isEmpty()) {
                    // The menu views are built once, into the container of the first today header
                    // that is bound.
                    if (menuViews == null) {
                        menuViews = new ArrayList<>();
                        // 创建
                        GrowListFragment.populateMenu(holder.container, menuItems,
                                inflater, menuViews, addClickListener);
                    } else {
                        // 重用
                        for (final View item : menuViews) {
                            // A view can have only one parent, and addView throws when it already
                            // has one. So each menu view is detached from its previous container
                            // before it joins this header's container.
                            final ViewGroup group = (ViewGroup) item.getParent();
                            group.removeView(item);
                            holder.container.addView(item);
                        }
                    }
                }
                holder.icon.setOnClickListener(addClickListener);
                holder.content.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);

                // Returning here leaves the year, month and weekday views hidden, so the today
                // header shows only the day label, icon and menu.
                return;
            } else {
                // Clearing the listener stops a recycled former today header from still triggering
                // the add action.
                holder.container.setVisibility(View.GONE);
                holder.itemView.setVisibility(View.GONE);
                holder.icon.setOnClickListener(null);
            }

            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(date));
            final int year = calendar.get(Calendar.YEAR);
            final int day = calendar.get(Calendar.DAY_OF_MONTH);
            final int month = calendar.get(Calendar.MONTH);
            // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one gives 0 to 6, while
            // MONTH is already 0 to 11. Example: a Sunday in March gives week 0 and month 2.
            final int week = calendar.get(Calendar.DAY_OF_WEEK)-1;

            // The calendar is moved to now only to compare years; every date field was read above.
            calendar.setTime(new Date());
            // 没有新年
            if (year == calendar.get(Calendar.YEAR)) {
                holder.icon.setImageResource(R.drawable.ic_grow_default_anchor);
                holder.content.setVisibility(View.GONE);
            } else {
                // A header from a different year gets the year icon and shows its year number.
                holder.icon.setImageResource(R.drawable.ic_grow_year);
                holder.content.setText(String.valueOf(year));
                holder.content.setVisibility(View.VISIBLE);
            }
            holder.dayView.setText(String.valueOf(day));
            holder.time.setText(monthNames[month]);
            holder.time.setVisibility(View.VISIBLE);
            holder.title.setText(weekNames[week]);
            holder.title.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only stores the flag. The today header reflects it on its next bindGroupView.
     */
    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    protected final int getGroupLayoutId() {
        return R.layout.grow_group_item;
    }

    @Override
    protected final int getChildLayoutId() {
        return R.layout.grow_list_item;
    }

    /**
     * Both holder factories give the new holder this adapter. The matching bindGroupHolder and
     * bindChildHolder then fill the holder's view fields.
     */
    @Override
    protected final SectionHolder createGroupHolder() {
        return new ContactViewHolder2(this);
    }

    @Override
    protected final MessageHolder createChildHolder() {
        return new GrowItemHolder(this);
    }

}
