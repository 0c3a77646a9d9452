package cn.rallatra.mforce.extend.school.logic.protocol.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import cn.rallatra.mforce.extend.school.data.Action;

/** The action string of an app-menu entry, as Action writes it and the menu reads it back. */
public class ProtocolInfoTest {

	private static ProtocolInfo fromAction(String json) {
		return ProtocolInfo.parse(Action.parse(json).getValue());
	}

	private static void assertInfo(String type, String id, String title, ProtocolInfo info) {
		assertEquals(type, info.getType());
		assertEquals(id, info.getTypeId());
		assertEquals(title, info.getTypeTitle());
	}

	@Test
	public void menuActionsComeBackWithTheirTypeIdAndTitle() {
		// A WINDOW action read back has the type "WINDOW:id:", not "WINDOW".
		assertInfo("WINDOW:id:", "77", "Classes", fromAction("{\"type\":\"WINDOW\",\"param\":\"77\",\"title\":\"Classes\"}"));
		// The URL keeps its colons whole as the id, and the title is dropped.
		assertInfo("URL", "http://h:8080/a?b=1", null,
				fromAction("{\"type\":\"URL\",\"param\":\"http://h:8080/a?b=1\",\"title\":\"Site\"}"));
		assertInfo("BEHAVIOUR", "4040401", null, fromAction("{\"type\":\"BEHAVIOUR\",\"param\":\"4040401\"}"));
		assertInfo("REPLYWIN", "9", "Ask", fromAction("{\"type\":\"REPLYWIN\",\"param\":\"9\",\"title\":\"Ask\"}"));
		// Spaces are trimmed and a lower-case type is read as upper case.
		assertInfo("LISTWINDOW", "12", null, ProtocolInfo.parse(" listwindow:12 "));
		assertInfo("WINDOW", "5", "Home", ProtocolInfo.parse("WINDOW:5:Home"));
		// An empty id after the colon gives null.
		assertInfo("BEHAVIOUR", null, null, ProtocolInfo.parse("BEHAVIOUR:"));
	}

	@Test
	public void unknownOrEmptyActionsGiveNothing() {
		assertNull(ProtocolInfo.parse(null));
		assertNull(ProtocolInfo.parse(""));
		// An unknown type, or a type without a colon, gives no info.
		assertNull(ProtocolInfo.parse("MAIL:x"));
		assertNull(ProtocolInfo.parse("WINDOW"));
		// Without a type, Action has no value.
		assertNull(Action.parse("{\"param\":\"1\"}").getValue());
	}
}
