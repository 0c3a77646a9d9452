package cn.rallatra.mforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.rallatra.mforce.logic.db.AppMenuInfo;
import cn.rallatra.mforce.ui.CompanyInfo;
import cn.rallatra.mforce.ui.CompanySetting;
import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.ui.fragment.SettingsFragment;
import cn.rallatra.mforce.ui.view.CountEditTextView;
import cn.soldalix.mforce.R;

/**
 * Company and billing jobs as the demo user (a company admin) runs them: Settings from the home
 * menu, then Company settings.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompanyJobTest extends AdminJobTest {

	private Activity openCompanySettings() throws Exception {
		IndexV2 home = signIn("demo", "demo1234");
		openMenuEntry(home, "Settings");
		tick(8);
		Fragment settings = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(settings instanceof SettingsFragment);
		View row = settings.getView().findViewById(R.id.company_setting);
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();
		assertTrue(waitFor(CompanySetting.class, 20));
		tick(12);
		return current.get();
	}

	@Test
	public void companyShortNameIsChanged() throws Exception {
		Activity company = openCompanySettings();
		company.findViewById(R.id.info_item).performClick();
		assertTrue(waitFor(CompanyInfo.class, 20));
		tick(12);
		Activity info = current.get();
		info.findViewById(R.id.short_name_item).performClick();
		assertTrue(waitFor(SingleTextEditor.class, 20));
		Activity editor = current.get();
		((CountEditTextView) editor.findViewById(R.id.edit)).getEditText().setText("ExTrade");
		editor.findViewById(R.id.title_right_btn).performClick();
		tick(20);
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " " + current.get());
		assertTrue(waitFor(CompanyInfo.class, 20));
		tick(4);
		shoot(current.get(), "company-short-name");
		System.out.println("TEXTS " + texts(current.get().getWindow().getDecorView()));
	}
}
