package cn.rallatra.mforce.widget.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.rallatra.mforce.MForceTestRunner;
import cn.rallatra.mforce.widget.adapter.AppMessageCardListFragment;
import cn.rallatra.mforce.widget.adapter.ItemCategoryListFragment;
import cn.rallatra.mforce.widget.adapter.MessageListFragment;
import cn.rallatra.mforce.widget.adapter.SimpleAppMsgListFragment;
import cn.rallatra.mforce.widget.adapter.WorkbenchHost;
import cn.rallatra.mforce.widget.property.WidgetDataParser;
import cn.rallatra.mforce.widget.property.WidgetNode;

/** The widget a node type of the server's form definition turns into. */
@RunWith(MForceTestRunner.class)
public class WidgetFactoryTest {

	private static Widget build(String json) {
		WidgetNode node = WidgetDataParser.parse(new WidgetEnvironment(), json, WidgetDataParser.DataFormat.JSON);
		return WidgetFactory.createWidget(node);
	}

	@Test
	public void everyRegisteredTypeBuildsAFreshTaggedWidget() throws Exception {
		Field f = WidgetFactory.class.getDeclaredField("widgetClasses");
		f.setAccessible(true);
		Map<?, ?> types = (Map<?, ?>) f.get(null);
		assertEquals(true, types.size() > 400);
		for (Map.Entry<?, ?> e : types.entrySet()) {
			String type = (String) e.getKey();
			Widget first = WidgetFactory.createWidgetByType(type);
			assertNotNull(type, first);
			assertSame(type, e.getValue(), first.getClass());
			assertEquals(type, first.getWidgetType());
			assertNotSame(type, first, WidgetFactory.createWidgetByType(type));
		}
		assertNull(WidgetFactory.createWidgetByType("noSuchWidget"));
		assertNull(build("{\"type\":\"noSuchWidget\"}"));
	}

	@Test
	public void categoryAndMediaPreviewFlagsPickTheListVariant() {
		assertEquals(MessageListFragment.class, build("{\"type\":\"itemList\"}").getClass());
		assertEquals(ItemCategoryListFragment.class, build("{\"type\":\"itemList\",\"category\":\"true\"}").getClass());
		assertEquals(AppMessageCardListFragment.class, build("{\"type\":\"itemList\",\"mediaPreview\":\"TRUE\"}").getClass());
		assertEquals(MessageListFragment.class, build("{\"type\":\"itemList\",\"mediaPreview\":\"FALSE\"}").getClass());
		Widget variant = build("{\"type\":\"itemWorkbenchList\",\"category\":\"TRUE\"}");
		assertEquals(WorkbenchHost.class, variant.getClass());
		assertEquals("itemWorkbenchList", variant.getWidgetType());
		assertNull(build("{\"type\":\"itemWorkbenchList\"}"));
		assertEquals(SimpleAppMsgListFragment.class, build("{\"type\":\"itemFileList\",\"category\":\"TRUE\"}").getClass());
	}
}
