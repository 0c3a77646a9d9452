package cn.rallatra.android.framework.ui.section;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The contact index: items sorted by key, one section per first letter, headers put in. */
public class SectionIndexBuilderTest {

	/**
	 * The upper-cased item is the key, so sorting ignores case.
	 */
	private static final SectionKeyProvider<String> KEY = new SectionKeyProvider<String>() {
		public String getKey(String item) {
			return item.toUpperCase();
		}
	};

	/**
	 * The label is the key's first letter, so items sharing that letter form one section.
	 */
	private static final SectionLabelProvider<String> LABEL = new SectionLabelProvider<String>() {
		public String getLabel(String item, String key) {
			return key.substring(0, 1);
		}
	};

	@Test
	public void sortsByKeyAndMarksFirstPositionOfEachLetter() {
		List<Object> list = new ArrayList<Object>(Arrays.asList("bob", "anna", "bea", "carl", "al"));
		SectionIndex index = SectionIndexBuilder.build(list, KEY, LABEL, null);
		assertEquals(Arrays.asList("al", "anna", "bea", "bob", "carl"), list);
		assertArrayEquals(new Object[] {"A", "B", "C"}, index.getSections());
		// Sorted as al(0) anna(1) bea(2) bob(3) carl(4): A starts at 0, B at 2, C at 4.
		assertEquals(0, index.getPositionForSection(0));
		assertEquals(2, index.getPositionForSection(1));
		assertEquals(4, index.getPositionForSection(2));
		// There is no fourth section, so its position is -1.
		assertEquals(-1, index.getPositionForSection(3));
	}

	@Test
	public void headersAreInsertedBeforeEachSection() {
		List<Object> list = new ArrayList<Object>(Arrays.asList("bob", "al", "ann"));
		SectionHeaderProvider<String> header = new SectionHeaderProvider<String>() {
			public String getHeader(String item, String key, String label) {
				return "#" + label;
			}
		};
		SectionIndexBuilder.build(list, KEY, LABEL, header);
		// Each header goes right before the first item of its section, so positions shift by one
		// per header.
		assertEquals(Arrays.asList("#A", "al", "ann", "#B", "bob"), list);
	}

	@Test
	public void emptyListGivesNoSections() {
		SectionIndex index = SectionIndexBuilder.createIndex(new ArrayList<Object>(), KEY, LABEL, null);
		// An empty list gives null sections, not an empty array.
		assertNull(index.getSections());
		assertEquals(-1, index.getPositionForSection(0));
	}
}
