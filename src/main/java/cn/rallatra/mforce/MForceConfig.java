package cn.rallatra.mforce;

import cn.rallatra.mforce.logic.PickerBridge;

/**
 * AppConfig's edition and service, for classes that also use the AppConfig of the server's app
 * list and so cannot import the root AppConfig by its simple name.
 */
public final class MForceConfig {
	public static final Versions edition = AppConfig.edition;
	public static final PickerBridge serviceBridge = AppConfig.defaultService;

	private MForceConfig() {
	}
}
