/*
 * Builds a fresh Widget for a node type string by looking the string up in a static registry of
 * Widget subclasses and calling the class's no-argument constructor by reflection. The registry is
 * a HashMap filled once in the static initializer, and both factory methods only read it.
 * createWidget first checks a small set of list types, where a node's "category" or "mediaPreview"
 * flag can pick a class directly with new, and only then falls back to the registry.
 * createWidgetByType skips that step and goes straight to the registry. Each widget returned has
 * setWidgetType called with the key that produced it; any failure is logged and returns null.
 */
package cn.rallatra.mforce.widget.core;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.widget.adapter.AddressDateListWidget;
import cn.rallatra.mforce.widget.adapter.AddressButton;
import cn.rallatra.mforce.widget.adapter.AnswerListCell;
import cn.rallatra.mforce.widget.adapter.AttachmentListFragment;
import cn.rallatra.mforce.widget.adapter.CcPersonAction;
import cn.rallatra.mforce.widget.adapter.ChartLine;
import cn.rallatra.mforce.widget.adapter.ChartPie;
import cn.rallatra.mforce.widget.adapter.CardAddFood;
import cn.rallatra.mforce.widget.adapter.JsonBoundListWidget;
import cn.rallatra.mforce.widget.adapter.MediaSelectFragment;
import cn.rallatra.mforce.widget.adapter.ProductSubmitFragment;
import cn.rallatra.mforce.widget.adapter.QuestionAnswerCard;
import cn.rallatra.mforce.widget.adapter.QuestionReplyFragment;
import cn.rallatra.mforce.widget.adapter.SubmitButton2;
import cn.rallatra.mforce.widget.adapter.ObservedListAdapter;
import cn.rallatra.mforce.widget.adapter.ItemTableAdapter;
import cn.rallatra.mforce.widget.adapter.QuestionDetailFragment;
import cn.rallatra.mforce.widget.adapter.QuestionListFragment;
import cn.rallatra.mforce.widget.adapter.AnswerTypeContainer;
import cn.rallatra.mforce.widget.adapter.ChoiceListFragment;
import cn.rallatra.mforce.widget.adapter.AppMsgListFragment;
import cn.rallatra.mforce.widget.adapter.SectionTitleFragment;
import cn.rallatra.mforce.widget.adapter.TableListFragment;
import cn.rallatra.mforce.widget.adapter.ContactSelectItem;
import cn.rallatra.mforce.widget.adapter.VisibleButtonItem;
import cn.rallatra.mforce.widget.adapter.ReplyListFragment;
import cn.rallatra.mforce.widget.adapter.ReplyListFragment2;
import cn.rallatra.mforce.widget.adapter.SubmitItem;
import cn.rallatra.mforce.widget.adapter.TextInputItem;
import cn.rallatra.mforce.widget.adapter.ReportCardPanel;
import cn.rallatra.mforce.widget.adapter.ReportTableItem;
import cn.rallatra.mforce.widget.adapter.FormSubmitItem;
import cn.rallatra.mforce.widget.adapter.ListTimeItem;
import cn.rallatra.mforce.widget.adapter.FillReasonButtonItem;
import cn.rallatra.mforce.widget.adapter.RightPostDataButton;
import cn.rallatra.mforce.widget.adapter.RouteMapItem;
import cn.rallatra.mforce.widget.adapter.ProcessStageAdapter;
import cn.rallatra.mforce.widget.adapter.SalesProcessListAdapter;
import cn.rallatra.mforce.widget.adapter.ProcessCursorAdapter;
import cn.rallatra.mforce.widget.adapter.DefaultProcessListAdapter;
import cn.rallatra.mforce.widget.adapter.SalesSummaryListFragment;
import cn.rallatra.mforce.widget.adapter.ContactCardClickHandler;
import cn.rallatra.mforce.widget.adapter.AnswerListWidget;
import cn.rallatra.mforce.widget.adapter.SearchBarWidget;
import cn.rallatra.mforce.widget.adapter.CategoryCountFragment;
import cn.rallatra.mforce.widget.adapter.AppMsgListFragment2;
import cn.rallatra.mforce.widget.adapter.ServiceListFragment;
import cn.rallatra.mforce.widget.adapter.ServiceIconFragment;
import cn.rallatra.mforce.widget.adapter.ShareCardList;
import cn.rallatra.mforce.widget.adapter.ShareReplyCardList;
import cn.rallatra.mforce.widget.adapter.AppMsgReplyList;
import cn.rallatra.mforce.widget.adapter.ShareSettingFragment;
import cn.rallatra.mforce.widget.adapter.TagSelectorFragment;
import cn.rallatra.mforce.widget.adapter.SoundOnSwitchFragment;
import cn.rallatra.mforce.widget.adapter.CheckBoxFormItem;
import cn.rallatra.mforce.widget.adapter.StageActionItem;
import cn.rallatra.mforce.widget.adapter.StageListItem;
import cn.rallatra.mforce.widget.adapter.StageRowItem;
import cn.rallatra.mforce.widget.adapter.ButtonActionItem;
import cn.rallatra.mforce.widget.adapter.StageSummaryFragment;
import cn.rallatra.mforce.widget.adapter.DayPickerField;
import cn.rallatra.mforce.widget.adapter.AppMsgListFragment3;
import cn.rallatra.mforce.widget.adapter.CourseSelectField;
import cn.rallatra.mforce.widget.adapter.SubmitButton;
import cn.rallatra.mforce.widget.adapter.ProductSelectButton;
import cn.rallatra.mforce.widget.adapter.PriceCalcField;
import cn.rallatra.mforce.widget.adapter.TotalPriceButton;
import cn.rallatra.mforce.widget.adapter.ContactSelectButton;
import cn.rallatra.mforce.widget.adapter.SurveyOptionsView;
import cn.rallatra.mforce.widget.adapter.SwitchButtonsWidget;
import cn.rallatra.mforce.widget.adapter.GrowthPhotoWidget;
import cn.rallatra.mforce.widget.adapter.TabButtonsWidget;
import cn.rallatra.mforce.widget.adapter.InformationTableWidget;
import cn.rallatra.mforce.widget.adapter.TeacherSelector;
import cn.rallatra.mforce.widget.adapter.ContactPickerField;
import cn.rallatra.mforce.widget.adapter.ScoreListField;
import cn.rallatra.mforce.widget.adapter.AttachmentNameField;
import cn.rallatra.mforce.widget.adapter.LabelField;
import cn.rallatra.mforce.widget.adapter.AppLinkField;
import cn.rallatra.mforce.widget.adapter.TextSwitchItem;
import cn.rallatra.mforce.widget.adapter.EventHeadItem;
import cn.rallatra.mforce.widget.adapter.AppMessageListFragment;
import cn.rallatra.mforce.widget.adapter.ExtensionButtonHandler;
import cn.rallatra.mforce.widget.adapter.EventBarView;
import cn.rallatra.mforce.widget.adapter.EventTagSelector;
import cn.rallatra.mforce.widget.adapter.EventDetailList;
import cn.rallatra.mforce.widget.adapter.TimingFragment;
import cn.rallatra.mforce.widget.adapter.ContactItemFragment;
import cn.rallatra.mforce.widget.adapter.AppMsgFragment;
import cn.rallatra.mforce.widget.adapter.AppStatisticsListFragment;
import cn.rallatra.mforce.widget.adapter.DataTypeAppStatisticsFragment;
import cn.rallatra.mforce.widget.adapter.ContactNodeListFragment;
import cn.rallatra.mforce.widget.adapter.VcBannerWidget;
import cn.rallatra.mforce.widget.adapter.SchoolCourseSelectWidget;
import cn.rallatra.mforce.widget.adapter.EntitySelector;
import cn.rallatra.mforce.widget.adapter.ReturnUrlHandler;
import cn.rallatra.mforce.widget.adapter.HrefFileSelector;
import cn.rallatra.mforce.widget.adapter.ItemListFragment;
import cn.rallatra.mforce.widget.adapter.VcBannerLoader;
import cn.rallatra.mforce.widget.adapter.MyVcItemList;
import cn.rallatra.mforce.widget.adapter.VcAddButton;
import cn.rallatra.mforce.widget.adapter.GroupMsgListAdapter;
import cn.rallatra.mforce.widget.adapter.ReplyWidgetAdapter;
import cn.rallatra.mforce.widget.adapter.VCardAttendanceListAdapter;
import cn.rallatra.mforce.widget.adapter.ProductCaptionListAdapter;
import cn.rallatra.mforce.widget.adapter.ProductListAdapter;
import cn.rallatra.mforce.widget.adapter.TimingDateSelector;
import cn.rallatra.mforce.widget.adapter.TimingSelectorSection;
import cn.rallatra.mforce.widget.adapter.PageListWidget;
import cn.rallatra.mforce.widget.adapter.ButtonWidget;
import cn.rallatra.mforce.widget.adapter.PlanWeekCard;
import cn.rallatra.mforce.widget.adapter.TitleBarWidget;
import cn.rallatra.mforce.widget.adapter.ContactCard;
import cn.rallatra.mforce.widget.adapter.AddChildCard;
import cn.rallatra.mforce.widget.adapter.AddressTimeCard;
import cn.rallatra.mforce.widget.adapter.MemberListCard;
import cn.rallatra.mforce.widget.adapter.PersonCard;
import cn.rallatra.mforce.widget.adapter.GrowReportCard;
import cn.rallatra.mforce.widget.adapter.ActionCard;
import cn.rallatra.mforce.widget.adapter.TimeWindowCard;
import cn.rallatra.mforce.widget.adapter.QuestionDetailCard;
import cn.rallatra.mforce.widget.adapter.CategoryCard;
import cn.rallatra.mforce.widget.adapter.CardListWidget;
import cn.rallatra.mforce.widget.adapter.FormSummaryWidget;
import cn.rallatra.mforce.widget.adapter.ClientCardWidget;
import cn.rallatra.mforce.widget.adapter.EditableTextCardWidget;
import cn.rallatra.mforce.widget.adapter.NoteCardWidget;
import cn.rallatra.mforce.widget.adapter.CourseCardWidget;
import cn.rallatra.mforce.widget.adapter.TaskDateCardWidget;
import cn.rallatra.mforce.widget.adapter.TimeFormItem;
import cn.rallatra.mforce.widget.adapter.PlanDateLabel;
import cn.rallatra.mforce.widget.adapter.TextValueItem;
import cn.rallatra.mforce.widget.adapter.VideoFilesItem;
import cn.rallatra.mforce.widget.adapter.GrowthHeightItem;
import cn.rallatra.mforce.widget.adapter.LocationItem;
import cn.rallatra.mforce.widget.adapter.MediaGridItem;
import cn.rallatra.mforce.widget.adapter.MemberClickItem;
import cn.rallatra.mforce.widget.adapter.CardMultiMedia;
import cn.rallatra.mforce.widget.adapter.CardVideo;
import cn.rallatra.mforce.widget.adapter.CardNetworkReport;
import cn.rallatra.mforce.widget.adapter.CardNetworkName;
import cn.rallatra.mforce.widget.adapter.CardOrgMember;
import cn.rallatra.mforce.widget.adapter.CardPersonCount;
import cn.rallatra.mforce.widget.adapter.CardMember;
import cn.rallatra.mforce.widget.adapter.CardPlanPersons;
import cn.rallatra.mforce.widget.adapter.ChatMemberCard;
import cn.rallatra.mforce.widget.adapter.PhoneCard;
import cn.rallatra.mforce.widget.adapter.DeadlineCard;
import cn.rallatra.mforce.widget.adapter.PositionCard;
import cn.rallatra.mforce.widget.adapter.PositionOutCard;
import cn.rallatra.mforce.widget.adapter.PraiseCountCard;
import cn.rallatra.mforce.widget.adapter.TimeCard;
import cn.rallatra.mforce.widget.adapter.DetailCard;
import cn.rallatra.mforce.widget.adapter.CheckBoxViewHolderBase;
import cn.rallatra.mforce.widget.adapter.DateRangeItem;
import cn.rallatra.mforce.widget.adapter.FormValueItem;
import cn.rallatra.mforce.widget.adapter.ProgressDateItem;
import cn.rallatra.mforce.widget.adapter.StatusNoteItem;
import cn.rallatra.mforce.widget.adapter.TavernStayItem;
import cn.rallatra.mforce.widget.adapter.LocateItem;
import cn.rallatra.mforce.widget.adapter.SummaryCard;
import cn.rallatra.mforce.widget.adapter.TeacherCard;
import cn.rallatra.mforce.widget.adapter.EndTimeCard;
import cn.rallatra.mforce.widget.adapter.BookNameCard;
import cn.rallatra.mforce.widget.adapter.MoneyCard;
import cn.rallatra.mforce.widget.adapter.TimeCard2;
import cn.rallatra.mforce.widget.adapter.WeightCard;
import cn.rallatra.mforce.widget.adapter.WorksCard;
import cn.rallatra.mforce.widget.adapter.CustomerCard;
import cn.rallatra.mforce.widget.adapter.TitleCard;
import cn.rallatra.mforce.widget.adapter.QuestionDetailCard2;
import cn.rallatra.mforce.widget.adapter.CourseCard;
import cn.rallatra.mforce.widget.adapter.LinkedTextCard;
import cn.rallatra.mforce.widget.adapter.CutOffTimeCard;
import cn.rallatra.mforce.widget.adapter.ChildrenListCard;
import cn.rallatra.mforce.widget.adapter.MeetingTimeItem;
import cn.rallatra.mforce.widget.adapter.ClientCardItem;
import cn.rallatra.mforce.widget.adapter.ProductCardItem;
import cn.rallatra.mforce.widget.adapter.PraiseButton;
import cn.rallatra.mforce.widget.adapter.QuestionLabel;
import cn.rallatra.mforce.widget.adapter.StageCardItem;
import cn.rallatra.mforce.widget.adapter.HealthCheckTable;
import cn.rallatra.mforce.widget.adapter.ContactListBase;
import cn.rallatra.mforce.widget.adapter.CardListFragment;
import cn.rallatra.mforce.widget.adapter.BaseTextFragment;
import cn.rallatra.mforce.widget.adapter.CategoryListWidget;
import cn.rallatra.mforce.widget.adapter.CategoryCursorWidget;
import cn.rallatra.mforce.widget.adapter.ContactListWidget;
import cn.rallatra.mforce.widget.adapter.InventoryListFragment;
import cn.rallatra.mforce.widget.adapter.AppMsgHistoryFragment;
import cn.rallatra.mforce.widget.adapter.ClassContestHistoryFragment;
import cn.rallatra.mforce.widget.adapter.ContactMessageFragment;
import cn.rallatra.mforce.widget.adapter.ClassContestListFragment;
import cn.rallatra.mforce.widget.adapter.ClassContestBaseFragment;
import cn.rallatra.mforce.widget.adapter.ClassCourseListFragment;
import cn.rallatra.mforce.widget.adapter.RankFragment;
import cn.rallatra.mforce.widget.adapter.ClassSelectFragment;
import cn.rallatra.mforce.widget.adapter.GrowCollectionFragment;
import cn.rallatra.mforce.widget.adapter.CloseTaskButton;
import cn.rallatra.mforce.widget.adapter.LeaveSchoolButton;
import cn.rallatra.mforce.widget.adapter.ContactCardFragment;
import cn.rallatra.mforce.widget.adapter.MeetingSignButton;
import cn.rallatra.mforce.widget.adapter.ToSchoolConfirmFragment;
import cn.rallatra.mforce.widget.adapter.ContactOpenButton;
import cn.rallatra.mforce.widget.adapter.CourseSelector;
import cn.rallatra.mforce.widget.adapter.CourseItemSelector;
import cn.rallatra.mforce.widget.adapter.ContainerWidget;
import cn.rallatra.mforce.widget.adapter.CreatorInfoLabel;
import cn.rallatra.mforce.widget.adapter.CustomTableWidget;
import cn.rallatra.mforce.widget.adapter.ContactPickerItem;
import cn.rallatra.mforce.widget.adapter.DateRangeItem2;
import cn.rallatra.mforce.widget.adapter.ContactDetailButton;
import cn.rallatra.mforce.widget.adapter.ContactListItem;
import cn.rallatra.mforce.widget.adapter.ContactCursorList;
import cn.rallatra.mforce.widget.adapter.ProductTableForm;
import cn.rallatra.mforce.widget.adapter.ContactInfoList;
import cn.rallatra.mforce.widget.adapter.SchoolClassPicker;
import cn.rallatra.mforce.widget.adapter.ClassPickerList;
import cn.rallatra.mforce.widget.adapter.ProductSelectButton2;
import cn.rallatra.mforce.widget.adapter.HealthProductListFragment;
import cn.rallatra.mforce.widget.adapter.DatePickerFragment;
import cn.rallatra.mforce.widget.adapter.DateTimePickerFragment;
import cn.rallatra.mforce.widget.adapter.DateWidget;
import cn.rallatra.mforce.widget.adapter.DateSliceWidget;
import cn.rallatra.mforce.widget.adapter.DateTimePickerWidget;
import cn.rallatra.mforce.widget.adapter.DateTimeWidget;
import cn.rallatra.mforce.widget.adapter.GroupedListWidget;
import cn.rallatra.mforce.widget.adapter.NoPeriodDayWeekMonthWidget;
import cn.rallatra.mforce.widget.adapter.DayWeekMonthWidget;
import cn.rallatra.mforce.widget.adapter.DayWeekMonthTimeWidget;
import cn.rallatra.mforce.widget.adapter.CreatorWidget;
import cn.rallatra.mforce.widget.adapter.DeleteQuestionWidget;
import cn.rallatra.mforce.widget.adapter.ConfirmQuestionWidget;
import cn.rallatra.mforce.widget.adapter.OkButtonWidget;
import cn.rallatra.mforce.widget.adapter.SingleTextWidget;
import cn.rallatra.mforce.widget.adapter.CategoryWidget;
import cn.rallatra.mforce.widget.adapter.DisplayTimeWidget;
import cn.rallatra.mforce.widget.adapter.EditButtonWidget;
import cn.rallatra.mforce.widget.adapter.ActionButtonWidget;
import cn.rallatra.mforce.widget.adapter.SchoolAttendanceFragment;
import cn.rallatra.mforce.widget.adapter.EndDateWidget;
import cn.rallatra.mforce.widget.adapter.ContactCardListWidget;
import cn.rallatra.mforce.widget.adapter.ContactInfoWidget;
import cn.rallatra.mforce.widget.adapter.EventBannerBar;
import cn.rallatra.mforce.widget.adapter.EventBannerSelector;
import cn.rallatra.mforce.widget.adapter.ListInCardView;
import cn.rallatra.mforce.widget.adapter.EventBannerImageView;
import cn.rallatra.mforce.widget.adapter.TitledListItemView;
import cn.rallatra.mforce.widget.adapter.FoldableTextItem;
import cn.rallatra.mforce.widget.adapter.MemberFormItem;
import cn.rallatra.mforce.widget.adapter.LocateCardItem;
import cn.rallatra.mforce.widget.adapter.HealthCheckItem;
import cn.rallatra.mforce.widget.adapter.TitleTextItem;
import cn.rallatra.mforce.widget.adapter.JoinQuitButtonItem;
import cn.rallatra.mforce.widget.adapter.NotifyNumberItem;
import cn.rallatra.mforce.widget.adapter.EventActionButton;
import cn.rallatra.mforce.widget.adapter.AnswerTextFragment;
import cn.rallatra.mforce.widget.adapter.EventReplyListFragment;
import cn.rallatra.mforce.widget.adapter.ReplyMsgListFragment;
import cn.rallatra.mforce.widget.adapter.GroupingButtonFragment;
import cn.rallatra.mforce.widget.adapter.EventTimeSelector;
import cn.rallatra.mforce.widget.adapter.FoodWeekListFragment;
import cn.rallatra.mforce.widget.adapter.FoodList;
import cn.rallatra.mforce.widget.adapter.ExistFoodList;
import cn.rallatra.mforce.widget.adapter.DayFoodList;
import cn.rallatra.mforce.widget.adapter.ReadLevelFooter;
import cn.rallatra.mforce.widget.adapter.ListCardItem;
import cn.rallatra.mforce.widget.adapter.EventContentItem;
import cn.rallatra.mforce.widget.adapter.FlowerInfoFoot;
import cn.rallatra.mforce.widget.adapter.CardHeaderItem;
import cn.rallatra.mforce.widget.adapter.HeightInfoFoot;
import cn.rallatra.mforce.widget.adapter.MediaFoot;
import cn.rallatra.mforce.widget.adapter.PositionFoot;
import cn.rallatra.mforce.widget.adapter.InteractionPanel;
import cn.rallatra.mforce.widget.adapter.CourseTitlePanel;
import cn.rallatra.mforce.widget.adapter.GrowMessageListFragment;
import cn.rallatra.mforce.widget.adapter.ContactNotifyButton;
import cn.rallatra.mforce.widget.adapter.FirstContactNotifyButton;
import cn.rallatra.mforce.widget.adapter.RangeSelectorItem;
import cn.rallatra.mforce.widget.adapter.ClassNotifyItem;
import cn.rallatra.mforce.widget.adapter.PersonNotifyItem;
import cn.rallatra.mforce.widget.adapter.ArrowFormItem;
import cn.rallatra.mforce.widget.adapter.NotifyLoaderItem;
import cn.rallatra.mforce.widget.adapter.ClickableFormItem;
import cn.rallatra.mforce.widget.adapter.TagSelectorItem;
import cn.rallatra.mforce.widget.adapter.GradeAnalysisFragment;
import cn.rallatra.mforce.widget.adapter.GradeLineClickListener;
import cn.rallatra.mforce.widget.adapter.GradeLineChartFragment;
import cn.rallatra.mforce.widget.adapter.ClassDetailTable;
import cn.rallatra.mforce.widget.adapter.BaseFragment;
import cn.rallatra.mforce.widget.adapter.ClassRankTable;
import cn.rallatra.mforce.widget.adapter.ClassUnionRankTable;
import cn.rallatra.mforce.widget.adapter.CourseList;
import cn.rallatra.mforce.widget.adapter.SchoolInfoTable;
import cn.rallatra.mforce.widget.adapter.GradeExamSummaryTable;
import cn.rallatra.mforce.widget.adapter.ExamSummaryDetailTable;
import cn.rallatra.mforce.widget.adapter.ExamSummaryNoSelectTable;
import cn.rallatra.mforce.widget.adapter.ExamSummaryMessageTable;
import cn.rallatra.mforce.widget.adapter.SchoolBehaviorTable;
import cn.rallatra.mforce.widget.adapter.SchoolGradeInfoTable;
import cn.rallatra.mforce.widget.adapter.ContactListPage;
import cn.rallatra.mforce.widget.adapter.ContactButtonItem;
import cn.rallatra.mforce.widget.adapter.ProfileTagSelector;
import cn.rallatra.mforce.widget.adapter.ProfileRemarkSelector;
import cn.rallatra.mforce.widget.adapter.ContactListLoaderPage;
import cn.rallatra.mforce.widget.adapter.ClassPhotoListPage;
import cn.rallatra.mforce.widget.adapter.ClassMemberListPage;
import cn.rallatra.mforce.widget.adapter.ContactListFragment;
import cn.rallatra.mforce.widget.adapter.GrowListFragment;
import cn.rallatra.mforce.widget.adapter.ContactNameResolver;
import cn.rallatra.mforce.widget.adapter.ContactListFragment2;
import cn.rallatra.mforce.widget.adapter.ContactListBase2;
import cn.rallatra.mforce.widget.adapter.ContactCursorFragment;
import cn.rallatra.mforce.widget.adapter.GroupContactListFragment;
import cn.rallatra.mforce.widget.adapter.ContactTableFragment;
import cn.rallatra.mforce.widget.adapter.ContactListFragment3;
import cn.rallatra.mforce.widget.adapter.HeightWeightFragment;
import cn.rallatra.mforce.widget.adapter.ParentIdBinder;
import cn.rallatra.mforce.widget.adapter.ContactIdAction;
import cn.rallatra.mforce.widget.adapter.HistoryTableFragment;
import cn.rallatra.mforce.widget.adapter.FileCardFragment;
import cn.rallatra.mforce.widget.adapter.UrlCardFragment;
import cn.rallatra.mforce.widget.adapter.SocialMessageBase;
import cn.rallatra.mforce.widget.adapter.ContactHomepageMessages;
import cn.rallatra.mforce.widget.adapter.SocialBannerItem;
import cn.rallatra.mforce.widget.adapter.ShareMenuPanel;
import cn.rallatra.mforce.widget.adapter.ContactActionButton;
import cn.rallatra.mforce.widget.adapter.SocialListPage;
import cn.rallatra.mforce.widget.adapter.SocialBannerHeader;
import cn.rallatra.mforce.widget.adapter.UrlInputTitle;
import cn.rallatra.mforce.widget.adapter.UrlInputPage;
import cn.rallatra.mforce.widget.adapter.StarToggleItem;
import cn.rallatra.mforce.widget.adapter.TableListPage;
import cn.rallatra.mforce.widget.adapter.ProductSelectorForm;
import cn.rallatra.mforce.widget.adapter.InformationTableFieldAdapter;
import cn.rallatra.mforce.widget.adapter.BatchInfoItem;
import cn.rallatra.mforce.widget.adapter.TextFieldItem;
import cn.rallatra.mforce.widget.adapter.TextInputCell;
import cn.rallatra.mforce.widget.adapter.ReplyTextAreaCell;
import cn.rallatra.mforce.widget.adapter.PrefixedTextCell;
import cn.rallatra.mforce.widget.adapter.AwardPersonPickerWidget;
import cn.rallatra.mforce.widget.adapter.ReplyTextWidget;
import cn.rallatra.mforce.widget.adapter.NoteTextWidget;
import cn.rallatra.mforce.widget.adapter.FillReasonButtonWidget;
import cn.rallatra.mforce.widget.adapter.PhotoItem;
import cn.rallatra.mforce.widget.adapter.AttachmentItem;
import cn.rallatra.mforce.widget.adapter.InteractionListWidget;
import cn.rallatra.mforce.widget.adapter.InteractionShareCardFragment;
import cn.rallatra.mforce.widget.adapter.ShareCardFieldBinder;
import cn.rallatra.mforce.widget.adapter.WeekPlanListFragment;
import cn.rallatra.mforce.widget.adapter.AppMessageCardListFragment;
import cn.rallatra.mforce.widget.adapter.MessageCategoryFragment;
import cn.rallatra.mforce.widget.adapter.SectionTitleFragment2;
import cn.rallatra.mforce.widget.adapter.AppMsgEventFragment;
import cn.rallatra.mforce.widget.adapter.AppMsgEventListFragment;
import cn.rallatra.mforce.widget.adapter.AppMsgListFragment4;
import cn.rallatra.mforce.widget.adapter.GroupedAppMsgListFragment;
import cn.rallatra.mforce.widget.adapter.AttachmentListFragment2;
import cn.rallatra.mforce.widget.adapter.PraiseSortedAttachmentListFragment;
import cn.rallatra.mforce.widget.adapter.SimpleAppMsgListFragment;
import cn.rallatra.mforce.widget.adapter.ItemFootprintsClassList;
import cn.rallatra.mforce.widget.adapter.ItemFootprintsMsgCenterList;
import cn.rallatra.mforce.widget.adapter.ItemFootprintsAlbumsList;
import cn.rallatra.mforce.widget.adapter.ItemFootprintsClassmateList;
import cn.rallatra.mforce.widget.adapter.ItemGroupListFragment;
import cn.rallatra.mforce.widget.adapter.ItemCategoryListFragment;
import cn.rallatra.mforce.widget.adapter.ItemGroupListFragment2;
import cn.rallatra.mforce.widget.adapter.AppMsgListFragment5;
import cn.rallatra.mforce.widget.adapter.SectionedListFragment;
import cn.rallatra.mforce.widget.adapter.MessageListFragment;
import cn.rallatra.mforce.widget.adapter.EmptyMessageItem;
import cn.rallatra.mforce.widget.adapter.WorkbenchHost;
import cn.rallatra.mforce.widget.adapter.WorkbenchFragment;
import cn.rallatra.mforce.widget.adapter.ContactMessageFragment2;
import cn.rallatra.mforce.widget.adapter.PlanListWidget;
import cn.rallatra.mforce.widget.adapter.AppMsgBaseListFragment;
import cn.rallatra.mforce.widget.adapter.AppMsgCursorFragment;
import cn.rallatra.mforce.widget.adapter.AppMsgUnreadListFragment;
import cn.rallatra.mforce.widget.adapter.AppMsgPositionListFragment;
import cn.rallatra.mforce.widget.adapter.AppMsgListAdapter3;
import cn.rallatra.mforce.widget.adapter.ApprovalButton;
import cn.rallatra.mforce.widget.adapter.RelateMsgFragment;
import cn.rallatra.mforce.widget.adapter.ItemListAdapter;
import cn.rallatra.mforce.widget.adapter.ItemSortTimeStatusList;
import cn.rallatra.mforce.widget.adapter.BaseListFragment;
import cn.rallatra.mforce.widget.adapter.BaseSalesProcessFragment;
import cn.rallatra.mforce.widget.adapter.ThemeEventPopList;
import cn.rallatra.mforce.widget.adapter.ItemThemeEventTagPicMsgList;
import cn.rallatra.mforce.widget.adapter.NotifyMessageItem;
import cn.rallatra.mforce.widget.adapter.LongTimedMessageItem;
import cn.rallatra.mforce.widget.adapter.TimedMessageItem;
import cn.rallatra.mforce.widget.adapter.StageNameCell;
import cn.rallatra.mforce.widget.adapter.LabelTextItem;
import cn.rallatra.mforce.widget.adapter.DayDateItem;
import cn.rallatra.mforce.widget.adapter.DefaultItem;
import cn.rallatra.mforce.widget.adapter.PlanLogListFragment;
import cn.rallatra.mforce.widget.adapter.PlanCategoryListFragment;
import cn.rallatra.mforce.widget.adapter.AdminToolItem;
import cn.rallatra.mforce.widget.adapter.StationSelectItem;
import cn.rallatra.mforce.widget.adapter.MeetingTimeRangeItem;
import cn.rallatra.mforce.widget.adapter.MeetingRoomItem;
import cn.rallatra.mforce.widget.adapter.DateRangeWidget;
import cn.rallatra.mforce.widget.adapter.UserListWidget;
import cn.rallatra.mforce.widget.adapter.QuestionSelectorWidget;
import cn.rallatra.mforce.widget.adapter.MultiInputTextWidget;
import cn.rallatra.mforce.widget.adapter.MultiMediaWidget;
import cn.rallatra.mforce.widget.adapter.ContactSelectWidget;
import cn.rallatra.mforce.widget.adapter.UserPickerFragment;
import cn.rallatra.mforce.widget.adapter.TableListFragment2;
import cn.rallatra.mforce.widget.adapter.MultiTableListFragment;
import cn.rallatra.mforce.widget.adapter.ReplyListFragment3;
import cn.rallatra.mforce.widget.adapter.InteractionListFragment;
import cn.rallatra.mforce.widget.adapter.MessageListFragment2;
import cn.rallatra.mforce.widget.adapter.DefaultWidgetFragment;
import cn.rallatra.mforce.widget.adapter.ContactDetailOpener;
import cn.rallatra.mforce.widget.adapter.AttendanceListWidget;
import cn.rallatra.mforce.widget.adapter.ContactCursorProvider;
import cn.rallatra.mforce.widget.adapter.NewClassAttendanceTable;
import cn.rallatra.mforce.widget.adapter.NewCustomTableButton;
import cn.rallatra.mforce.widget.adapter.MealList;
import cn.rallatra.mforce.widget.adapter.EventMessageListFragment;
import cn.rallatra.mforce.widget.adapter.HiddenTitleListFragment;
import cn.rallatra.mforce.widget.adapter.QuestionListFragment2;
import cn.rallatra.mforce.widget.adapter.EventTagFragment;
import cn.rallatra.mforce.widget.adapter.StageListWidget;
import cn.rallatra.mforce.widget.adapter.TimeInfoItemWidget;
import cn.rallatra.mforce.widget.adapter.TimeInfoWidget;
import cn.rallatra.mforce.widget.adapter.PhotoPickButton;
import cn.rallatra.mforce.widget.adapter.MetaDataFormButton;
import cn.rallatra.mforce.widget.adapter.NewCountWidget;
import cn.rallatra.mforce.widget.adapter.NumberPickerWidget;
import cn.rallatra.mforce.widget.adapter.ApprovalCursorAdapter;
import cn.rallatra.mforce.widget.adapter.RemarkTextUpdater;
import cn.rallatra.mforce.widget.adapter.ProductSelectionItem;
import cn.rallatra.mforce.widget.adapter.OrderOperationHolder;
import cn.rallatra.mforce.widget.adapter.EmptyListAdapter;
import cn.rallatra.mforce.widget.adapter.AppMessageListAdapter;
import cn.rallatra.mforce.widget.adapter.OrgMultiSelectItem;
import cn.rallatra.mforce.widget.adapter.ContactMessageListFragment;
import cn.rallatra.mforce.widget.adapter.NotifyButtonItem;
import cn.rallatra.mforce.widget.adapter.AppMsgListFragment6;
import cn.rallatra.mforce.widget.adapter.NotifyBadgeItem;
import cn.rallatra.mforce.widget.adapter.OkButtonItem;
import cn.rallatra.mforce.widget.adapter.PersonInfoWidget;
import cn.rallatra.mforce.widget.adapter.PersonInfoPanel;
import cn.rallatra.mforce.widget.adapter.ContactSelectorFragment;
import cn.rallatra.mforce.widget.adapter.ContactListBase3;
import cn.rallatra.mforce.widget.adapter.ContactSelectorWidget;
import cn.rallatra.mforce.widget.adapter.CreatorContactSelectorWidget;
import cn.rallatra.mforce.widget.adapter.PhotoSelectorWidget;
import cn.rallatra.mforce.widget.adapter.PlanStatusIconProvider;
import cn.rallatra.mforce.widget.adapter.ReportInputItem;
import cn.rallatra.mforce.widget.adapter.ReplyListProvider;
import cn.rallatra.mforce.widget.adapter.PropertyButtonItem;
import cn.rallatra.mforce.widget.adapter.PositionMapWidget;
import cn.rallatra.mforce.widget.adapter.PositionSearchWidget;
import cn.rallatra.mforce.widget.adapter.DefaultTableWidget;
import cn.rallatra.mforce.widget.adapter.InventoryTableWidget;
import cn.rallatra.mforce.widget.property.WidgetNode;

