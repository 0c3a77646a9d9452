/*
 * Builds intents for installing an APK, dialling, texting and e-mailing. The three senders start
 * the activity themselves and, when startActivity throws, log the error and return false.
 */
package cn.rallatra.android.framework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class IntentUtil {
	
	public static Intent createInstallIntent(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Only builds the intent and leaves starting it to the caller; the file URI carries the
        // APK package MIME type.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        return intent;
    }
	
	public static boolean dial(Context context, String number) {
		final Uri uri = Uri.fromParts("tel", number, null);
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		boolean success = false;
		try {
			context.startActivity(intent);
			success = true;
		} catch (Exception e) {
			LogUtil.error("SystemFunction", "toDial error", e);
		}
		return success;
	}

	public static boolean sendSms(Context context, String number,
			final String smsBody) {
		// A null number is replaced by an empty string.
		final Uri uri = Uri.fromParts("smsto", (number == null) ? "" : number,
				null);
		final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		// The body extras are added only when a body is given, while exit_on_sent is set in every
		// case.
		if (smsBody != null) {
			intent.putExtra("sms_body", smsBody);
			intent.putExtra("forwarded_message", true);
		}
		intent.putExtra("exit_on_sent", true);
		boolean success = false;
		try {
			context.startActivity(intent);
			success = true;
		} catch (Exception e) {
			LogUtil.error("SystemFunction", "toSendSMS error", e);
		}
		return success;
	}
	
	public static boolean sendSms(Context context, String[] numbers, final String smsBody) {
		// Recipients are joined with semicolons, e.g. {"123","456"} gives "123;456"; the array
		// needs at least one element.
		return sendSms(context, StringUtil.join(numbers, ";"), smsBody);
	}

	public static boolean sendMail(Context context, String mailAddr) {
		final Uri uri = Uri.fromParts("mailto", mailAddr, null);
		final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		boolean success = false;
		try {
			context.startActivity(intent);
			success = true;
		} catch (Exception e) {
			LogUtil.error("SystemFunction", "toSendMail error", e);
		}
		return success;
	}
	
}
