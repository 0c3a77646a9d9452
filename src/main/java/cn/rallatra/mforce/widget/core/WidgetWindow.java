/*
 * Builds an interaction window and routes its children into a caption area, a footer area or the
 * main content container. loadView reads the config node's children once: if any has a type listed
 * in fullListNames, the window uses a plain layout, otherwise a scroll layout with gesture
 * handling. loadSection creates popup sections in the footer, caches them by widget name and keeps
 * at most one marked active. The active section is hidden on back, when the soft keyboard appears,
 * when an EditText gains focus, or when another section is loaded. loadView must run before
 * addChildView, getChildContainer or loadSection, because those dereference the caption and footer
 * layouts it assigns.
 */
package cn.rallatra.mforce.widget.core;

import android.graphics.drawable.Drawable;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.view.SoftKeyboardDetectable;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.ui.view.SectionIndexerView;
import cn.rallatra.mforce.ui.view.SectionIndicator;
import cn.rallatra.mforce.widget.adapter.BaseTable;
import cn.rallatra.mforce.widget.adapter.ItemGroupListFragment;
import cn.rallatra.mforce.widget.adapter.ItemGroupListFragment2;
import cn.rallatra.mforce.widget.adapter.ListPaddingWidget;
import cn.rallatra.mforce.widget.adapter.TitleBarWidget;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 交互窗口控件<br>
 * 
 * @see Widget
 * 
 */