import java.util.HashMap;

/**
 * Declared final so it cannot be subclassed. All of its state and behaviour are static, and both
 * factory methods are package-private, so only code in this package can build widgets through it.
 */
public final class WidgetFactory {
    /**
     * Registry from node type key to the Widget subclass built for that key. HashMap compares keys
     * with String.equals, so lookups are exact and case-sensitive: "itemList" and "ItemList" are
     * different keys. Several keys map to the same class. If a key were put a second time, the
     * later class would replace the earlier one. No shown code writes to the map outside the
     * static block. No null key is ever put, so get(null) returns null and is treated as an
     * unregistered type.
     */
    private static final HashMap<String, Class<? extends Widget>> widgetClasses = new HashMap<String, Class<? extends Widget>>();

    static {
        // The JVM completes this static block during class initialization, before either static
        // factory method can run, so every lookup sees the whole table. WidgetWindow and the
        // Widget base type come from this same package, which is why neither is imported.
        widgetClasses.put("window", WidgetWindow.class);
        widgetClasses.put("caption", TitleBarWidget.class);
        // This is the fallback class for "itemList". createWidget reaches this entry only when the
        // node's category flag is not TRUE and its mediaPreview flag is missing or not TRUE. For
        // example, a node with category "false" and no mediaPreview key gets MessageListFragment.
        // createWidgetByType("itemList") always lands here because it has no node flags to
        // inspect.
        widgetClasses.put("itemList", MessageListFragment.class);
        widgetClasses.put("multiMedia", MultiMediaWidget.class);
        widgetClasses.put("personSelector", ContactSelectorWidget.class);
        widgetClasses.put("multiPersonSelector", UserPickerFragment.class);
        widgetClasses.put("personListSelector", ContactSelectorFragment.class);
        // "dateSelector" and "salesProcesDateSelector" both resolve to DateWidget. Each instance
        // still records its own key through setWidgetType, and that key is the only thing that
        // tells the two apart.
        widgetClasses.put("dateSelector", DateWidget.class);
        widgetClasses.put("dateTimeSelector", DateTimeWidget.class);
        widgetClasses.put("planDateSelector", DayWeekMonthTimeWidget.class);
        widgetClasses.put("replyList", ReplyListFragment2.class);
        widgetClasses.put("multiTypeReplyList", ReplyListFragment3.class);
        widgetClasses.put("card", ContactCard.class);
        widgetClasses.put("shareCard", ServiceIconFragment.class);
        widgetClasses.put("cardClientShow", ClientCardWidget.class);
        widgetClasses.put("cardContentShow",EditableTextCardWidget.class);
        widgetClasses.put("cardMutilMediaShow", MediaGridItem.class);
        widgetClasses.put("cardDateShow",TaskDateCardWidget.class);
        widgetClasses.put("cardPersonsShow", CardMember.class);
        // "itemGroupList" resolves to ItemGroupListFragment2. The unnumbered ItemGroupListFragment
        // belongs to "itemGroupAreaList" further down. The numbering in the class names does not
        // follow the keys, so go by this table when tracing a node type to its class.
        widgetClasses.put("itemGroupList", ItemGroupListFragment2.class);
        widgetClasses.put("table", InformationTableWidget.class);
        widgetClasses.put("multiTable", TableListFragment2.class);
        widgetClasses.put("newTimeInfoLabel", TimeInfoWidget.class);
        widgetClasses.put("newTimeInfoBtn", TimeInfoItemWidget.class);
        widgetClasses.put("productTable", ItemTableAdapter.class);
        widgetClasses.put("productStoreTable", ObservedListAdapter.class);
        widgetClasses.put("productAndStoreTable",DefaultTableWidget.class);
        widgetClasses.put("sum", PriceCalcField.class);
        // Two keys share one class here. "dealerSelector" and "companySelector" both build
        // ContactPickerItem, so any behaviour that must differ between them has to branch on the
        // type string set by setWidgetType, not on the class.
        widgetClasses.put("dealerSelector", ContactPickerItem.class);
        widgetClasses.put("companySelector", ContactPickerItem.class);
        widgetClasses.put("orderCreator", ProductSelectionItem.class);
        widgetClasses.put("orderShow", ProductCardItem.class);
        // ButtonWidget is registered under three keys: "salesSumButton", "button" and, further
        // down, "salesReportDayMessageButton". Each instance differs only by the type string it is
        // given.
        widgetClasses.put("salesSumButton",ButtonWidget.class);
        widgetClasses.put("addressDateList", AddressDateListWidget.class);
        widgetClasses.put("addressDateListInfo", AddressTimeCard.class);
        widgetClasses.put("positionSearch",PositionSearchWidget.class);
        widgetClasses.put("hideText",ParentIdBinder.class);
        // The key is spelled "itemSortTimeStautsList", and createWidget compares the node type
        // against the same spelling in its category check. Both strings must stay identical to the
        // node type. If only one of them changes, the category branch and this fallback will no
        // longer serve the same nodes. This is the fallback when the category flag is not TRUE;
        // with category TRUE the node gets ContactMessageFragment2 instead.
        widgetClasses.put("itemSortTimeStautsList",ItemSortTimeStatusList.class);
        widgetClasses.put("cardDateTimeShow",TimeFormItem.class);
        widgetClasses.put("cardPlanDateShow",DeadlineCard.class);
        widgetClasses.put("button",ButtonWidget.class);
        widgetClasses.put("cardList",CardListFragment.class);
        widgetClasses.put("shareCardList",ShareCardList.class);
        widgetClasses.put("shareSetting",ShareSettingFragment.class);
        // This is the fallback for "itemStatusList". A node of this type whose category value
        // equals "TRUE" ignoring case gets BaseListFragment instead. Any other value, or no
        // category key at all, ends here with BaseSalesProcessFragment.
        widgetClasses.put("itemStatusList",BaseSalesProcessFragment.class);
        widgetClasses.put("serviceItemList",ServiceListFragment.class);
        widgetClasses.put("itemGroupAreaList",ItemGroupListFragment.class);
        widgetClasses.put("chartLine",ChartLine.class);
        widgetClasses.put("chartPie",ChartPie.class);
        widgetClasses.put("notify",NewCountWidget.class);
        widgetClasses.put("personInfo",PersonInfoWidget.class);
        widgetClasses.put("praiseButton",PraiseButton.class);
        widgetClasses.put("shareReplyCardList", ShareReplyCardList.class);
        widgetClasses.put("shareReplyList", AppMsgReplyList.class);
        // "cardFilesShow" here and "cardFileShow" further down differ by a single letter. They are
        // separate keys bound to different classes (VideoFilesItem and FileCardFragment), so a
        // node type must carry the exact spelling of the one it means.
        widgetClasses.put("cardFilesShow",VideoFilesItem.class);
        // "searchBar" and "eventSearchBar" build the same SearchBarWidget class. Only the type
        // string recorded by setWidgetType separates them.
        widgetClasses.put("searchBar",SearchBarWidget.class);
        widgetClasses.put("eventSearchBar",SearchBarWidget.class);
        // "itemFileList" appears in createWidget's list of special types but has no category or
        // mediaPreview branch of its own. A node of this type therefore always ends up with this
        // class, even when its category flag is TRUE, because widget stays null through that
        // branch.
        widgetClasses.put("itemFileList",SimpleAppMsgListFragment.class);
        widgetClasses.put("cardMapShow",LocationItem.class);
        // This is the fallback for "itemPositionList". With category TRUE, createWidget builds
        // AppMsgBaseListFragment instead. This entry also serves createWidgetByType, which never
        // sees the flag.
        widgetClasses.put("itemPositionList",AppMsgCursorFragment.class);
        widgetClasses.put("itemCategoryList",MessageCategoryFragment.class);
        // This is the fallback for "salesProcessItemList". A category value of "TRUE" (in any
        // letter case) in the node selects ProcessStageAdapter; every other case resolves to
        // SalesProcessListAdapter here.
        widgetClasses.put("salesProcessItemList",SalesProcessListAdapter.class);
        widgetClasses.put("importantCard",StarToggleItem.class);
        widgetClasses.put("routeMapShow", RouteMapItem.class);
        widgetClasses.put("inputText",TextInputCell.class);
        widgetClasses.put("stageForm",StageListItem.class);
        widgetClasses.put("stageFormCell",StageRowItem.class);
        // "lable" and "stageLable" further down are distinct keys with distinct classes
        // (StageNameCell and StageCardItem). Lookups never match a key by prefix or suffix, only
        // by the whole string.
        widgetClasses.put("lable",StageNameCell.class);
        widgetClasses.put("meetingRoomSelectBtn",MeetingRoomItem.class);
        widgetClasses.put("startDateTime",DayPickerField.class);
        widgetClasses.put("endDateTime",EndDateWidget.class);
        widgetClasses.put("itemInfoList",SectionedListFragment.class);
        widgetClasses.put("stageList",StageSummaryFragment.class);
        widgetClasses.put("stageLable", StageCardItem.class);
        widgetClasses.put("meetingRoomSelect",MeetingTimeRangeItem.class);
        widgetClasses.put("cardPersonsStatusShow",ChatMemberCard.class);
        widgetClasses.put("cardCallConnectedShow",TimeWindowCard.class);
        widgetClasses.put("clientShow",CustomerCard.class);
        widgetClasses.put("meetingTimeSelect",DateRangeWidget.class);
        widgetClasses.put("cardAllPersonsShow",MemberListCard.class);
        widgetClasses.put("meetingTimeInfo",MeetingTimeItem.class);
        widgetClasses.put("popuMenu",PropertyButtonItem.class);
        widgetClasses.put("sumButton",TotalPriceButton.class);
        widgetClasses.put("configMeetingBtn",MeetingSignButton.class);
        widgetClasses.put("editButton",EditButtonWidget.class);
        widgetClasses.put("cutOffDate",DateRangeItem2.class);
        widgetClasses.put("questionList",QuestionListFragment.class);
        widgetClasses.put("cutOffTimeShow",CutOffTimeCard.class);
        widgetClasses.put("modelSelectBtn",QuestionSelectorWidget.class);
        widgetClasses.put("surveyList",SurveyOptionsView.class);
        widgetClasses.put("questionSelectAndAnswer",AnswerTypeContainer.class);
        widgetClasses.put("questionDetailList",QuestionDetailFragment.class);
        widgetClasses.put("deleteButton", DeleteQuestionWidget.class);
        widgetClasses.put("questionTypeForm",ChoiceListFragment.class);
        widgetClasses.put("questionLable",QuestionLabel.class);
        widgetClasses.put("multiInputText",MultiInputTextWidget.class);
        widgetClasses.put("answerList", AnswerListCell.class);
        widgetClasses.put("answerReplyList",QuestionReplyFragment.class);
        widgetClasses.put("addDetailButton",QuestionAnswerCard.class);
        widgetClasses.put("detailConfirm",ConfirmQuestionWidget.class);
        // This is the fallback for "questionnaireItemList". A node of this type with category TRUE
        // gets AppMsgListAdapter3 instead. A category value such as "yes" or "1" does not count as
        // TRUE, so it lands here.
        widgetClasses.put("questionnaireItemList",AppMsgListFragment.class);
        widgetClasses.put("directSubmissionButton",OkButtonWidget.class);
        widgetClasses.put("cardMultiPersonsShow",MemberClickItem.class);
        widgetClasses.put("itemPositionSignpostList", AppMsgPositionListFragment.class);
        widgetClasses.put("itemPositionLocalSummaryList",AppMsgUnreadListFragment.class);
        widgetClasses.put("timeTable", EventDetailList.class);
        widgetClasses.put("multipleInteractionItemList", InteractionListFragment.class);
        widgetClasses.put("interactionItemList", InteractionListWidget.class);
        widgetClasses.put("interactionShareCardList", InteractionShareCardFragment.class);
        widgetClasses.put("classCourseItemList", ClassCourseListFragment.class);
        widgetClasses.put("reportCardSelector",ReportCardPanel.class);
        widgetClasses.put("classSelector",ClassSelectFragment.class);
        widgetClasses.put("courseSelector",CourseSelector.class);
        widgetClasses.put("teacherSelector",TeacherSelector.class);
        widgetClasses.put("createReportCardControl",ContainerWidget.class);
        widgetClasses.put("reportCardNameSelector",TextInputItem.class);
        widgetClasses.put("showClassSortSelector",SoundOnSwitchFragment.class);
        widgetClasses.put("reportCardTable",ReportTableItem.class);
        widgetClasses.put("studentCourseItemList",AppMsgListFragment3.class);
        widgetClasses.put("multiTableList",MultiTableListFragment.class);
        widgetClasses.put("newCustomTableButton",NewCustomTableButton.class);
        widgetClasses.put("customTable",CustomTableWidget.class);
        widgetClasses.put("editFinishButton",OkButtonItem.class);
        widgetClasses.put("customTableDetailButton",LinkedTextCard.class);
        widgetClasses.put("reportForm",FormSubmitItem.class);
        widgetClasses.put("marketingNetworkSelector",StationSelectItem.class);
        widgetClasses.put("informationCollectionButton",ProductSelectorForm.class);
        widgetClasses.put("informationCollectionTable",InformationTableFieldAdapter.class);
        widgetClasses.put("cardButton",ActionCard.class);
        widgetClasses.put("cardStoreShow",LocateItem.class);
        widgetClasses.put("cardExtensionShow",PraiseCountCard.class);
        widgetClasses.put("infoCollectionSummaryTable",TableListPage.class);
        widgetClasses.put("nodeManagerButton",MetaDataFormButton.class);
        // This is the third key bound to ButtonWidget, after "salesSumButton" and "button".
        widgetClasses.put("salesReportDayMessageButton",ButtonWidget.class);
        widgetClasses.put("itemManagerButton",EmptyMessageItem.class);
        widgetClasses.put("classContestList",ClassContestListFragment.class);
        widgetClasses.put("schoolSummaryButton",ContactCardClickHandler.class);
        widgetClasses.put("classContestHistoryList",ClassContestHistoryFragment.class);
        widgetClasses.put("gradeSummaryList",ContactListPage.class);
        widgetClasses.put("classContestGradeSummaryList",AppMsgHistoryFragment.class);
        widgetClasses.put("classContestSchoolSummaryList",ClassContestBaseFragment.class);
        widgetClasses.put("classContestHistorySummaryTable",ContactMessageFragment.class);
        widgetClasses.put("messageSummaryTable",UserListWidget.class);
        widgetClasses.put("contestHistorySummaryButton",ContactOpenButton.class);
        widgetClasses.put("weekDateSelector",TimingDateSelector.class);
        widgetClasses.put("salesReportSummaryList",SalesSummaryListFragment.class);
        widgetClasses.put("userNodesList",ContactNodeListFragment.class);
        widgetClasses.put("cardClassShow", FormSummaryWidget.class);
        widgetClasses.put("cardCourseShow",NoteCardWidget.class);
        widgetClasses.put("cardWeekDateShow",TimeCard2.class);
        widgetClasses.put("salesReportSummaryButton",DefaultProcessListAdapter.class);
        widgetClasses.put("inputBatch",BatchInfoItem.class);
        widgetClasses.put("displayBatch",SingleTextWidget.class);
        widgetClasses.put("displayCreateTime",DisplayTimeWidget.class);
        widgetClasses.put("productStoreOutDateTable", InventoryTableWidget.class);
        widgetClasses.put("historyContestButton",ContactIdAction.class);
        widgetClasses.put("cardReplyList",CheckBoxViewHolderBase.class);
        widgetClasses.put("categoryMessageList",CategoryCursorWidget.class);
        widgetClasses.put("electronicShuttleItemList",SchoolAttendanceFragment.class);
        widgetClasses.put("categoryList",CategoryListWidget.class);
        widgetClasses.put("displayCategory",CategoryWidget.class);
        widgetClasses.put("inputTitle",NoteTextWidget.class);
        widgetClasses.put("entrustShuttleBtn",ContactInfoWidget.class);
        widgetClasses.put("confirmReachBtn",ToSchoolConfirmFragment.class);
        // "confirmLeaveBtn" here and "confirmLeaveButton" a few entries below are separate keys
        // with different classes (LeaveSchoolButton and ContactCardFragment). The short and long
        // spellings are not aliases of each other.
        widgetClasses.put("confirmLeaveBtn",LeaveSchoolButton.class);
        // Three keys, "reachLabel", "leaveLabel" and "reachLeaveLabel", all resolve to
        // SectionTitleFragment. The instances differ only by the type string passed to
        // setWidgetType.
        widgetClasses.put("reachLabel",SectionTitleFragment.class);
        widgetClasses.put("leaveLabel",SectionTitleFragment.class);
        widgetClasses.put("reachLeaveLabel",SectionTitleFragment.class);
        widgetClasses.put("reachLeaveTable",TableListFragment.class);
        widgetClasses.put("personInfoPanel",PersonInfoPanel.class);
        widgetClasses.put("parentList",ContactMessageListFragment.class);
        widgetClasses.put("confirmLeaveButton",ContactCardFragment.class);
        widgetClasses.put("entrustList",ContactCardListWidget.class);
        widgetClasses.put("cardCategoryShow",CategoryCard.class);
        widgetClasses.put("inspectionInButton",PhotoItem.class);
        widgetClasses.put("inspectionOutButton",AttachmentItem.class);
        widgetClasses.put("stationMapView",PositionMapWidget.class);
        widgetClasses.put("cardPositionInShow",PositionCard.class);
        widgetClasses.put("cardPositionOutShow",PositionOutCard.class);
        widgetClasses.put("cardNetworkSelectorShow",CardNetworkName.class);
        widgetClasses.put("editSubmitButton",ActionButtonWidget.class);
        widgetClasses.put("cardNetworkSelectorButton",CardNetworkReport.class);
        widgetClasses.put("showSurveyResult",CheckBoxFormItem.class);
        widgetClasses.put("teachingScoreList",ScoreListField.class);
        widgetClasses.put("scoreAnswerList",AnswerListWidget.class);
        widgetClasses.put("courseUserSelector",CourseItemSelector.class);
        widgetClasses.put("cardTeacherShow",TeacherCard.class);
        widgetClasses.put("cardCourseUserShow",CourseCardWidget.class);
        widgetClasses.put("cardScoreStatistics",StatusNoteItem.class);
        widgetClasses.put("courseUserShow",CourseCard.class);
        widgetClasses.put("courseStatistics",QuestionDetailCard2.class);
        widgetClasses.put("attachmentMedia",SummaryCard.class);
        widgetClasses.put("textLabel",LabelField.class);
        widgetClasses.put("inputTextArea",ReplyTextAreaCell.class);
        widgetClasses.put("addGroupSMSButton",SubmitButton2.class);
        widgetClasses.put("salesReportDayMessageList",ProcessCursorAdapter.class);
        widgetClasses.put("teachingPersonListSelector",ContactPickerField.class);
        widgetClasses.put("approvalButton",ApprovalButton.class);
        widgetClasses.put("reqCloseButton",FillReasonButtonItem.class);
        widgetClasses.put("signCloseButton",StageActionItem.class);
        widgetClasses.put("inspectReqCloseButton",FillReasonButtonWidget.class);
        widgetClasses.put("comfitCloseButton",CloseTaskButton.class);
        widgetClasses.put("rightPostDataButton",RightPostDataButton.class);
        widgetClasses.put("calendarBtn",PlanWeekCard.class);
        widgetClasses.put("logItemList",PlanLogListFragment.class);
        widgetClasses.put("logDateSelector",DayDateItem.class);
        widgetClasses.put("cardDayDateShow",PlanDateLabel.class);
        widgetClasses.put("itemCalendarList",WeekPlanListFragment.class);
        widgetClasses.put("itemRelateList",RelateMsgFragment.class);
        widgetClasses.put("relateColleagueButton",ContactSelectItem.class);
        widgetClasses.put("sendfailButton",CategoryCountFragment.class);
        widgetClasses.put("sendFailList",AppMsgListFragment2.class);
        widgetClasses.put("icreateButton",DefaultWidgetFragment.class);
        widgetClasses.put("allRelateButton",CcPersonAction.class);
        widgetClasses.put("icreateList",MessageListFragment2.class);
        widgetClasses.put("itemPlanList", PlanListWidget.class);
        // "itemContactList" and "itemDepartmentContactList" further down both build
        // ContactListWidget.
        widgetClasses.put("itemContactList", ContactListWidget.class);
        widgetClasses.put("myWeekButton",ContactDetailOpener.class);
        widgetClasses.put("unReadButton",ContactItemFragment.class);
        widgetClasses.put("unReadList",AppMsgFragment.class);
        widgetClasses.put("planCard",PlanStatusIconProvider.class);
        widgetClasses.put("cardPersonsPlanShow",CardPlanPersons.class);
        widgetClasses.put("newReportList",QuestionListFragment2.class);
        widgetClasses.put("planCompete",ReportInputItem.class);
        widgetClasses.put("planReplyList",ReplyListProvider.class);
        widgetClasses.put("logReportList",PlanCategoryListFragment.class);
        // "moveItemList" shares MessageListFragment with "itemList", but createWidget's special
        // branch tests only the exact string "itemList". A "moveItemList" node with category TRUE
        // or mediaPreview TRUE therefore still gets MessageListFragment from this entry.
        widgetClasses.put("moveItemList",MessageListFragment.class);
        widgetClasses.put("catelogItemList",BaseTextFragment.class);
        widgetClasses.put("inputExtension",TextFieldItem.class);
        widgetClasses.put("textFileMutilMedia",AttachmentNameField.class);
        widgetClasses.put("cardExtensionDisplay",TextValueItem.class);
        widgetClasses.put("cardCheckShow",EndTimeCard.class);
        widgetClasses.put("cardTitleShow",BookNameCard.class);
        widgetClasses.put("submitBtn",SubmitButton.class);
        widgetClasses.put("catalogList", QuestionDetailCard.class);
        widgetClasses.put("isSyncBtn", GrowthPhotoWidget.class);
        widgetClasses.put("hwBtn",HeightWeightFragment.class);
        widgetClasses.put("addressBtn",AddressButton.class);
        widgetClasses.put("childList",ContactListFragment2.class);
        widgetClasses.put("timeList",GrowListFragment.class);
        widgetClasses.put("cardHeightShow",GrowthHeightItem.class);
        widgetClasses.put("cardWeightShow",WeightCard.class);
        widgetClasses.put("cardMutilPhotoShow",CardMultiMedia.class);
        widgetClasses.put("pictureList",ClassPhotoListPage.class);
        widgetClasses.put("msgList",ClassMemberListPage.class);
        widgetClasses.put("classList",ContactListLoaderPage.class);
        widgetClasses.put("studentList", ContactListFragment.class);
        widgetClasses.put("bookName",ProfileRemarkSelector.class);
        widgetClasses.put("authorName",ProfileTagSelector.class);
        widgetClasses.put("worksName",ContactNameResolver.class);
        widgetClasses.put("orderItemList",AppMessageListAdapter.class);
        widgetClasses.put("historyBtn",EmptyListAdapter.class);
        widgetClasses.put("collectionButton",GrowCollectionFragment.class);
        widgetClasses.put("cardRemarkShow",DetailCard.class);
        widgetClasses.put("classCheckList", ClassPickerList.class);
        widgetClasses.put("dailyButton",ContactListItem.class);
        widgetClasses.put("healthButton",ContactListBase2.class);
        widgetClasses.put("checkResultList", ContactCursorList.class);
        widgetClasses.put("checkItemList", HealthProductListFragment.class);
        widgetClasses.put("newCheckButton",ContactDetailButton.class);
        widgetClasses.put("checkTable",ProductTableForm.class);
        widgetClasses.put("studentHealthList",ContactListFragment3.class);
        widgetClasses.put("checkConfirmButton",ProductSelectButton2.class);
        widgetClasses.put("dailyChildList",SchoolClassPicker.class);
        widgetClasses.put("childCheckTable",ContactInfoList.class);
        widgetClasses.put("studentCheckResultList",ContactCursorFragment.class);
        widgetClasses.put("healthChildList",GroupContactListFragment.class);
        widgetClasses.put("checkResultTable",ContactTableFragment.class);
        widgetClasses.put("orderCard",RemarkTextUpdater.class);
        widgetClasses.put("cardRoomShow",FormValueItem.class);
        widgetClasses.put("cardStayShow",TavernStayItem.class);
        widgetClasses.put("cardReachShow",TimeCard.class);
        widgetClasses.put("cardTotalPriceShow",MoneyCard.class);
        widgetClasses.put("cardPersonCountShow",CardPersonCount.class);
        widgetClasses.put("cardPhoneShow",PhoneCard.class);
        widgetClasses.put("dealBtn",OrderOperationHolder.class);
        widgetClasses.put("cardBookShow",GrowReportCard.class);
        widgetClasses.put("cardAuthorShow",PersonCard.class);
        widgetClasses.put("cardWorksShow",WorksCard.class);
        widgetClasses.put("cardMutilVideoShow",CardVideo.class);
        widgetClasses.put("attendanceClassList",DefaultItem.class);
        widgetClasses.put("attendanceList",ContactCursorProvider.class);
        widgetClasses.put("classAttendanceTable",ContactListBase.class);
        widgetClasses.put("childAttendanceTable",HealthCheckTable.class);
        widgetClasses.put("attendanceClassSelectList",ContactSelectWidget.class);
        widgetClasses.put("attendanceMessageList",ApprovalCursorAdapter.class);
        widgetClasses.put("newClassAttendanceTable",NewClassAttendanceTable.class);
        widgetClasses.put("newClassAttendanceList",AttendanceListWidget.class);
        widgetClasses.put("classAttendanceDetailTable",InventoryListFragment.class);
        widgetClasses.put("levelButton",TextSwitchItem.class);
        widgetClasses.put("summarizingButton", ContactSelectButton.class);
        widgetClasses.put("attendanceSummarizingList",ContactListBase3.class);
        widgetClasses.put("dayAttendanceTable",GroupedListWidget.class);
        widgetClasses.put("switchButtons",SwitchButtonsWidget.class);
        widgetClasses.put("stageSetting",ButtonActionItem.class);
        widgetClasses.put("newStageForm",StageListWidget.class);
        widgetClasses.put("foodMenuList",FoodWeekListFragment.class);
        widgetClasses.put("mealList", MealList.class);
        widgetClasses.put("foodList",FoodList.class);
        widgetClasses.put("submitFoodButton",ProductSelectButton.class);
        widgetClasses.put("existFoodList",ExistFoodList.class);
        widgetClasses.put("dayFoodList",DayFoodList.class);
        widgetClasses.put("timingDateSelector",TimingFragment.class);
        widgetClasses.put("worksTimeSelectorView",TimingSelectorSection.class);
        widgetClasses.put("addFoodPanel",CardAddFood.class);
        // "weekItemList" is the third key for MessageListFragment. Like "moveItemList", it
        // bypasses the category and mediaPreview checks, which apply only to the exact type
        // "itemList".
        widgetClasses.put("weekItemList",MessageListFragment.class);
        widgetClasses.put("addMenuButton",ProductSubmitFragment.class);
        widgetClasses.put("itemReportList",ItemListAdapter.class);
        widgetClasses.put("cardReportDateShow",DateRangeItem.class);
        widgetClasses.put("reportReplyButton", VisibleButtonItem.class);
        widgetClasses.put("replySubmitButton", SubmitItem.class);
        widgetClasses.put("reportTable",ListTimeItem.class);
        widgetClasses.put("historyTable",HistoryTableFragment.class);
        widgetClasses.put("replyCategoryList",ReplyListFragment.class);
        widgetClasses.put("managerButton",AdminToolItem.class);
        widgetClasses.put("itemHomeWorkList",AppMsgListFragment5.class);
        widgetClasses.put("orgListSelector",OrgMultiSelectItem.class);
        widgetClasses.put("cardOrgShow",CardOrgMember.class);
        // This key begins with a capital letter, "PersonSelectorCreator". Because lookups are
        // case-sensitive, a node type of "personSelectorCreator" would not match it and would be
        // reported as unregistered.
        widgetClasses.put("PersonSelectorCreator",CreatorContactSelectorWidget.class);
        widgetClasses.put("cardChildrenShow",CardListWidget.class);
        widgetClasses.put("addChildButton",AddChildCard.class);
        widgetClasses.put("itemChildrenList",ChildrenListCard.class);
        widgetClasses.put("itemDepartmentContactList", ContactListWidget.class);
        // This is the second key for DateWidget, alongside "dateSelector".
        widgetClasses.put("salesProcesDateSelector", DateWidget.class);
        widgetClasses.put("cardSalesProcesDateShow", ProgressDateItem.class);
        widgetClasses.put("itemFootprintsList",GrowMessageListFragment.class);
        widgetClasses.put("albumListSelector",PhotoSelectorWidget.class);
        widgetClasses.put("nextButton",PhotoPickButton.class);
        widgetClasses.put("inputTextNoBorder",ReplyTextWidget.class);
        widgetClasses.put("albumBarSelector",MediaSelectFragment.class);
        widgetClasses.put("footprintsInfo",ArrowFormItem.class);
        widgetClasses.put("footprintsPosition",ClickableFormItem.class);
        widgetClasses.put("footprintsTagSelector",TagSelectorItem.class);
        widgetClasses.put("footprintsRangeSelector",RangeSelectorItem.class);
        widgetClasses.put("footprintsEvaluation",ReadLevelFooter.class);
        widgetClasses.put("footprintsCard",ListCardItem.class);
        widgetClasses.put("footprintsCardHeaderShow",CardHeaderItem.class);
        widgetClasses.put("footprintsCardContentShow",EventContentItem.class);
        widgetClasses.put("footprintsCardMediaShow",MediaFoot.class);
        widgetClasses.put("footprintsCardEvaluationShow",FlowerInfoFoot.class);
        widgetClasses.put("footprintsCardInfoShow",HeightInfoFoot.class);
        widgetClasses.put("footprintsCardPositionShow",PositionFoot.class);
        widgetClasses.put("itemFootprintsAlbumsList",ItemFootprintsAlbumsList.class);
        widgetClasses.put("itemFootprintsClassList",ItemFootprintsClassList.class);
        widgetClasses.put("footprintsMenuButton",ContactNotifyButton.class);
        widgetClasses.put("footprintsMenuParentButton", FirstContactNotifyButton.class);
        widgetClasses.put("footprintsButton",ClassNotifyItem.class);
        widgetClasses.put("itemFootprintsClassmateList",ItemFootprintsClassmateList.class);
        widgetClasses.put("footprintsMsgCenterButton",NotifyLoaderItem.class);
        widgetClasses.put("footprintsClassButton",PersonNotifyItem.class);
        widgetClasses.put("itemFootprintsMsgCenterList",ItemFootprintsMsgCenterList.class);
        widgetClasses.put("itemThemeEventList",AppMessageListFragment.class);
        widgetClasses.put("themeEventBannerBar", EventHeadItem.class);
        widgetClasses.put("themeEventTagBar", EventBarView.class);
        widgetClasses.put("itemThemeEventTagMsgList",PageListWidget.class);
        // "itemThemeEventTagPicMsgList" and "itemEventTagPicMsgList" further down differ only by
        // "Theme". They map to different classes (ItemThemeEventTagPicMsgList and
        // AttachmentListFragment2), and the same holds for "itemThemeEventTagMsgList" and
        // "itemEventTagMsgList".
        widgetClasses.put("itemThemeEventTagPicMsgList", ItemThemeEventTagPicMsgList.class);
        widgetClasses.put("itemThemeEventMsgCenterList",ReplyMsgListFragment.class);
        widgetClasses.put("themeEventTagSelector",EventTagSelector.class);
        widgetClasses.put("newReplyList",HiddenTitleListFragment.class);
        widgetClasses.put("footprintsCardToolBar",InteractionPanel.class);
        widgetClasses.put("themeEventPopButton",ExtensionButtonHandler.class);
        widgetClasses.put("itemThemeEventPopList",ThemeEventPopList.class);
        widgetClasses.put("inputTextLabel",AwardPersonPickerWidget.class);
        widgetClasses.put("inputTextFootprints",PrefixedTextCell.class);
        widgetClasses.put("vcardAttendanceList",VCardAttendanceListAdapter.class);
        widgetClasses.put("attendanceLabel",CreatorInfoLabel.class);
        widgetClasses.put("vcardAttendanceTable",ProductCaptionListAdapter.class);
        widgetClasses.put("itemEventList",AppMsgEventListFragment.class);
        // This key starts with a capital "I", unlike the neighbouring "itemEventList". Only a node
        // type spelled exactly "ItemEventOptimizeList" reaches AppMsgListFragment4.
        widgetClasses.put("ItemEventOptimizeList",AppMsgListFragment4.class);
        widgetClasses.put("eventCloseListButton",NotifyNumberItem.class);
        widgetClasses.put("eventGuide",AnswerTextFragment.class);
        widgetClasses.put("eventTimeSelector",EventTimeSelector.class);
        widgetClasses.put("vcardChildAttendanceTable",ProductListAdapter.class);
        widgetClasses.put("eventBannerSelector",EventBannerSelector.class);
        widgetClasses.put("itemEventCloseList",AppMsgEventFragment.class);
        widgetClasses.put("eventCard",ListInCardView.class);
        widgetClasses.put("eventCardBannerShow",EventBannerImageView.class);
        widgetClasses.put("eventCardTitleShow",TitleTextItem.class);
        widgetClasses.put("eventCardTimeShow",HealthCheckItem.class);
        widgetClasses.put("eventCardPositionShow",LocateCardItem.class);
        widgetClasses.put("eventCardGuideShow",FoldableTextItem.class);
        widgetClasses.put("eventCardPersonShow",MemberFormItem.class);
        widgetClasses.put("eventCardContentShow",TitledListItemView.class);
        widgetClasses.put("eventJoinButton",JoinQuitButtonItem.class);
        widgetClasses.put("eventMainList",EventReplyListFragment.class);
        widgetClasses.put("eventBannerBar",EventBannerBar.class);
        widgetClasses.put("eventEDButton",EventActionButton.class);
        widgetClasses.put("newShareButton",EventTagFragment.class);
        widgetClasses.put("itemEventTagMsgList",GroupedAppMsgListFragment.class);
        widgetClasses.put("shareTag",TagSelectorFragment.class);
        widgetClasses.put("itemEventTagPicMsgList",AttachmentListFragment2.class);
        widgetClasses.put("eventPopButton",GroupingButtonFragment.class);
        widgetClasses.put("itemEventTagPopMsgList",PraiseSortedAttachmentListFragment.class);
        widgetClasses.put("partnerListButton",NotifyButtonItem.class);
        widgetClasses.put("partnerUnReadButton",NotifyBadgeItem.class);
        widgetClasses.put("partnerUnReadList",AppMsgListFragment6.class);
        widgetClasses.put("newMessageList",EventMessageListFragment.class);
        widgetClasses.put("introduceInputText",ShareCardFieldBinder.class);
        widgetClasses.put("gradeClassList",BaseFragment.class);
        widgetClasses.put("courseList",CourseList.class);
        widgetClasses.put("examSummaryTable",GradeExamSummaryTable.class);
        widgetClasses.put("gradeStudentItemList",SchoolBehaviorTable.class);
        widgetClasses.put("classRankTable",ClassRankTable.class);
        widgetClasses.put("parentSummaryTable",ExamSummaryNoSelectTable.class);
        widgetClasses.put("parentExamSummaryTable", ExamSummaryDetailTable.class);
        widgetClasses.put("studentExamSummaryTable", ExamSummaryMessageTable.class);
        widgetClasses.put("classDetailTable",ClassDetailTable.class);
        widgetClasses.put("unionAnalyzeButton",ContactButtonItem.class);
        widgetClasses.put("analyzeButton",GradeLineClickListener.class);
        widgetClasses.put("analyzePanel",GradeLineChartFragment.class);
        widgetClasses.put("analyzeBarPanel",GradeAnalysisFragment.class);
        widgetClasses.put("examProfileTable",SchoolInfoTable.class);
        widgetClasses.put("studentScoreDetailTable",SchoolGradeInfoTable.class);
        widgetClasses.put("classUnionRankTable",ClassUnionRankTable.class);
        widgetClasses.put("itemCategoryOtherClass",SectionTitleFragment2.class);
        widgetClasses.put("itemOtherClassList",WorkbenchFragment.class);
        widgetClasses.put("operationBtn",ClientCardItem.class);
        widgetClasses.put("labelButton",LabelTextItem.class);
        widgetClasses.put("accountStatusList",JsonBoundListWidget.class);
        widgetClasses.put("textShow",AppLinkField.class);
        widgetClasses.put("classRankList",RankFragment.class);
        widgetClasses.put("subjectList",CourseSelectField.class);
        widgetClasses.put("usageTable",AppStatisticsListFragment.class);
        widgetClasses.put("companyNoticeTitie",TitleCard.class);
        widgetClasses.put("itemSocialList",SocialMessageBase.class);
        widgetClasses.put("newCircleButton",ShareMenuPanel.class);
        widgetClasses.put("socialBannerBar",SocialBannerHeader.class);
        widgetClasses.put("myCircleList",ContactHomepageMessages.class);
        widgetClasses.put("urlInputTitle",UrlInputTitle.class);
        widgetClasses.put("urlSubmitButton",UrlInputPage.class);
        widgetClasses.put("cardUrlShow",UrlCardFragment.class);
        widgetClasses.put("cardFileShow",FileCardFragment.class);
        widgetClasses.put("tabButtons",TabButtonsWidget.class);
        widgetClasses.put("activeHistoryTable",AttachmentListFragment.class);
        widgetClasses.put("reviewList",SocialListPage.class);
        widgetClasses.put("mySocialBannerBar",SocialBannerItem.class);
        widgetClasses.put("useStatistics",DataTypeAppStatisticsFragment.class);
        widgetClasses.put("reviewBtn",ContactActionButton.class);
        widgetClasses.put("delegatedBtn",CreatorWidget.class);
        // These three keys begin with "ItemWrokbenchCategory" and a capital "I". None of them
        // equals "itemWorkbenchList", the type createWidget handles in its category branch. The
        // map has no entry for "itemWorkbenchList", so that type can only be built through the
        // category flag.
        widgetClasses.put("ItemWrokbenchCategoryClose", NotifyMessageItem.class);
        widgetClasses.put("ItemWrokbenchCategoryNextWeek", TimedMessageItem.class);
        widgetClasses.put("ItemWrokbenchCategoryComing", LongTimedMessageItem.class);
        widgetClasses.put("itemVkeList",ItemListFragment.class);
        widgetClasses.put("vkeBannerBar",VcBannerWidget.class);
        widgetClasses.put("newVkeButton",VcAddButton.class);
        widgetClasses.put("vkeSelector",ReplyWidgetAdapter.class);
        widgetClasses.put("vkeCourseSeletor",SchoolCourseSelectWidget.class);
        widgetClasses.put("gradeSelector",EntitySelector.class);
        widgetClasses.put("hrefFileSelect",HrefFileSelector.class);
        widgetClasses.put("hrefButton",ReturnUrlHandler.class);
        widgetClasses.put("myVkeBannerBar",VcBannerLoader.class);
        widgetClasses.put("myVkeList",MyVcItemList.class);
        widgetClasses.put("itemVkeParentList",GroupMsgListAdapter.class);
        // This is the last of the plain node-type keys. Keys in the block below carry a ":footer:"
        // prefix.
        widgetClasses.put("vkeCardTitleShow",CourseTitlePanel.class);

        // These keys carry the ":footer:" prefix, so they share the map without coinciding with
        // any plain node-type key. Either factory method resolves them when handed the full
        // prefixed string, for example createWidgetByType(":footer:numberPicker") yields
        // NumberPickerWidget. createWidget's special branch never matches them, so they always go
        // through the map.
        widgetClasses.put(":footer:datePicker", DatePickerFragment.class);
        widgetClasses.put(":footer:datePickerWithWeek", DateTimePickerFragment.class);
        widgetClasses.put(":footer:dateTimePicker", DateTimePickerWidget.class);
        widgetClasses.put(":footer:dateSlicePicker", DateSliceWidget.class);
        widgetClasses.put(":footer:numberPicker", NumberPickerWidget.class);
        widgetClasses.put(":footer:dayWeekMonthPicker", DayWeekMonthWidget.class);
        widgetClasses.put(":footer:dayWeekMonthAfterPicker", NoPeriodDayWeekMonthWidget.class);
    }

