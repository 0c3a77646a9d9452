package cn.rallatra.mforce.logic.transport.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.google.gson.JsonSyntaxException;

/** Messages as JSON the way the app sends and stores them, and back. */
public class MqttMessageTest {

	@Test
	public void messageSurvivesJsonRoundTripWithChildren() throws Exception {
		MqttMessage child = new MqttMessage();
		child.setId("c1");
		child.setType("3001");
		MqttMessage msg = new MqttMessage();
		msg.setRefId("r-1");
		msg.setAppId("42");
		msg.setType("2");
		msg.setContent("a <b> & \"c\"");
		msg.setChildren(Arrays.asList(child));
		msg.setTopic("user/7");

		// The lenient JSON leaves <, > and & unescaped and leaves out the topic.
		String wire = msg.toJsonLenient();
		assertTrue(wire, wire.contains("<b> &"));
		assertFalse(wire, wire.contains("topic"));
		// toUtf8Bytes is the lenient JSON encoded as UTF-8.
		assertEquals(wire, new String(msg.toUtf8Bytes(), "UTF-8"));

		MqttMessage back = MqttMessage.parse(wire);
		assertEquals("r-1", back.getRefId());
		assertEquals("42", back.getAppId());
		assertEquals("a <b> & \"c\"", back.getContent());
		assertEquals("3001", back.getChildren().get(0).getType());
		assertNull(back.getTopic());
		// toJson keeps the topic that the lenient form drops.
		assertEquals("user/7", MqttMessage.parse(msg.toJson()).getTopic());
	}

	@Test
	public void listContentZeroAppIdAndBrokenJson() {
		// An appId of 0 reads back as null. A list content stays a list in getRawContent.
		MqttMessage back = MqttMessage.parse("{\"appId\":0,\"content\":[\"x\",\"y\"]}");
		assertNull(back.getAppId());
		assertEquals(Arrays.asList("x", "y"), (List<?>) back.getRawContent());
		// Null input gives null, but broken JSON throws JsonSyntaxException instead.
		assertNull(MqttMessage.parse(null));
		try {
			MqttMessage.parse("{\"appId\":");
			throw new AssertionError("broken JSON parsed");
		} catch (JsonSyntaxException expected) {
		}
	}
}
