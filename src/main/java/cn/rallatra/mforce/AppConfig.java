package cn.rallatra.mforce;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.logic.ContactPickerFactory;
import cn.rallatra.mforce.logic.PickerBridge;

/**
 * Build-wide constants. defaultService supplies the title used in the user agent.
 */
public final class AppConfig {
	public static final Versions edition = Versions.DEFAULT;
	public static final PickerBridge defaultService = new ContactPickerFactory();
	/**
	 * The same service as defaultService, under the names some screens use.
	 */
	public static final PickerBridge pickerBridge = defaultService;
	public static final PickerBridge serviceManager = defaultService;

	/**
	 * The edition's contact picker service, as imported by some widgets.
	 */
	public interface ContactPicker extends PickerBridge {
	}

	private AppConfig() {
	}

	/**
	 * The kind of client sent with contact changes: the service's subtitle ("company").
	 */
	public static String getClientType() {
		return defaultService.getSubtitle();
	}

	public static String getClientVersion() {
		return getClientType();
	}

	public static String getDefault() {
		return getClientType();
	}

	/**
	 * The screen that adds people (behavior "505050102").
	 */
	public static Intent newIntent(Context context) {
		return defaultService.createIntent(context);
	}

	/**
	 * Title of the multi-person screens.
	 */
	public static String getTitle(Context context) {
		return defaultService.getDisplayName(context);
	}

	/**
	 * The fragment of the contacts menu ("505050").
	 */
	public static Fragment createDefaultMenuFragment() {
		return defaultService.getHost();
	}

	/**
	 * The fragment of the extra menu ("10002").
	 */
	public static Fragment createExtraMenuFragment() {
		return defaultService.createFragment();
	}
}
