package cn.rallatra.mforce.extend.school.grades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.MForceTestRunner;
import cn.rallatra.mforce.OneShotServer;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.widget.common.table.ConstantColumn;
import cn.rallatra.mforce.widget.common.table.TableItem;

/** A pupil's report card: fetched from the back end, kept in the local cache, shown as table rows. */
@RunWith(MForceTestRunner.class)
public class GradeManagerTest {

	/**
	 * One server serves every test in this class. Each fetch sets exactly one answer before it
	 * asks.
	 */
	private static final OneShotServer server = OneShotServer.backEnd();

	private static final String CARD = "{\"code\":1,\"reportCard\":{\"rows\":["
			+ "{\"course\":\"Maths\",\"score\":\"91\",\"rank\":\"3\",\"classCount\":40,\"gradeRank\":\"\",\"gradeStudentCount\":200},"
			+ "{\"course\":\"Art\",\"score\":\"80\",\"rank\":\"7\",\"classCount\":0}]}}";

	private static void fetch(GradeManager grades, String answer) throws Exception {
		final Result[] done = new Result[1];
		// The answer is set before saveGrade runs. Its path puts saveGrade's third argument, t1,
		// before the second, c1.
		server.answerJson("/rest/grade/parent/t1/c1.json", answer);
		assertTrue(grades.saveGrade("u1", "c1", "t1", new ResultCallback() {
			public void onResult(Result result) {
				done[0] = result;
			}
		}));
		// Polls up to 200 times at 20 ms, about 4 s in all, idling the main looper each time so
		// that posted work runs.
		for (int i = 0; i < 200 && done[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done[0] != null);
		// This confirms the answer was taken from the path set above and not from some other
		// request.
		assertTrue(server.request().startsWith("GET /rest/grade/parent/t1/c1.json "));
	}

	@Test
	public void fetchedReportCardIsCachedAndBuildsOneRowPerCourse() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Nothing is cached yet for this key and user, so the list is empty.
		assertEquals(0, GradeManager.buildListItems(context, "u1-c1-t1", "u1").size());

		GradeManager grades = new GradeManager(context);
		fetch(grades, CARD);
		List<TableItem> rows = GradeManager.buildListItems(context, "u1-c1-t1", "u1");
		assertEquals(2, rows.size());
		assertEquals("Maths", rows.get(0).getCellText(0, "course", false));
		assertEquals("91", rows.get(0).getCellText(1, "score", false));
		// Maths has rank 3 and classCount 40, so its rank cell is the format filled with "3" and
		// "40".
		assertEquals(context.getString(cn.soldalix.mforce.R.string.widget_grade_rank_fmt, "3", "40"),
				rows.get(0).getCellText(2, "rankSituation", false));
		// An empty gradeRank shows the placeholder. So does Art's classCount of 0 in its rank
		// cell.
		assertEquals(GradeManager.emptyPlaceholder, rows.get(0).getCellText(3, "gradeRank", false));
		assertEquals(GradeManager.emptyPlaceholder, rows.get(1).getCellText(2, "rankSituation", false));
		// Detail items are 2 with a title and 1 with an empty one.
		assertEquals(2, GradeManager.buildDetailItems(context, "u1-c1-t1", "u1", "Term 1").size());
		assertEquals(1, GradeManager.buildDetailItems(context, "u1-c1-t1", "u1", "").size());

		// A newer card replaces the cached one; a refused answer (code 0) leaves it alone.
		fetch(grades, CARD.replace(",{\"course\":\"Art\",\"score\":\"80\",\"rank\":\"7\",\"classCount\":0}", ""));
		assertEquals(1, GradeManager.buildListItems(context, "u1-c1-t1", "u1").size());
		fetch(grades, "{\"code\":0,\"reportCard\":{\"rows\":[]}}");
		assertEquals(1, GradeManager.buildListItems(context, "u1-c1-t1", "u1").size());
		// The same key for user u2 gives nothing, because the cache is also kept apart by user.
		assertEquals(0, GradeManager.buildListItems(context, "u1-c1-t1", "u2").size());
	}