public class WidgetWindow extends ChildrenWidget implements GestureDetector.OnGestureListener,
        View.OnTouchListener, VisibilityListener {

    /** 交互主对象列表 */
    private static final ArrayList<String> fullListNames = new ArrayList<String>();

    /** 紧凑的交互主对象列表 */
    private static final ArrayList<String> compactListNames = new ArrayList<String>();

    static {
        // Type ids of list-like children. A config child with one of these types makes loadView
        // pick the plain layout. addChildView stretches a child of such a type to fill the content
        // container when the child has no layout params of its own.
        fullListNames.add("itemList");
        fullListNames.add("itemSortTimeStautsList");
        fullListNames.add("itemStatusList");
        fullListNames.add("cardList");
        fullListNames.add("shareCardList");
        fullListNames.add("replyList");
        fullListNames.add("shareReplyCardList");
        fullListNames.add("itemGroupList");
        fullListNames.add("salesProcessItemList");
        fullListNames.add("itemGroupAreaList");
        fullListNames.add("table");
        fullListNames.add("multiTable");
        fullListNames.add("productTable");
        fullListNames.add("productStoreTable");
        fullListNames.add("productAndStoreTable");
        fullListNames.add("shareReplyList");
        fullListNames.add("chartLine");
        fullListNames.add("chartPie");
        fullListNames.add("itemFileList");
        fullListNames.add("serviceItemList");
        fullListNames.add("itemPositionList");
        fullListNames.add("itemCategoryList");
        fullListNames.add("itemInfoList");
        fullListNames.add("multiTypeReplyList");
        fullListNames.add("routeMapShow");
        fullListNames.add("stageList");
        fullListNames.add("answerReplyList");
        fullListNames.add("questionnaireItemList");
        fullListNames.add("itemPositionSignpostList");
        fullListNames.add("itemPositionLocalSummaryList");
        fullListNames.add("timeTable");
        fullListNames.add("multipleInteractionItemList");
        fullListNames.add("interactionItemList");
        fullListNames.add("interactionShareCardList");
        fullListNames.add("classCourseItemList");
        fullListNames.add("reportCardTable");
        fullListNames.add("createReportCardControl");
        fullListNames.add("studentCourseItemList");
        fullListNames.add("multiTableList");
        fullListNames.add("customTable");
        fullListNames.add("informationCollectionTable");
        fullListNames.add("infoCollectionSummaryTable");
        fullListNames.add("classContestList");
        fullListNames.add("classContestHistoryList");
        fullListNames.add("gradeSummaryList");
        fullListNames.add("classContestGradeSummaryList");
        fullListNames.add("classContestSchoolSummaryList");
        fullListNames.add("classContestHistorySummaryTable");
        fullListNames.add("messageSummaryTable");
        fullListNames.add("salesReportSummaryList");
        fullListNames.add("userNodesList");
        fullListNames.add("productStoreOutDateTable");
        fullListNames.add("cardReplyList");
        fullListNames.add("categoryMessageList");
        fullListNames.add("electronicShuttleItemList");
        fullListNames.add("categoryList");
        fullListNames.add("reachLeaveTable");
        fullListNames.add("parentList");
        fullListNames.add("entrustList");
        fullListNames.add("salesReportDayMessageList");
        fullListNames.add("logItemList");
        fullListNames.add("itemCalendarList");
        fullListNames.add("itemRelateList");
        fullListNames.add("sendFailList");
        fullListNames.add("icreateList");
        fullListNames.add("itemPlanList");
        fullListNames.add("itemContactList");
        fullListNames.add("unReadList");
        fullListNames.add("planReplyList");
        fullListNames.add("logReportList");
        fullListNames.add("moveItemList");
        fullListNames.add("childList");
        fullListNames.add("timeList");
        fullListNames.add("pictureList");
        fullListNames.add("msgList");
        fullListNames.add("classList");
        fullListNames.add("studentList");
        fullListNames.add("orderItemList");
        fullListNames.add("classCheckList");
        fullListNames.add("checkResultList");
        fullListNames.add("checkItemList");
        fullListNames.add("checkTable");
        fullListNames.add("studentHealthList");
        fullListNames.add("dailyChildList");
        fullListNames.add("childCheckTable");
        fullListNames.add("studentCheckResultList");
        fullListNames.add("healthChildList");
        fullListNames.add("checkResultTable");
        fullListNames.add("attendanceClassList");
        fullListNames.add("attendanceList");
        fullListNames.add("classAttendanceTable");
        fullListNames.add("childAttendanceTable");
        fullListNames.add("attendanceSummarizingList");
        fullListNames.add("dayAttendanceTable");
        fullListNames.add("attendanceClassSelectList");
        fullListNames.add("attendanceMessageList");
        fullListNames.add("newClassAttendanceTable");
        fullListNames.add("classAttendanceDetailTable");
        fullListNames.add("newClassAttendanceList");
        fullListNames.add("foodMenuList");
        fullListNames.add("mealList");
        fullListNames.add("foodList");
        fullListNames.add("existFoodList");
        fullListNames.add("dayFoodList");
        fullListNames.add("weekItemList");
        fullListNames.add("itemReportList");
        fullListNames.add("replyCategoryList");
        fullListNames.add("reportTable");
        fullListNames.add("historyTable");
        fullListNames.add("itemHomeWorkList");
        fullListNames.add("itemWorkbenchList");
        fullListNames.add("itemDepartmentContactList");
        fullListNames.add("itemFootprintsList");
        fullListNames.add("albumListSelector");
        fullListNames.add("itemFootprintsAlbumsList");
        fullListNames.add("itemFootprintsClassList");
        fullListNames.add("itemFootprintsClassmateList");
        fullListNames.add("itemFootprintsMsgCenterList");
        fullListNames.add("itemThemeEventList");
        fullListNames.add("itemThemeEventTagMsgList");
        fullListNames.add("itemThemeEventTagPicMsgList");
        fullListNames.add("itemThemeEventMsgCenterList");
        fullListNames.add("newReplyList");
        fullListNames.add("itemThemeEventPopList");
        fullListNames.add("vcardAttendanceList");
        fullListNames.add("itemEventList");
        fullListNames.add("vcardAttendanceTable");
        fullListNames.add("vcardChildAttendanceTable");
        fullListNames.add("itemEventCloseList");
        fullListNames.add("eventMainList");
        fullListNames.add("itemEventTagMsgList");
        fullListNames.add("itemEventTagPicMsgList");
        fullListNames.add("itemEventTagPopMsgList");
        fullListNames.add("partnerUnReadList");
        fullListNames.add("newMessageList");
        fullListNames.add("gradeClassList");
        fullListNames.add("courseList");
        fullListNames.add("examSummaryTable");
        fullListNames.add("gradeStudentItemList");
        fullListNames.add("classRankTable");
        fullListNames.add("parentSummaryTable");
        fullListNames.add("parentExamSummaryTable");
        fullListNames.add("studentExamSummaryTable");
        fullListNames.add("classDetailTable");
        fullListNames.add("analyzePanel");
        fullListNames.add("analyzeBarPanel");
        fullListNames.add("examProfileTable");
        fullListNames.add("studentScoreDetailTable");
        fullListNames.add("classUnionRankTable");
        fullListNames.add("usageTable");
        fullListNames.add("ItemEventOptimizeList");
        fullListNames.add("classRankList");
        fullListNames.add("itemSocialList");
        fullListNames.add("myCircleList");
        fullListNames.add("activeHistoryTable");
        fullListNames.add("reviewList");
        fullListNames.add("useStatistics");
        fullListNames.add("itemOtherClassList");
        fullListNames.add("itemVkeList");
        fullListNames.add("myVkeList");
        fullListNames.add("itemVkeParentList");

        // loadView checks this list only for child types not already found in fullListNames. A
        // match clears includeCompactList, which turns off the extra bottom padding.
        compactListNames.add("itemList");
        compactListNames.add("itemSortTimeStautsList");
        compactListNames.add("itemStatusList");
        compactListNames.add("cardList");
        compactListNames.add("shareCardList");
        compactListNames.add("replyList");
        compactListNames.add("shareReplyCardList");
        compactListNames.add("shareReplyList");
        compactListNames.add("itemFileList");
        compactListNames.add("itemPositionList");
        compactListNames.add("itemCategoryList");
        compactListNames.add("salesProcessItemList");
        compactListNames.add("itemInfoList");
        compactListNames.add("multiTypeReplyList");
        compactListNames.add("routeMapShow");
        compactListNames.add("stageList");
        compactListNames.add("answerReplyList");
        compactListNames.add("questionnaireItemList");
        compactListNames.add("itemPositionSignpostList");
        compactListNames.add("itemPositionLocalSummaryList");
        compactListNames.add("multipleInteractionItemList");
        compactListNames.add("interactionItemList");
        compactListNames.add("interactionShareCardList");
        compactListNames.add("classCourseItemList");
        compactListNames.add("studentCourseItemList");
        compactListNames.add("classContestList");
        compactListNames.add("classContestHistoryList");
        compactListNames.add("gradeSummaryList");
        compactListNames.add("classContestGradeSummaryList");
        compactListNames.add("classContestSchoolSummaryList");
        compactListNames.add("salesReportSummaryList");
        compactListNames.add("userNodesList");
        compactListNames.add("cardReplyList");
        compactListNames.add("categoryMessageList");
        compactListNames.add("electronicShuttleItemList");
        compactListNames.add("parentList");
        compactListNames.add("entrustList");
        compactListNames.add("salesReportDayMessageList");
        compactListNames.add("logItemList");
        compactListNames.add("itemCalendarList");
        compactListNames.add("itemRelateList");
        compactListNames.add("sendFailList");
        compactListNames.add("icreateList");
        compactListNames.add("itemPlanList");
        compactListNames.add("itemContactList");
        compactListNames.add("unReadList");
        compactListNames.add("planReplyList");
        compactListNames.add("logReportList");
        compactListNames.add("moveItemList");
        compactListNames.add("childList");
        compactListNames.add("timeList");
        compactListNames.add("pictureList");
        compactListNames.add("msgList");
        compactListNames.add("classList");
        compactListNames.add("studentList");
        compactListNames.add("orderItemList");
        compactListNames.add("classCheckList");
        compactListNames.add("checkResultList");
        compactListNames.add("checkItemList");
        compactListNames.add("studentHealthList");
        compactListNames.add("dailyChildList");
        compactListNames.add("studentCheckResultList");
        compactListNames.add("healthChildList");
        compactListNames.add("attendanceClassList");
        compactListNames.add("attendanceList");
        compactListNames.add("attendanceClassSelectList");
        compactListNames.add("attendanceSummarizingList");
        compactListNames.add("attendanceMessageList");
        compactListNames.add("newClassAttendanceList");
        compactListNames.add("foodMenuList");
        compactListNames.add("mealList");
        compactListNames.add("foodList");
        compactListNames.add("existFoodList");
        compactListNames.add("dayFoodList");
        compactListNames.add("weekItemList");
        compactListNames.add("itemReportList");
        compactListNames.add("replyCategoryList");
        compactListNames.add("itemHomeWorkList");
        compactListNames.add("itemWorkbenchList");
        compactListNames.add("itemFootprintsList");
        compactListNames.add("albumListSelector");
        compactListNames.add("itemFootprintsAlbumsList");
        compactListNames.add("itemFootprintsClassList");
        compactListNames.add("itemFootprintsClassmateList");
        compactListNames.add("itemFootprintsMsgCenterList");
        compactListNames.add("itemThemeEventList");
        compactListNames.add("itemThemeEventTagMsgList");
        compactListNames.add("itemThemeEventTagPicMsgList");
        compactListNames.add("itemThemeEventMsgCenterList");
        compactListNames.add("newReplyList");
        compactListNames.add("itemThemeEventPopList");
        compactListNames.add("vcardAttendanceList");
        compactListNames.add("itemEventList");
        compactListNames.add("itemEventCloseList");
        compactListNames.add("eventMainList");
        compactListNames.add("itemEventTagMsgList");
        compactListNames.add("itemEventTagPicMsgList");
        compactListNames.add("itemEventTagPopMsgList");
        compactListNames.add("partnerUnReadList");
        compactListNames.add("newMessageList");
        compactListNames.add("gradeClassList");
        compactListNames.add("courseList");
        compactListNames.add("gradeStudentItemList");
        compactListNames.add("ItemEventOptimizeList");
        compactListNames.add("reviewList");
        compactListNames.add("itemOtherClassList");
        compactListNames.add("itemVkeList");
        compactListNames.add("myVkeList");
        compactListNames.add("itemVkeParentList");
    }

    /**
     * Root of the window layout; it must implement SoftKeyboardDetectable because loadView casts
     * it to that type.
     */
    private RelativeLayout windowLayout;

    /**
     * Package-visible so that WindowVisibilityListener can post its deferred hide on this view;
     * holds title-less footer children such as popup sections.
     */
    LinearLayout footerLayout;

    /**
     * Receives TitleBarWidget children, with the newest one inserted first.
     */
    private LinearLayout captionLayout;

    /**
     * Sections keyed by widget name; null until the first loadSection call, and reset to null
     * again by onStart.
     */
    private HashMap<String, VisibilityWidget> sectionCache;

    /**
     * Last section shown by loadSection; it may since have been hidden, so callers check isVisible
     * before acting on it.
     */
    private VisibilityWidget activeSection;

    /**
     * Null when the plain layout is used, which makes setBackground a no-op.
     */
    private ExtendScrollView scrollView;

    /**
     * True between a 1002 message sent by onShow and the matching 1003 sent by onHide, so each is
     * sent once per transition.
     */
    private boolean attached;

    /**
     * Every footer view is added with this one shared instance, so changing it would change the
     * params of all of them.
     */
    private LinearLayout.LayoutParams footerLayoutParams;

    /**
     * Created only for the scroll layout, where it is the only layout that receives this window's
     * touch listener.
     */
    private GestureDetectorCompat gestureDetector;

    /** 构造函数 */
    public WidgetWindow() {
        footerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds the view only when no root view exists yet; an existing root is returned unchanged,
     * so the layout choice is made once.
     */
    @Override
    protected final View loadView(View rootView, LayoutInflater inflater,
            ViewGroup container) {
        if (rootView == null) {
            final WidgetNode configNode = getProperty();

            // includeCompactList stays true unless a child type is found in compactListNames after
            // failing the fullListNames check; isSimpleView becomes true on the first
            // fullListNames match.
            boolean includeCompactList = true;
            boolean isSimpleView = false;
            if (configNode.hasChildren()) {
                for (WidgetNode node : configNode.getChildren()) {
                    final String fullTypeId = node.getType();
                    // The continue skips the compact check for this child, so one child never
                    // affects both flags.
                    if (fullListNames.contains(fullTypeId)) {
                        isSimpleView = true;
                        continue;
                    }
                    if (compactListNames.contains(fullTypeId)) {
                        includeCompactList = false;
                    }
                }
            }

            // Scroll layout: touches on the scroll view go through onTouch to the gesture
            // detector, which feeds onScroll.
            if (!isSimpleView) {
                rootView = inflater.inflate(R.layout.widget_window_scroll,
                        container, false);
                scrollView = (ExtendScrollView) rootView
                        .findViewById(R.id.widget_scroll);
                scrollView.setOnTouchListener(this);
                scrollView.setLongClickable(true);
                gestureDetector = new GestureDetectorCompat(rootView
                        .getContext(), this);
            } else {
                rootView = inflater.inflate(R.layout.widget_window_simple,
                        container, false);
            }

            // The soft-keyboard and focus listeners are attached in both layouts, so the active
            // section is hidden in either case.
            windowLayout = (RelativeLayout) rootView
                    .findViewById(R.id.widget_window);
            ((SoftKeyboardDetectable) windowLayout)
                    .setSoftKeyboardListener(new WindowVisibilityListener(this));
            windowLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(
                    new FocusChangeListener(this));

            // Caption and footer are assigned before the caption child is added, because
            // addChildView and getChildContainer route title bars and visibility widgets into
            // them.
            captionLayout = (LinearLayout) rootView
                    .findViewById(R.id.widget_window_caption);
            footerLayout = (LinearLayout) rootView
                    .findViewById(R.id.widget_window_footer);

            if (configNode.hasKey("caption")) {
                addChildFromProperty(configNode.getChild("caption"));
            }
            bindChildrenContainer(rootView);
            // Only the scroll layout gets the extra padding. It replaces just the bottom padding
            // of the children container with page_padding_bottom and keeps the other three sides.
            if (includeCompactList && !isSimpleView) {
                final View content = getChildrenContainer();
                content.setPadding(content.getPaddingLeft(),
                        content.getPaddingTop(), content.getPaddingRight(),
                        rootView.getContext().getResources()
                                .getDimensionPixelSize(
                                        R.dimen.page_padding_bottom));
            }
        }
        return rootView;
    }

    @Override
    public final void onShow() {
        // Sends 1002 only on the first show after creation or after an onHide, so repeated onShow
        // calls do not repeat it.
        if (!attached) {
            getHost().sendMessage(this, 1002);
            attached = true;
        }
    }

    /**
     * 设置背景
     * 
     * @param background
     *            滚动区域的背景
     */
    final void setBackground(Drawable background) {
        if (scrollView != null) {
            scrollView.setBackgroundDrawable(background);
        }
    }

    /**
     * Routing must stay consistent with getChildContainer: title bars go to the caption,
     * visibility widgets to the footer, and everything else to the content container.
     */
    @Override
    protected final void addChildView(View view, Widget child) {
        if (child instanceof TitleBarWidget) {
            // Index 0 puts each new title bar before any added earlier.
            captionLayout.addView(view, 0);
        } else if (child instanceof VisibilityWidget) {
            footerLayout.addView(view, footerLayoutParams);
        } else {
            final String childTypeId = child.getWidgetType();
            // A list-type child (matched by getWidgetType) with no layout params of its own gets weight
            // 1 and MATCH_PARENT, so it fills the space left in the container. Params the child
            // already has are kept.
            if (fullListNames.contains(childTypeId)
                    && view.getLayoutParams() == null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // Weight 1 with MATCH_PARENT makes the list take the space the other children
                // leave in the container.
                params.weight = 1f;
                getChildrenContainer().addView(view, params);
            } else {
                super.addChildView(view, child);
            }
        }
    }

    /**
     * Only message 1007 is handled; every other code is ignored.
     */
    @Override
    protected final void onChildEvent(Widget widget, int msg, Object arg) {
        switch (msg) {
            case 1007: {
                // The sender of 1007 must be a ListPaddingWidget, or this cast throws
                // ClassCastException.
                ListPaddingWidget list = (ListPaddingWidget) widget;
                // A null next sibling fails every instanceof test below, so nothing is changed for
                // the last child.
                final Widget nextWidget = widget.getNextSibling();
                boolean isNextSiblingList = nextWidget instanceof BaseTable
                        || nextWidget instanceof ItemGroupListFragment2
                        || nextWidget instanceof ItemGroupListFragment;
                if (!isNextSiblingList) {
                    final Widget parent = widget.getParentWidget();
                    if (nextWidget instanceof BaseTable
                            || nextWidget instanceof ItemGroupListFragment2
                            || nextWidget instanceof ItemGroupListFragment) {
                        final List<Widget> children = parent.getChildren();
                        isNextSiblingList = children
                                .get(children.size() - 1) == widget;
                    } else {
                        isNextSiblingList = false;
                    }
                }
                // The padding is toggled only when the next sibling is a BaseTable,
                // ItemGroupListFragment2 or ItemGroupListFragment. Its padding view is hidden
                // while the sending list is shown, and made visible otherwise.
                if (isNextSiblingList) {
                    boolean show = list.isShown();
                    final View rootView = nextWidget.getWidgetRootView();
                    // The sibling may not have inflated its view yet, or may lack a
                    // widget_list_padding view; either case is skipped.
                    if (rootView != null) {
                        final View padding = rootView
                                .findViewById(R.id.widget_list_padding);
                        if (padding != null) {
                            padding.setVisibility(
                                    show ? View.GONE : View.VISIBLE);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected final void onStart() {
        // Discards all cached sections, so the next loadSection after a restart creates fresh
        // ones.
        super.onStart();

        if (sectionCache != null) {
            for (VisibilityWidget section : sectionCache.values()) {
                // Clearing the listener detaches each section from this window before the cache
                // drops it.
                section.setListener(null);
            }
            sectionCache.clear();
            sectionCache = null;
        }
        // With no active section, hideActiveSection and consumesBack return false until a section
        // is loaded again.
        activeSection = null;
    }

    /**
     * 显示指定的底部浮窗
     * 
     * @param host
     *            窗口所依赖的主控件
     * @param widgetName
     *            浮窗的控件名
     * @param param
     *            给界面的附加参数
     * @return if show dock's popupWindow successfully, return true, if failed,
     *         return false.
     */
    final synchronized boolean loadSection(Widget host, String widgetName,
            String param) {
        VisibilityWidget menu = null;
        final WidgetEnvironment env = getHost();
        // The map is created lazily; it is empty right after creation, so the lookup is skipped
        // then.
        if (sectionCache == null) {
            sectionCache = new HashMap<String, VisibilityWidget>();
        } else if (!sectionCache.isEmpty()) {
            menu = sectionCache.get(widgetName);
        }

        if (menu == null) {
            final LayoutInflater inflater = env.getInflater();
            menu = (VisibilityWidget) WidgetFactory
                    .createWidgetByType(widgetName);
            // Host and environment are set only on a newly created section; a cached one keeps its
            // environment.
            if (menu != null) {
                menu.setHostWidget(host);
                menu.setHost(env);
            }
            // When creation fails, false is returned with nothing cached and activeSection left
            // unchanged.
            if (menu == null) {
                return false;
            }
            menu.setListener(this);
            // addChildView routes a VisibilityWidget into footerLayout with the shared footer
            // params.
            addChildView(menu.inflateView(inflater, footerLayout), menu);
            sectionCache.put(widgetName, menu);
        }

        // The previous section is hidden only if it is a different one and still visible.
        // Re-loading the same name does not hide it before it is shown again.
        if (activeSection != null && activeSection != menu
                && activeSection.isVisible()) {
            activeSection.hide();
        }
        // Set again on every call, so a cached section reused from another host widget points to
        // the current one.
        menu.setHostWidget(host);
        menu.setTitle(param);
        // The host is told about the section before it is shown, on every call, including for
        // cached sections.
        host.onChildBound(menu);
        menu.show();
        activeSection = menu;
        return true;
    }

    @Override
    public final void onHide() {
        // Sends 1003 only when a matching 1002 was sent, then re-arms onShow.
        if (attached) {
            getHost().sendMessage(this, 1003);
            attached = false;
        }
    }

    @Override
    protected final ViewGroup getChildContainer(Widget child) {
        // Must mirror addChildView's routing so a child is looked up in the same container it was
        // added to.
        return child instanceof TitleBarWidget ? captionLayout
                : (child instanceof VisibilityWidget ? footerLayout : super
                        .getChildContainer(child));
    }

    /** 隐藏当前已打开的侧栏 */
    final boolean hideActiveSection() {
        // Returns true only when a section was visible and has just been hidden. It returns false
        // when there is no section or it is already hidden.
        if (activeSection == null) {
            return false;
        }
        boolean wasVisible = activeSection.isVisible();

        if (wasVisible) {
            activeSection.hide();
            return true;
        }
        return false;
    }

    /**
     * 生成快速索引组件
     * 
     * @return 返回生成的快速索引组件
     */
    final SectionIndexerView createSectionIndexer() {
        // Inflating with the root as parent but without attaching it gives the view the root's
        // layout params type. The cast below therefore needs the widget root view to be a
        // RelativeLayout.
        final View sectionLayout = getHost().getInflater().inflate(
                R.layout.widget_section_indexer,
                (ViewGroup) getWidgetRootView(), false);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) sectionLayout
                .getLayoutParams();
        // Places the indexer under the caption area. Each call adds another indexer view to the
        // root.
        p.addRule(RelativeLayout.BELOW, R.id.widget_window_caption);
        ((ViewGroup) getWidgetRootView()).addView(sectionLayout, p);
        SectionIndexerView sectionIndexerView = (SectionIndexerView) sectionLayout
                .findViewById(R.id.widget_section_indexer);
        TextView sectionPreview = (TextView) sectionLayout
                .findViewById(R.id.widget_indexer_text);
        // The preview TextView is handed to a SectionIndicator, and index changes reach the host
        // through IndexChangeListener.
        sectionIndexerView.setSectionListener(new SectionIndicator(
                sectionPreview));

        sectionIndexerView.setPopupListener(new IndexChangeListener(this));
        return sectionIndexerView;
    }

    /**
     * Every gesture callback returns false, so touch events are not consumed and the scroll view
     * keeps its own scrolling.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // DO NOTHING
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // Any scroll gesture hides the soft keyboard and then calls closeHost, while still
        // returning false so the view scrolls normally.
        UiUtil.hideSoftInput(getHost().getContext(), getWidgetRootView()
                .getWindowToken());
        closeHost();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // DO NOTHING
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reached only from scrollView, the sole view given this listener and only in the scroll
        // layout, where gestureDetector has been created.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected final boolean consumesBack() {
        // Returns true only when a visible section was hidden by this call.
        return hideActiveSection();
    }

}
