package cn.rallatra.mforce;

import cn.rallatra.mforce.logic.ContactPickerFactory;
import cn.rallatra.mforce.logic.PickerBridge;

/**
 * Build-wide constants. defaultService supplies the title used in the user agent.
 */
public final class AppConfig {
	public static final Versions edition = Versions.DEFAULT;
	public static final PickerBridge defaultService = new ContactPickerFactory();
}