	private static void gradeMessage(Context context, String id, String student, String style, String preview) {
		ContentValues v = new ContentValues();
		v.put("userId", "u1");
		v.put("msgId", id);
		v.put("appId", "g1");
		v.put("type", "1");
		v.put("fromUserId", "t1");
		v.put("cgId", "maths");
		v.put("groupRule", student);
		v.put("extension", "term1");
		v.put("extensionType", style);
		v.put("preview", preview);
		v.put("summary", "Exam " + id);
		// localStatus -10 comes back as every row's rank value.
		v.put("localStatus", -10);
		// Taking the id's hash gives each message its own timestamp.
		v.put("createTimestamp", id.hashCode());
		context.getContentResolver().insert(AmUris.uri, v);
	}

	@Test
	public void studentsGradeMessagesBecomeScoreAndSummaryRows() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The userId is set by reflection and restored in finally, so later tests see the earlier
		// value.
		Field user = UserInfo.class.getDeclaredField("userId");
		user.setAccessible(true);
		Object before = user.get(UserInfo.getInstance());
		user.set(UserInfo.getInstance(), "u1");
		try {
			GradeManager grades = new GradeManager(context);
			List<TableItem> none = grades.queryItems(context, "maths", "s1", "g1", "term1");
			// With no messages there is a single hidden "no data" row.
			assertEquals(1, none.size());
			assertEquals(context.getString(cn.soldalix.mforce.R.string.widget_information_table_no_data), none.get(0).getTitle());
			assertEquals(false, ((ConstantColumn) none.get(0)).isVisible());

			gradeMessage(context, "a", "s1", "1", "{\"score\":\"91\",\"avgScore\":\"80\",\"rank\":\"3\",\"totalCount\":42,\"classCount\":2}");
			gradeMessage(context, "b", "s1", "2", "{\"score\":\"455\",\"rank\":\"\",\"classRank\":\"4\",\"gradeStudentCount\":300}");
			// Message c has an empty preview, d has a JSON array, and e is for student s2. None of
			// them gives a row, so only a and b remain.
			gradeMessage(context, "c", "s1", "1", "");
			gradeMessage(context, "d", "s1", "1", "[1]");
			gradeMessage(context, "e", "s2", "1", "{\"score\":\"60\"}");
			List<TableItem> rows = grades.queryItems(context, "maths", "s1", "g1", "term1");
			assertEquals(2, rows.size());
			// The rank is built from totalCount 42, not classCount 2.
			String rank = context.getString(cn.soldalix.mforce.R.string.widget_grade_rank_fmt, "3", "42");
			for (TableItem row : rows) {
				GradeTableRow r = (GradeTableRow) row;
				assertEquals(-10, r.getRankValue());
				if ("Exam a".equals(r.getName())) {
					assertEquals("91", r.getCellText(1, "score", false));
					assertEquals("80", r.getCellText(2, "avgScore", false));
					assertEquals(rank, r.getCellText(3, "rank", false));
				} else {
					assertEquals("Exam b", r.getName());
					assertEquals("455", r.getCellText(1, "score", false));
					// Message b has no avgScore and an empty rank, so both cells show the
					// placeholder. classRank 4 and gradeStudentCount 300 fill gradeRankTotal.
					assertEquals(GradeManager.emptyPlaceholder, r.getCellText(2, "avgScore", false));
					assertEquals(GradeManager.emptyPlaceholder, r.getCellText(3, "rank", false));
					assertEquals(context.getString(cn.soldalix.mforce.R.string.widget_grade_rank_fmt, "4", "300"),
							r.getCellText(4, "gradeRankTotal", false));
				}
			}
		} finally {
			user.set(UserInfo.getInstance(), before);
		}
	}
}
