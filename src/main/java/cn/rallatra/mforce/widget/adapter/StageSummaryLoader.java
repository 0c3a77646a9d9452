package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.MessageQueries;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.ProductStage;
import cn.rallatra.mforce.utils.TimeFormatUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Loads the rows of StageSummaryFragment: one type-1 SummaryItem per sales stage of the user's
 * company (title the stage name, content the stage id), then a header with the current month and a
 * type-0 SummaryItem for that month (its date opens the month list). count is the number of sales
 * messages ("3001") of the row, sum how many of them changed in the last seven days.
 */
final class StageSummaryLoader extends AsyncTaskLoader<ArrayList> {
    /**
     * fillCounts reads column 1 as the modification timestamp, so this column order must stay as
     * it is.
     */
    private static final String[] PROJECTION = { "AppMsg.msgId", "AppMsg.lastModifyTimestamp" };
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. The 7L keeps the
     * arithmetic in long.
     */
    private static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private final String appId;
    private final String userId;
    private ArrayList result;

    StageSummaryLoader(Context context, String appId, String userId) {
        super(context);
        this.appId = appId;
        this.userId = userId;
    }

    @Override
    public ArrayList loadInBackground() {
        Context context = getContext();
        ArrayList<Object> rows = new ArrayList<Object>();
        // The cutoff is taken once, so every row counts recent changes against the same moment.
        long since = System.currentTimeMillis() - WEEK_MILLIS;

        // Stages belong to the user's company account; without one there are no stage rows.
        String account = UserManager.getUserAccount(context, userId);
        if (!StringUtil.isEmpty(account)) {
            List<ProductStage> stages = ProductStage.queryByCompanyUser(context, userId, account);
            if (stages != null) {
                for (ProductStage stage : stages) {
                    SummaryItem item = new SummaryItem();
                    item.setType(1);
                    item.setTitle(stage.getStageName());
                    item.setContent(stage.getStageId());
                    Cursor c = MessageQueries.queryAppStageMsgs(context, PROJECTION, appId,
                            stage.getStageId(), userId, "3001");
                    fillCounts(item, c, since);
                    rows.add(item);
                }
            }
        }

        // One Date supplies the month's title, its date and its query range, so all three name the
        // same month.
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        String monthTitle = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(now);
        // The list mixes a String header with SummaryItems, so readers of the result must check
        // each element's type.
        rows.add(monthTitle);
        SummaryItem monthItem = new SummaryItem();
        monthItem.setType(0);
        monthItem.setTitle(monthTitle);
        monthItem.setDate(now);
        Cursor c = MessageQueries.queryEndedMsgsInTimeRange(context, PROJECTION, appId, userId,
                TimeFormatUtil.formatFullTime(TimeFormatUtil.getMonthStart(year, month)),
                TimeFormatUtil.formatFullTime(TimeFormatUtil.getMonthEnd(year, month)), "3001");
        fillCounts(monthItem, c, since);
        rows.add(monthItem);
        return rows;
    }

    /**
     * Counts the rows of the cursor and those modified at or after since, then closes it.
     */
    private static void fillCounts(SummaryItem item, Cursor c, long since) {
        int count = 0;
        long recent = 0;
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    count++;
                    if (c.getLong(1) >= since) {
                        recent++;
                    }
                }
            } finally {
                c.close();
            }
        }
        item.setCount(count);
        item.setSum(recent);
    }

    @Override
    public void deliverResult(ArrayList data) {
        // The rows are kept even while stopped, so onStartLoading can hand them out again without
        // a new query.
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // Cached rows are shown at once. A reload follows only after a content change or when
        // nothing is cached yet.
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Dropping the rows makes the next start load again.
        result = null;
    }
}
