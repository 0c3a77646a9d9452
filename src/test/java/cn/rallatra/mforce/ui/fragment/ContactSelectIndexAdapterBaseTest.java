package cn.rallatra.mforce.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.rallatra.mforce.MForceTestRunner;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.SpecialListItem;
import cn.soldalix.mforce.R;

/**
 * The picker lists (SelectOrgPerson, SelectPersonList, SelectClassParent) hold section titles as
 * Strings and a "select all" entry beside the contacts: each gets a row of its own kind.
 */
@RunWith(MForceTestRunner.class)
public class ContactSelectIndexAdapterBaseTest {

	@Test
	public void sectionTitlesAndSelectAllGetTheirOwnRows() {
		SpecialListItem selectAll = new SpecialListItem();
		// The item type that marks the select-all entry.
		selectAll.setType(-10006);
		selectAll.setName("Select all");
		Contact parent = new Contact();
		parent.setType(13);
		parent.setName("Linda Li");
		List<Object> items = new ArrayList<Object>();
		items.add(selectAll);
		items.add("L");
		items.add(parent);
		ContactSelectIndexAdapterBase adapter = new ContactSelectIndexAdapterBase(RuntimeEnvironment.getApplication());
		adapter.setItems(items);
		FrameLayout parentView = new FrameLayout(RuntimeEnvironment.getApplication());

		// Positions follow the order items were added: select-all, the "L" title, then the
		// contact.
		assertEquals(5, adapter.getItemViewType(0));
		assertEquals(0, adapter.getItemViewType(1));
		// A contact of type 13 gets view type 3.
		assertEquals(3, adapter.getItemViewType(2));
		// Each row is built with no view to reuse, so its own layout is inflated.
		assertEquals("Select all", ((TextView) adapter.getView(0, null, parentView).findViewById(R.id.name)).getText().toString());
		assertEquals("L", ((TextView) adapter.getView(1, null, parentView).findViewById(R.id.section_title)).getText().toString());
		// A contact row carries a PersonViewHolder as its tag.
		assertEquals(PersonViewHolder.class, adapter.getView(2, null, parentView).getTag().getClass());
	}
}
