package cn.rallatra.mforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.rallatra.mforce.logic.db.AppMenuInfo;
import cn.rallatra.mforce.ui.AccountBalance;
import cn.rallatra.mforce.ui.BillingDetail;
import cn.rallatra.mforce.ui.BusinessManage;
import cn.rallatra.mforce.ui.BusinessPkgChange;
import cn.rallatra.mforce.ui.CompanyInfo;
import cn.rallatra.mforce.ui.CompanySetting;
import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.ScreensTest;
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
		// The company's full and short names, as the stand-in holds them.
		assertTrue(texts(info.getWindow().getDecorView()).toString(), texts(info.getWindow().getDecorView())
				.containsAll(Arrays.asList("Example Trading Co.", "Example")));
		info.findViewById(R.id.short_name_item).performClick();
		assertTrue(waitFor(SingleTextEditor.class, 20));
		Activity editor = current.get();
		((CountEditTextView) editor.findViewById(R.id.edit)).getEditText().setText("ExTrade");
		tap(editor.getWindow().getDecorView(), R.id.title_right_btn);
		tick(20);
		assertTrue(current.get() instanceof CompanyInfo);
		shoot(current.get(), "company-short-name");
		assertTrue(texts(current.get().getWindow().getDecorView()).contains("ExTrade"));
		// The stand-in keeps it: the company's contacts answer carries the new short name.
		assertTrue(backend("/rest/org/contacts/1001/0.json").contains("ExTrade"));
		// Signed out and in again, Company info shows both names.
		cn.rallatra.mforce.logic.UserManager.logout(info);
		openCompanySettings().findViewById(R.id.info_item).performClick();
		assertTrue(waitFor(CompanyInfo.class, 20));
		tick(12);
		ScreensTest.assertShown(current.get(), "company-info-after-login");
		assertTrue(texts(current.get().getWindow().getDecorView()).toString(), texts(current.get().getWindow().getDecorView())
				.containsAll(Arrays.asList("Example Trading Co.", "ExTrade")));
	}

	/** A short name at its 12-byte limit takes no more letters typed at its start. */
	@Test
	public void aShortNameAtItsLimitTakesNoLetterTypedAtItsStart() throws Exception {
		openCompanySettings().findViewById(R.id.info_item).performClick();
		assertTrue(waitFor(CompanyInfo.class, 20));
		tick(12);
		current.get().findViewById(R.id.short_name_item).performClick();
		assertTrue(waitFor(SingleTextEditor.class, 20));
		tick(4);
		EditText field = ((CountEditTextView) current.get().findViewById(R.id.edit)).getEditText();
		field.setText("ExampleTrade");
		field.getText().insert(0, "X");
		assertEquals("ExampleTrade", field.getText().toString());
	}

	@Test
	public void balanceBillsAndABillsDetailsShow() throws Exception {
		Activity company = openCompanySettings();
		View screen = company.getWindow().getDecorView();
		assertTrue(texts(screen).contains("Balance: 1280.5"));
		tap(screen, R.id.balance_item);
		assertTrue(waitFor(AccountBalance.class, 20));
		tick(12);
		Activity balance = current.get();
		shoot(balance, "company-bills");
		assertTrue(texts(balance.getWindow().getDecorView()).containsAll(Arrays.asList("Monthly fee December: -300", "Bank transfer: 1000")));
		tapRow(balance.getWindow().getDecorView(), "Monthly fee December: -300");
		assertTrue(waitFor(BillingDetail.class, 20));
		tick(12);
		shoot(current.get(), "company-bill-details");
		assertTrue(texts(current.get().getWindow().getDecorView()).containsAll(Arrays.asList("10 user accounts", "Storage")));
	}

	@Test
	public void giftCardIsRefusedWithTheServersMessage() throws Exception {
		Activity company = openCompanySettings();
		tap(company.getWindow().getDecorView(), R.id.gift_card);
		assertTrue(waitFor(SingleTextEditor.class, 20));
		Activity editor = current.get();
		tick(4);
		((CountEditTextView) editor.findViewById(R.id.edit)).getEditText().setText("GIFT-2026-0001");
		tap(editor.getWindow().getDecorView(), R.id.title_right_btn);
		tick(12);
		String refused = ShadowToast.getTextOfLatestToast();
		assertTrue(refused, refused != null && refused.contains("can't be redeemed"));
		// Nothing granted: the balance is what it was.
		assertTrue(backend("/rest/boss/balance/100.json").contains("1280.5"));
	}

	@Test
	public void packageChangeIsRefusedWithTheServersMessage() throws Exception {
		Activity company = openCompanySettings();
		tap(company.getWindow().getDecorView(), R.id.business_item);
		assertTrue(waitFor(BusinessManage.class, 20));
		tick(12);
		Activity business = current.get();
		assertTrue(texts(business.getWindow().getDecorView()).contains("Standard package, 20 accounts"));
		tap(business.getWindow().getDecorView(), R.id.busness_pkg_item);
		assertTrue(waitFor(BusinessPkgChange.class, 20));
		tick(12);
		Activity change = current.get();
		tapRow(change.getWindow().getDecorView(), "Premium");
		tap(change.getWindow().getDecorView(), R.id.title_right_btn);
		tick(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tick(12);
		shoot(current.get(), "company-package-change");
		String refused = ShadowToast.getTextOfLatestToast();
		assertTrue(refused, refused != null && refused.contains("can't be made"));
		assertTrue(backend("/rest/boss/business_info/100.json").contains("\"pkgId\": 1}]"));
	}

	/** Company info lists the company's system administrators (the answer's accounts) by name. */
	@Test
	public void systemAdministratorsAreListed() throws Exception {
		openCompanySettings().findViewById(R.id.info_item).performClick();
		assertTrue(waitFor(CompanyInfo.class, 20));
		tick(12);
		ScreensTest.assertShown(current.get(), "company-admins");
		View admins = current.get().findViewById(R.id.grid);
		assertTrue(texts(admins).toString(), texts(admins).contains("Alex Demo"));
	}
}
