package cn.rallatra.mforce.extend.school.ui;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import cn.rallatra.mforce.ui.IndexV2;

/**
 * The head teacher's grades app (6102 in stubs/backend/data.json): its exams are the app's grade
 * messages, and an exam opens the class's report card, which shows the grades the stand-in answers
 * for that exam as soon as it opens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GradesJobTest extends SchoolJobTest {

	@Test
	public void reportCardShowsTheClassGradesWhenFirstOpened() throws Exception {
		IndexV2 home = signIn("tina", "tina1234");
		// The menu opens its first entry by itself: another app first, so the tap opens Grades.
		openApp(home, "Pick-up");
		openApp(home, "Grades");
		// The exams are the app's grade messages, so the exam title must show before it can be
		// tapped.
		assertTrue(texts(screen()).toString(), shows("Mid-term"));
		tap("Mid-term");
		// The grades must show straight after the card opens, since nothing else is tapped before
		// this check.
		assertTrue(texts(screen()).toString(), texts(screen()).containsAll(Arrays.asList("Lily Li", "88", "Max Ma", "95")));
		shoot(current.get(), "report-card");
	}
}
