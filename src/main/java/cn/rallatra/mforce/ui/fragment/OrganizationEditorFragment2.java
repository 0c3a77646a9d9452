/*
 * Organization property editor created with only the common editor arguments plus
 * "organization_id". With no "meta_type", "property_id" or "input_type", a save sends a new
 * property with no type, using the default text input.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

public final class OrganizationEditorFragment2 extends PropertyEditorFragment {

	public static OrganizationEditorFragment2 newOrganizationInstance(String organizationId, String title,
			String text, int emptyTextToastResId, String emptyToast, String hint, int lines, int maxByteLength,
			boolean useByteLength) {
		
		final OrganizationEditorFragment2 f = new OrganizationEditorFragment2();
		final Bundle bundle = new Bundle();
		f.setArguments(bundle);
		
		putArguments(bundle, title, text, emptyTextToastResId, emptyToast, hint, lines,
				maxByteLength, useByteLength);

		bundle.putString("organization_id", organizationId);
		
		return f;
	}

}