    /**
     * Builds one widget for a node. The special-list branch runs first; if it chooses nothing, the
     * type is looked up in the registry and instantiated by reflection. The method returns null
     * when the type is unregistered or the constructor cannot be invoked, so callers must check
     * the result. The node itself must be non-null, because its type is read at once.
     */
    static Widget createWidget(WidgetNode node) {
        // A null type is allowed through. None of the equals calls below match null, and
        // widgetClasses.get(null) returns null, so the method logs "Type[null] was not
        // registered." and returns null.
        String type = node.getType();
        // This stays null unless a flag branch picks a class. The null checks inside the special
        // branch rely on that to decide whether to return early or fall through to the registry.
        Widget widget = null;
        // There are eight special types here. Seven of them are also registered keys, so their map
        // entries act as fallbacks. "itemWorkbenchList" has no map entry: without category TRUE
        // the lookup below misses, a warning is logged and null is returned.
        if ("itemList".equals(type) || "itemStatusList".equals(type)
                || "itemFileList".equals(type) || "itemPositionList".equals(type)
                || "itemSortTimeStautsList".equals(type) || "salesProcessItemList".equals(type)
                || "questionnaireItemList".equals(type) || "itemWorkbenchList".equals(type)) {
            // hasKey is checked before getString, so a missing category key never reaches the
            // comparison. equalsIgnoreCase accepts "TRUE", "true" or "True", but not "1", "yes" or
            // an empty value. A null value also fails, because String.equalsIgnoreCase(null)
            // returns false. For example, type "itemList" with category "true" yields
            // ItemCategoryListFragment.
            if (node.hasKey("category") && "TRUE".equalsIgnoreCase(node.getString("category"))) {
                // Every class built in this chain uses new rather than the map, and none of them
                // is registered under any key. As a result, createWidgetByType can never produce
                // ItemCategoryListFragment, BaseListFragment, AppMsgBaseListFragment,
                // ContactMessageFragment2, ProcessStageAdapter, AppMsgListAdapter3 or
                // WorkbenchHost.
                if ("itemList".equals(type)){
                    widget = new ItemCategoryListFragment();
                }else if ("itemStatusList".equals(type)){
                    widget = new BaseListFragment();
                }else if ("itemPositionList".equals(type)){
                    widget = new AppMsgBaseListFragment();
                }else if ("itemSortTimeStautsList".equals(type)){
                    widget = new ContactMessageFragment2();
                }else if ("salesProcessItemList".equals(type)){
                    widget = new ProcessStageAdapter();
                }else if ("questionnaireItemList".equals(type)){
                    widget = new AppMsgListAdapter3();
                }else if ("itemWorkbenchList".equals(type)) {
                    widget = new WorkbenchHost();
                }
                // The chain has no case for "itemFileList", so that type leaves widget null even
                // with category TRUE. It then skips the mediaPreview step, which is limited to
                // "itemList", and goes to the registry.
                if (widget != null) {
                    // The widget records the original node type, not a name of its own.
                    // ItemCategoryListFragment built here therefore reports "itemList", the same
                    // string a MessageListFragment built from the map would carry.
                    widget.setWidgetType(type);
                    return widget;
                }
            }
            // The category check wins over this one. A node with both category TRUE and
            // mediaPreview TRUE has already returned ItemCategoryListFragment above. This block
            // runs only for "itemList" nodes whose category flag is absent or not TRUE.
            if ("itemList".equals(type)&& node.hasKey("mediaPreview")) {
                // A mediaPreview value other than "TRUE" (ignoring case), such as "false", leaves
                // widget null. The node then falls through to the registry and gets
                // MessageListFragment.
                if ("TRUE".equalsIgnoreCase(node.getString("mediaPreview"))){
                    widget = new AppMessageCardListFragment();
                }
                // This null check is needed because hasKey can be true while the value is not
                // TRUE. Returning here unconditionally would hand back null for such nodes instead
                // of their registered class.
                if (widget != null) {
                    widget.setWidgetType(type);
                    return widget;
                }
            }
        }

        // This registry lookup serves every type: unregistered special types, special types whose
        // flags chose nothing, and all other keys. The lookup is a plain exact-match get, with no
        // prefix or case folding.
        Class<? extends Widget> widgetClass = widgetClasses.get(type);
        // The body of this if is the whole try statement, with no braces, and the else below pairs
        // with this if. Inserting a statement between the if and the try without adding braces
        // would make that statement the only guarded one and leave the else without its if.
        if (widgetClass != null)
            try {
                // Class.newInstance needs an accessible constructor that takes no arguments. A
                // missing one, or an abstract class, raises InstantiationException; an
                // inaccessible one raises IllegalAccessException. Any exception the constructor
                // itself throws propagates unchanged out of this method, because only those two
                // types are caught. Each call creates a new instance; nothing is cached or reused.
                widget = widgetClass.newInstance();
                // The type string is the same key that selected the class. For classes shared by
                // several keys, this is what tells, for instance, a "reachLabel"
                // SectionTitleFragment apart from a "leaveLabel" one.
                widget.setWidgetType(type);
                return widget;
            } catch (IllegalAccessException e) {
                AppLogger.logError("WidgetFactory", "getWidget error.", e);
            } catch (InstantiationException e) {
                AppLogger.logError("WidgetFactory", "getWidget error.", e);
            }
        else {
            // This warning runs only when the type has no map entry. For example, type "foo" logs
            // "Type[foo] was not registered.", and the method then returns null.
            AppLogger.logWarning("WidgetFactory", String.format("Type[%s] was not registered.", type));
        }

        // This single null exit covers both an unregistered type and a failed construction.
        // Callers can tell the two apart only from the log, not from the return value.
        return null;
    }
    /**
     * Builds a widget from the registry alone, with no node and so no category or mediaPreview
     * checks. createWidgetByType("itemStatusList") therefore always returns
     * BaseSalesProcessFragment, never BaseListFragment. The same reflection rules, logging and
     * null return apply as in createWidget's fallback path.
     */
    static Widget createWidgetByType(String type) {
        // A null type returns null from get, because no null key is registered. The call then
        // takes the warning branch and logs "Type[null] was not registered.".
        Class<? extends Widget> widgetClass = widgetClasses.get(type);
        // As in createWidget, the unbraced try is the whole body of this if, and the else below
        // pairs with it. Any statement added before the try needs braces around the whole if body.
        if (widgetClass != null)
            try {
                // The reflection rules are the same as in createWidget: an accessible constructor
                // with no arguments is required, the two checked reflection exceptions are caught,
                // and anything the constructor throws escapes to the caller.
                Widget widget = widgetClass.newInstance();
                widget.setWidgetType(type);
                return widget;
            } catch (IllegalAccessException e) {
                // The log text matches createWidget's exactly, so a "getWidget error." line does
                // not show which of the two methods produced it.
                AppLogger.logError("WidgetFactory", "getWidget error.", e);
            } catch (InstantiationException e) {
                AppLogger.logError("WidgetFactory", "getWidget error.", e);
            }
        else {
            // This warning also uses the same format as createWidget's, so an unregistered-type
            // line reads identically whichever method was called.
            AppLogger.logWarning("WidgetFactory", String.format("Type[%s] was not registered.", type));
        }

        // Returns null for an unregistered type or a failed construction; callers must check for
        // it before using the widget.
        return null;
    }
}
